package com.zenvotro.gxo;

/** A message on a stream: named properties and a priority beside its body. */
public interface GMS_Message {

  void setProperty(String name, Object value) throws GXO_Exception;

  Object getProperty(String name) throws GXO_Exception;

  void setPriority(int priority) throws GXO_Exception;
}
