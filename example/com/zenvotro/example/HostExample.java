/*
 * Runs one host through the three services in turn within a single JVM. It first binds the user,
 * the meeting, the directories and the transport in the shared naming context, and then starts a
 * MeetingServer for the listed users. Those bindings must come first, because the services read
 * them from the context when they initialise. The persistent store then keeps a lastRun parameter
 * from one run to the next. The session manager joins the meeting, answers one keep-alive, and
 * then leaves while the method waits for its own leave event; finally the logic manager lists the
 * logic it created for the notes MIME type.
 */
package com.zenvotro.example;

import com.zenvotro.naming.Context;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.sharedlet.SessionEvent;
import com.zenvotro.sharedlet.SessionListener;
import com.zenvotro.sharedlet.SharedletInfo;
import com.zenvotro.sharedlet.SharedletSessionLogic;
import com.zenvotro.sharedlet.SharedletSessionLogicInfo;
import com.zenvotro.sharedlet.framework.DefaultPersistentStoreService;
import com.zenvotro.sharedlet.framework.DefaultSessionManager;
import com.zenvotro.sharedlet.framework.DefaultSharedletLogicManager;
import com.zenvotro.stubs.InMemoryCommunicationService;
import com.zenvotro.stubs.MeetingServer;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Does a host's part for the three default services: binds the naming context, starts the two
 * stand-ins of stubs/ and runs the services. Arguments: a data directory, then the users as
 * id:role, the first being this user.
 */
public class HostExample {

  /**
   * The notes sharedlet's MIME type, which is also the key used below to ask the logic manager for
   * that sharedlet's logics.
   */
  private static final String NOTES = "application/x-notes";

  /**
   * The logic of this info is found by name as the nested NoteLogic class beside it, so the two
   * names must stay paired.
   */
  public static class NoteLogicInfo implements SharedletSessionLogicInfo {
  }

  public static class NoteLogic implements SharedletSessionLogic {
  }

  public static void main(String[] args) throws Exception {
    if (args.length < 2) {
      System.err.println("usage: HostExample <datadir> <id:role> [<id:role> ...]  (the first user is this user)");
      System.exit(2);
    }
    // The first user argument is this user: alice:host gives alice, and an argument without a
    // colon is taken whole.
    String myUserID = args[1].split(":")[0];
    new File(args[0]).mkdirs();
    InMemoryCommunicationService transport = new InMemoryCommunicationService();
    Context context = ContextManager.getInitialContext();
    // Context.bind throws NamingException for a name that is already bound, so these bindings can
    // be made only once per JVM.
    context.bind("session_param/user.ID", myUserID);
    context.bind("session_param/meetingID", "meeting-1");
    context.bind("session_param/zenvotro.tempdir", System.getProperty("java.io.tmpdir"));
    context.bind("session_param/zenvotro.datadir", args[0]);
    context.bind("loglevel", "2");
    context.bind("services/CommunicationService", transport);
    // Passes every user argument, this user included: for the arguments data alice:host bob:guest,
    // the server gets alice:host and bob:guest.
    MeetingServer server = new MeetingServer(transport, "meeting-1", new Hashtable(),
        Arrays.copyOfRange(args, 1, args.length));

    DefaultPersistentStoreService store = new DefaultPersistentStoreService();
    store.init();
    String lastRun = store.getParameter("lastRun");
    System.out.println("Saved by the previous run: " + (lastRun == null ? "nothing" : lastRun));
    // Needs session_param/zenvotro.tempdir to be bound above; without it, the store's tests expect
    // IOException here.
    System.out.println("A temporary file would go to " + store.createTemporaryFile("notes.tmp"));
    // The shutdown on the next line saves this value, so the next run prints it.
    store.setParameter("lastRun", myUserID + " at " + new Date());
    store.shutdown();

    DefaultSessionManager session = new DefaultSessionManager();
    CountDownLatch left = new CountDownLatch(1);
    session.addSessionListener(new SessionListener() {
      public void userJoined(SessionEvent event) {
        System.out.println("Joined: " + event.getUser());
      }

      public void userLeft(SessionEvent event) {
        System.out.println("Left: " + event.getUser());
        left.countDown();
      }
    });
    session.init();
    // session_param/roles.current is not bound in this method, and lookup throws for an unbound
    // name, so this line relies on init having bound it.
    System.out.println("I am " + session.getMyUser() + ", role "
        + context.lookup("session_param/roles.current") + ", in meeting " + session.getSessionID());
    server.sendAlive();
    // the answer comes after this session has seen its own join
    for (int i = 0; i < 50 && server.getYesCount() == 0; i++) {
      Thread.sleep(100);
    }
    System.out.println("Keep-alive answers: " + server.getYesCount() + "; participants: " + session.getParticipants());
    session.shutdown();
    // userLeft counts the latch down; await gives up after 5 s and its result is not checked, so
    // the run carries on either way.
    left.await(5, TimeUnit.SECONDS);

    SharedletInfo notes = new SharedletInfo() {
      public String getMIMEType() {
        return NOTES;
      }

      public Vector getLogicInfos() {
        return new Vector(Arrays.asList(new NoteLogicInfo()));
      }
    };
    // The lambda acts as the sharedlet manager and offers only the notes sharedlet; the manager
    // creates logics through the given class loader.
    DefaultSharedletLogicManager logics = new DefaultSharedletLogicManager(
        () -> new Vector(Arrays.asList(notes)), HostExample.class.getClassLoader());
    // One element is expected here, a NoteLogic instance, which prints as NoteLogic.
    for (Object logic : logics.getSessionLogics(NOTES)) {
      System.out.println("Logic of " + NOTES + ": " + logic.getClass().getSimpleName());
    }
    System.exit(0);
  }
}
