package com.zenvotro.gxo;

/** Sends messages on a stream. */
public interface GMS_StreamPublisher {

  short TEXT_MESSAGE = 0;
  short OBJECT_MESSAGE = 1;

  /** A new message of the given kind, TEXT_MESSAGE or OBJECT_MESSAGE. */
  GMS_Message createMessage(short kind, short mode) throws GXO_Exception;

  /** Sends the message to every subscriber of the stream. */
  void broadcast(GMS_Message message) throws GXO_Exception;

  /** Sends the message as a request and waits for the first reply; null after the timeout. */
  GMS_Message request(GMS_Message message, GMS_Destination destination, long timeoutMillis) throws GXO_Exception;
}
