/*
 * Binds the three names init reads but starts no MeetingServer, so nothing answers init's
 * configuration requests. init is therefore expected to fail with exactly this message, after
 * waits that add up to about 20 s.
 */
package com.zenvotro.sharedlet.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.zenvotro.naming.Context;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.stubs.InMemoryCommunicationService;

import org.junit.Test;

/** Init gives up after four unanswered requests of 5 s each. */
public class DefaultSessionManagerWithoutServerTest {

  @Test
  public void initFailsWhenNoServerAnswers() throws Exception {
    Context context = ContextManager.getInitialContext();
    context.bind("session_param/user.ID", "alice");
    context.bind("session_param/meetingID", "m1");
    context.bind("services/CommunicationService", new InMemoryCommunicationService());
    Exception thrown = assertThrows(Exception.class, new DefaultSessionManager()::init);
    assertEquals("Cannot get configuration from server", thrown.getMessage());
  }
}
