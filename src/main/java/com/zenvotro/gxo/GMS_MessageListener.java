package com.zenvotro.gxo;

/** Receives the messages of a subscriber, and the requests that it may answer. */
public interface GMS_MessageListener {

  void onMessage(GMS_Message message);

  void onRequest(GMS_Message message, GMS_MessageReplyer replyer);
}
