package com.zenvotro.sonicmq;

/** Handed to GMS_Stream.findDestination, it selects the destination that reaches all the stream's subscribers. */
public class GMS_MulticastDestinationSelector {
}
