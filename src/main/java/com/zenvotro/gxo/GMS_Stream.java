package com.zenvotro.gxo;

import com.zenvotro.sonicmq.GMS_MulticastDestinationSelector;

/** A named channel: publishers send on it, subscribers receive from it. */
public interface GMS_Stream {

  GMS_StreamPublisher createPublisher() throws GXO_Exception;

  GMS_StreamSubscriber createSubscriber() throws GXO_Exception;

  /** The destination that the selector picks among this stream's subscribers. */
  GMS_Destination findDestination(GMS_MulticastDestinationSelector selector) throws GXO_Exception;
}
