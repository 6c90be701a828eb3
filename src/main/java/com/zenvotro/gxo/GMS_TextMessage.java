package com.zenvotro.gxo;

/** A message whose body is text. */
public interface GMS_TextMessage extends GMS_Message {

  void setText(String text) throws GXO_Exception;

  String getText() throws GXO_Exception;
}
