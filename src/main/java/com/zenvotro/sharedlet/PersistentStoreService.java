package com.zenvotro.sharedlet;

import java.io.File;
import java.io.IOException;

/** Keeps parameters between runs and hands out paths for temporary files. */
public interface PersistentStoreService {

  File createTemporaryFile(String filename) throws IOException;

  String getTemporaryFileRoot();

  void init();

  void setParameter(String parameterName, String value);

  String getParameter(String parameterName);

  void suspend();

  void shutdown();

  void resume();
}
