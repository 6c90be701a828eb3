package com.zenvotro.gxo;

import java.io.Serializable;

/** A message whose body is an object. */
public interface GMS_ObjectMessage extends GMS_Message {

  void setObject(Serializable object) throws GXO_Exception;

  Object getObject() throws GXO_Exception;
}
