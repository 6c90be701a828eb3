package com.zenvotro.concepts;

/** Identifies a session; its toString() gives the ID. */
public interface SessionID {
}
