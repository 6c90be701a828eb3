/*
 * Builds logic managers over fixed lists of SharedletInfo and checks how logics are found by the
 * XxxLogicInfo to XxxLogic naming rule. Each info gets one logic that is created once and then
 * shared, a missing class yields null, and removing a sharedlet drops its logics.
 */
package com.zenvotro.sharedlet.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zenvotro.sharedlet.SharedletInfo;
import com.zenvotro.sharedlet.SharedletSessionLogic;
import com.zenvotro.sharedlet.SharedletSessionLogicInfo;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class DefaultSharedletLogicManagerTest {

  public static class NoteLogicInfo implements SharedletSessionLogicInfo {
  }

  /**
   * Found as the logic of NoteLogicInfo by name, so it needs its implicit public no-argument
   * constructor.
   */
  public static class NoteLogic implements SharedletSessionLogic {
  }

  /** Its logic class, MissingLogic, does not exist. */
  public static class MissingLogicInfo implements SharedletSessionLogicInfo {
  }

  /**
   * Each getLogicInfos call returns a new Vector holding the same info objects, so the manager can
   * tell infos apart by identity.
   */
  private static SharedletInfo sharedlet(String mimeType, SharedletSessionLogicInfo... logicInfos) {
    return new SharedletInfo() {
      public String getMIMEType() {
        return mimeType;
      }

      public Vector getLogicInfos() {
        return new Vector(Arrays.asList(logicInfos));
      }
    };
  }

  /**
   * The lambda acts as the SharedletManager, returning the given sharedlets in a new Vector on
   * each call.
   */
  private static DefaultSharedletLogicManager manager(ClassLoader loader, SharedletInfo... sharedlets) {
    return new DefaultSharedletLogicManager(() -> new Vector(Arrays.asList(sharedlets)), loader);
  }

  @Test
  public void registeredLogicIsCreatedOnceAndShared() {
    NoteLogicInfo info = new NoteLogicInfo();
    DefaultSharedletLogicManager logics = manager(getClass().getClassLoader(), sharedlet("text/x-notes", info));
    Vector sessionLogics = logics.getSessionLogics("text/x-notes");
    assertEquals(1, sessionLogics.size());
    assertTrue(sessionLogics.get(0) instanceof NoteLogic);
    // getLogic must hand back the very instance that getSessionLogics listed, not a second one.
    assertSame(sessionLogics.get(0), logics.getLogic(info));
    // An unknown MIME type gives an empty Vector, not null.
    assertTrue(logics.getSessionLogics("text/x-unknown").isEmpty());
  }

  @Test
  public void missingLogicClassGivesNullUntilRemoved() {
    MissingLogicInfo info = new MissingLogicInfo();
    SharedletInfo broken = sharedlet("text/x-broken", info);
    DefaultSharedletLogicManager logics = manager(null, broken);
    assertNull(logics.getLogic(info));
    // The failed logic keeps its place as a null entry: one sharedlet with one info gives [null].
    assertEquals(Arrays.asList((Object) null), logics.getSessionLogics("text/x-broken"));
    logics.removeSharedlet(broken);
    assertTrue(logics.getSessionLogics("text/x-broken").isEmpty());
  }

  @Test
  public void removedSharedletHasNoLogics() {
    NoteLogicInfo info = new NoteLogicInfo();
    SharedletInfo notes = sharedlet("text/x-notes", info);
    DefaultSharedletLogicManager logics = manager(null, notes);
    // Creating the logic first means the removal below must also discard an existing instance,
    // after which getLogic gives null.
    logics.getLogic(info);
    logics.removeSharedlet(notes);
    assertTrue(logics.getSessionLogics("text/x-notes").isEmpty());
    assertNull(logics.getLogic(info));
  }
}
