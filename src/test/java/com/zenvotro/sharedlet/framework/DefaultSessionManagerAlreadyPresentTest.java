package com.zenvotro.sharedlet.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

/** Alice's client has joined elsewhere already, so this session of alice must not. */
public class DefaultSessionManagerAlreadyPresentTest {

  @Test
  public void initFailsWhenThisUserIsPresent() throws Exception {
    DefaultSessionManagerTest.startMeeting();
    DefaultSessionManagerTest.join("alice");
    Exception thrown = assertThrows(Exception.class, new DefaultSessionManager()::init);
    assertEquals("You've already logged in somewhere else", thrown.getMessage());
  }
}
