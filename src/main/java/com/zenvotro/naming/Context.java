/*
 * Maps names to values in a synchronized Hashtable: bind refuses a name that is already bound, and
 * lookup refuses one that was never bound, both with NamingException.
 */
package com.zenvotro.naming;

import java.util.Hashtable;

/** An in-memory naming context: names bound once to values, then looked up. */
public class Context {

  private Hashtable bindings = new Hashtable();

  public synchronized Object lookup(String name) throws NamingException {
    Object value = bindings.get(name);
    // Hashtable.put rejects a null value, so a null here can only mean the name is unbound.
    if (value == null) {
      throw new NamingException("Name not bound: " + name);
    }
    return value;
  }

  public synchronized void bind(String name, Object value) throws NamingException {
    if (bindings.containsKey(name)) {
      throw new NamingException("Name already bound: " + name);
    }
    bindings.put(name, value);
  }
}
