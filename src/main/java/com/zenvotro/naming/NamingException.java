package com.zenvotro.naming;

/** Thrown by a Context for a name that is not bound, or that is bound already. */
public class NamingException extends Exception {

  public NamingException(String message) {
    super(message);
  }
}
