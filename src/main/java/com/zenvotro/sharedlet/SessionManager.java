/*
 * Declares the session service. init joins the meeting and may throw; after that, listeners hear
 * joins and leaves, and the participants, session parameters and roles can be read until shutdown.
 */
package com.zenvotro.sharedlet;

import com.zenvotro.concepts.SessionID;
import com.zenvotro.concepts.User;

import java.util.Vector;

/** Joins the meeting and keeps track of its participants and session state. */
public interface SessionManager {

  void setSessionParameter(String key, Object value);

  void setSessionRole(String key, String streamID);

  void addSessionListener(SessionListener sessionListener);

  void removeSessionListener(SessionListener sessionListener);

  User getMyUser();

  Object getSessionParameter(String key);

  Vector getParticipants();

  String getSessionRoleID(String role);

  SessionID getSessionID();

  void init() throws Exception;

  void shutdown();

  void suspend();

  void resume();
}
