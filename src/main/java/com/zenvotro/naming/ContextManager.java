package com.zenvotro.naming;

/** Hands out the one naming context that the host and the services of this JVM share. */
public class ContextManager {

  private static final Context initialContext = new Context();

  public static Context getInitialContext() {
    return initialContext;
  }
}
