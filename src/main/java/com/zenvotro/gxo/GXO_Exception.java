package com.zenvotro.gxo;

/** Thrown by the message transport. */
public class GXO_Exception extends Exception {

  public GXO_Exception(String message) {
    super(message);
  }
}
