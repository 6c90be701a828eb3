package com.zenvotro.sharedlet;

/** Told when a user joins or leaves the session. */
public interface SessionListener {

  void userJoined(SessionEvent event);

  void userLeft(SessionEvent event);
}
