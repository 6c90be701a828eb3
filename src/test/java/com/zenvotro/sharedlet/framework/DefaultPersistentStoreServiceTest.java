/*
 * Tests the store against two directories created in a temporary folder shared by the whole class.
 * They are bound once, before any test, because the shared context refuses a second bind of the
 * same name. The data directory is seeded with saved=earlier so that init has something to load.
 */
package com.zenvotro.sharedlet.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zenvotro.naming.Context;
import com.zenvotro.naming.ContextManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DefaultPersistentStoreServiceTest {

  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();
  private static File tempDir;
  private static File dataDir;

  @BeforeClass
  public static void bindDirectories() throws Exception {
    tempDir = folder.newFolder("temp");
    dataDir = folder.newFolder("data");
    // The store is expected to read properties.txt from the data directory as key=value lines, so
    // that saved gives earlier.
    Files.writeString(new File(dataDir, "properties.txt").toPath(), "saved=earlier\n");
    Context context = ContextManager.getInitialContext();
    context.bind("session_param/zenvotro.tempdir", tempDir.getPath());
    context.bind("session_param/zenvotro.datadir", dataDir.getPath());
  }

  @Test
  public void initLoadsTheSavedParametersAndNullRemovesOne() {
    DefaultPersistentStoreService store = new DefaultPersistentStoreService();
    store.init();
    assertEquals("earlier", store.getParameter("saved"));
    // Setting null is expected to remove the parameter rather than store a null value.
    store.setParameter("saved", null);
    assertNull(store.getParameter("saved"));
  }

  @Test
  public void shutdownSavesTheParametersForTheNextInit() {
    DefaultPersistentStoreService store = new DefaultPersistentStoreService();
    store.init();
    store.setParameter("colour", "blue");
    store.shutdown();
    // A new instance sees what the previous one saved at shutdown, so parameters outlive the
    // object that set them.
    DefaultPersistentStoreService next = new DefaultPersistentStoreService();
    next.init();
    assertEquals("blue", next.getParameter("colour"));
  }

  @Test
  public void temporaryFilesLieUnderTheTempDir() throws Exception {
    DefaultPersistentStoreService store = new DefaultPersistentStoreService();
    store.init();
    // The expected path is the name resolved inside the temp directory (a.tmp gives temp/a.tmp),
    // and the root is reported as an absolute path.
    assertEquals(new File(tempDir, "a.tmp"), store.createTemporaryFile("a.tmp"));
    assertEquals(tempDir.getAbsolutePath(), store.getTemporaryFileRoot());
  }
}
