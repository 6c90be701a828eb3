package com.zenvotro.sharedlet;

/** The session logic of a sharedlet: one instance per logic info, with a public no-argument constructor. */
public interface SharedletSessionLogic {
}
