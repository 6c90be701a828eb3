package com.zenvotro.sharedlet;

/** Describes a session logic; the logic of class XxxLogicInfo is class XxxLogic. */
public interface SharedletSessionLogicInfo {
}
