/*
 * Wraps the meeting ID so that toString returns it unchanged as the session ID.
 */
package com.zenvotro.sharedlet.framework;

import com.zenvotro.concepts.SessionID;

/** The meeting ID as a SessionID. */
public class SessionIDImpl implements SessionID {

  private String meetingID;

  public SessionIDImpl(String meetingID) {
    this.meetingID = meetingID;
  }

  public String toString() {
    return meetingID;
  }
}
