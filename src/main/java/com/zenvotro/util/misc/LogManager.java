package com.zenvotro.util.misc;

import java.io.PrintStream;

/**
 * Levelled console output. A message shows when its level is at most the current level: errors
 * are level 1, warnings 2, plain log lines 5 unless given; level 0 silences everything.
 */
public class LogManager {

  private static final int ERROR = 1;
  private static final int WARNING = 2;
  private static final int INFO = 5;
  private static int level = INFO;

  public static void setLevel(int newLevel) {
    level = newLevel;
  }

  public static void log(String tag, String message) {
    log(INFO, tag, message);
  }

  public static void log(int messageLevel, String tag, String message) {
    print(messageLevel, System.out, "[" + tag + "] " + message);
  }

  public static void warn(String tag, String message) {
    print(WARNING, System.out, "[" + tag + "] WARNING: " + message);
  }

  public static void err(String tag, String message) {
    err(tag, message, null);
  }

  public static void err(String tag, String message, Throwable throwable) {
    if (print(ERROR, System.err, "[" + tag + "] ERROR: " + message) && throwable != null) {
      throwable.printStackTrace();
    }
  }

  private static boolean print(int messageLevel, PrintStream stream, String line) {
    if (messageLevel > level) {
      return false;
    }
    stream.println(line);
    return true;
  }
}
