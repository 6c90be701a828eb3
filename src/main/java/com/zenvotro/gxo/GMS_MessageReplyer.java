package com.zenvotro.gxo;

/** Answers one request. */
public interface GMS_MessageReplyer {

  void reply(GMS_Message message) throws GXO_Exception;
}
