package com.zenvotro.concepts;

import java.io.Serializable;
import java.util.Hashtable;

/** A meeting participant: a user ID and named properties, such as "role". */
public class User implements Serializable {

  private String userID;
  private Hashtable properties = new Hashtable();

  public User(String userID) {
    this.userID = userID;
  }

  public String getUserID() {
    return userID;
  }

  public Object getProperty(String name) {
    return properties.get(name);
  }

  public void setProperty(String name, Object value) {
    properties.put(name, value);
  }

  public String toString() {
    return userID;
  }
}
