package com.zenvotro.sharedlet;

import java.util.Vector;

/** Keeps track of the session logics of the sharedlets and gives access to them. */
public interface SharedletLogicManager {

  SharedletManager getManager();

  void addSharedlet(SharedletInfo sharedlet);

  void removeSharedlet(SharedletInfo sharedlet);

  SharedletSessionLogic getLogic(SharedletSessionLogicInfo logicInfo);

  Vector getSessionLogics(String mimeType);
}
