package com.zenvotro.sharedlet;

import java.util.Vector;

/** Describes a sharedlet: its MIME type and its session logics. */
public interface SharedletInfo {

  String getMIMEType();

  /** A SharedletSessionLogicInfo for each logic; the logic of XxxLogicInfo is class XxxLogic. */
  Vector getLogicInfos();
}
