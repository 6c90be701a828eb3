package com.zenvotro.gxo;

/** Where a request goes: some or all subscribers of a stream. */
public interface GMS_Destination {
}
