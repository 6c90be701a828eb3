package com.zenvotro.sharedlet;

import com.zenvotro.concepts.User;

/** A user joining or leaving the session. */
public class SessionEvent {

  private User user;

  public SessionEvent(User user) {
    this.user = user;
  }

  public User getUser() {
    return user;
  }
}
