/*
 * Drives DefaultSessionManager against a MeetingServer over the in-memory transport, with alice as
 * this user and bob as a second known user. The static fields carry state from test to test, so
 * the name-ordered methods form one scenario. joinTheMeeting runs init once; first checks what
 * init bound; second plays bob's joins and leaves as client messages; third checks keep-alive
 * answers and shutdown. Listener events land in a blocking queue and are polled with timeouts
 * because the transport delivers them on other threads.
 */
package com.zenvotro.sharedlet.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.zenvotro.gxo.GMS_Message;
import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.gxo.GMS_StreamPublisher;
import com.zenvotro.gxo.GMS_TextMessage;
import com.zenvotro.naming.Context;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.sharedlet.SessionEvent;
import com.zenvotro.sharedlet.SessionListener;
import com.zenvotro.sonicmq.GMS_MulticastDestinationSelector;
import com.zenvotro.stubs.InMemoryCommunicationService;
import com.zenvotro.stubs.MeetingServer;

import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Alice's session joins meeting m1, where bob is known too; the tests run in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DefaultSessionManagerTest {

  /**
   * join and leave only look this stream up, and findStream returns null for a name nobody
   * created, so they need startMeeting to have run first.
   */
  private static final String PRIVATE_STREAM = "application/x-sharedletservice-sessionmanager/private";
  /**
   * The listener fills this queue on transport threads, and the tests drain it with 5 s polls, so
   * a missing event gives null and a failed assertEquals instead of a hang.
   */
  private static final BlockingQueue<String> events = new LinkedBlockingQueue<>();
  private static MeetingServer server;
  private static DefaultSessionManager manager;

  /** Binds what a host binds for alice in meeting m1, and starts the server with alice and bob. */
  static void startMeeting() throws Exception {
    // Every InMemoryCommunicationService reaches the same static stream map, so this transport
    // shares its streams with the ones that join and leave create.
    CommunicationService transport = new InMemoryCommunicationService();
    Context context = ContextManager.getInitialContext();
    // These bindings succeed once per JVM; calling startMeeting again in the same JVM would throw
    // NamingException for an already bound name.
    context.bind("session_param/user.ID", "alice");
    context.bind("session_param/meetingID", "m1");
    context.bind("loglevel", "5");
    context.bind("services/CommunicationService", transport);
    Hashtable parameters = new Hashtable();
    parameters.put("topic", "budget");
    // As first checks, alice:host leads to session_param/roles.current = host, and the topic entry
    // leads to session_param/topic = budget.
    server = new MeetingServer(transport, "m1", parameters, "alice:host", "bob:guest");
  }

  /** What a user's client sends to join: a request with its user ID on the private stream. */
  static GMS_Message join(String userID) throws Exception {
    GMS_Stream stream = new InMemoryCommunicationService().findStream(PRIVATE_STREAM);
    GMS_StreamPublisher client = stream.createPublisher();
    GMS_TextMessage request = (GMS_TextMessage) client.createMessage(GMS_StreamPublisher.TEXT_MESSAGE, (short) 1);
    request.setText(userID);
    // Returns the first reply, or null if none comes within 5000 ms; the destination reaches every
    // subscriber of the stream.
    return client.request(request, stream.findDestination(new GMS_MulticastDestinationSelector()), 5000);
  }

  @BeforeClass
  public static void joinTheMeeting() throws Exception {
    startMeeting();
    manager = new DefaultSessionManager();
    // The listener is registered before init so that alice's own join, which arrives after init,
    // is already heard.
    manager.addSessionListener(new SessionListener() {
      public void userJoined(SessionEvent event) {
        events.add("joined " + event.getUser());
      }

      public void userLeft(SessionEvent event) {
        events.add("left " + event.getUser());
      }
    });
    manager.init();
  }

  @Test
  public void first_initConfiguresTheSessionAndItsOwnJoinArrives() throws Exception {
    Context context = ContextManager.getInitialContext();
    assertEquals("alice", manager.getMyUser().getUserID());
    assertEquals("host", context.lookup("session_param/roles.current"));
    assertEquals("budget", context.lookup("session_param/topic"));
    assertEquals("m1", manager.getSessionID().toString());
    assertEquals("joined alice", events.poll(5, TimeUnit.SECONDS));
    assertEquals("[alice]", manager.getParticipants().toString());
  }

  @Test
  public void second_participantsFollowJoinsAndLeaves() throws Exception {
    // A non-null reply means some subscriber answered bob's join within 5 s.
    assertNotNull(join("bob"));
    assertEquals("joined bob", events.poll(5, TimeUnit.SECONDS));
    assertEquals("[alice, bob]", manager.getParticipants().toString());
    join("bob");
    // The transport queues each subscriber's messages in send order, so the leave is handled after
    // the repeated join.
    leave("bob");
    // the repeated join came first and fired nothing
    assertEquals("left bob", events.poll(5, TimeUnit.SECONDS));
    assertEquals("[alice]", manager.getParticipants().toString());
    leave("bob");
    // bob is no longer listed, and his leave fires all the same
    assertEquals("left bob", events.poll(5, TimeUnit.SECONDS));
  }

  /** What a user's client sends to leave. */
  private static void leave(String userID) throws Exception {
    GMS_StreamPublisher client = new InMemoryCommunicationService().findStream(PRIVATE_STREAM).createPublisher();
    GMS_TextMessage leave = (GMS_TextMessage) client.createMessage(GMS_StreamPublisher.TEXT_MESSAGE, (short) 1);
    // Unlike a join, a leave is a broadcast that expects no reply; property t set to leave marks
    // it, and the text again carries the user ID.
    leave.setProperty("t", "leave");
    leave.setText(userID);
    client.broadcast(leave);
  }

  @Test
  public void third_keepAliveIsAnsweredUntilShutdown() throws Exception {
    server.sendAlive();
    // Waits at most 50 × 100 ms = 5 s for the manager to answer, and then exactly one answer is
    // expected.
    for (int i = 0; i < 50 && server.getYesCount() == 0; i++) {
      Thread.sleep(100);
    }
    assertEquals(1, server.getYesCount());
    // After shutdown the manager reports its own leave and must stop answering, so a second
    // keep-alive, given 1 s, leaves the count at 1.
    manager.shutdown();
    assertEquals("left alice", events.poll(5, TimeUnit.SECONDS));
    server.sendAlive();
    Thread.sleep(1000);
    assertEquals(1, server.getYesCount());
  }
}
