package com.zenvotro.sharedlet;

import java.util.Vector;

/** Knows the sharedlets that the host offers. */
public interface SharedletManager {

  /** The SharedletInfo of each sharedlet. */
  Vector getSharedletInfos();
}
