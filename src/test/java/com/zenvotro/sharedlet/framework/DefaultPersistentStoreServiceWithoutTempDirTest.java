/*
 * Binds only the data directory and leaves session_param/zenvotro.tempdir unbound. The seeded
 * saved=earlier must then stay unloaded, and the test passes only if createTemporaryFile throws
 * the expected IOException.
 */
package com.zenvotro.sharedlet.framework;

import static org.junit.Assert.assertNull;

import com.zenvotro.naming.ContextManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Without the temp directory key nothing is loaded, and there are no temporary files. */
public class DefaultPersistentStoreServiceWithoutTempDirTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test(expected = IOException.class)
  public void loadsNothingAndHasNoTemporaryFiles() throws Exception {
    File dataDir = folder.newFolder();
    Files.writeString(new File(dataDir, "properties.txt").toPath(), "saved=earlier\n");
    ContextManager.getInitialContext().bind("session_param/zenvotro.datadir", dataDir.getPath());
    DefaultPersistentStoreService store = new DefaultPersistentStoreService();
    store.init();
    // This check runs before the throwing call, so a loaded value fails the test with an
    // AssertionError instead of the expected IOException.
    assertNull(store.getParameter("saved"));
    store.createTemporaryFile("a.tmp");
  }
}
