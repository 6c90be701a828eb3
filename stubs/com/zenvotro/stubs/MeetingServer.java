/*
 * Stand-in for the meeting server. It is given a meeting ID, the session parameters and its users
 * as "id:role". It answers the configuration requests on the private session-manager stream,
 * announces joins and leaves on the public one, counts the "yes" answers to its keep-alive queries.
 */
package com.zenvotro.stubs;

import static com.zenvotro.gxo.GMS_StreamPublisher.OBJECT_MESSAGE;
import static com.zenvotro.gxo.GMS_StreamPublisher.TEXT_MESSAGE;

import com.zenvotro.concepts.User;
import com.zenvotro.gxo.GMS_Message;
import com.zenvotro.gxo.GMS_MessageListener;
import com.zenvotro.gxo.GMS_MessageReplyer;
import com.zenvotro.gxo.GMS_ObjectMessage;
import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.gxo.GMS_StreamPublisher;
import com.zenvotro.gxo.GMS_TextMessage;
import com.zenvotro.gxo.GXO_Exception;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.util.misc.LogManager;

import java.util.Hashtable;
import java.util.Vector;

public class MeetingServer implements GMS_MessageListener {

  private static final String STREAMS = "application/x-sharedletservice-sessionmanager";
  private final String meetingID;
  private final Hashtable parameters;
  private final Hashtable users = new Hashtable();
  private final Vector present = new Vector();
  private final GMS_StreamPublisher publisher;
  private int yesCount;

  public MeetingServer(CommunicationService transport, String meetingID, Hashtable parameters,
      String... users) throws GXO_Exception {
    this.meetingID = meetingID;
    this.parameters = parameters;
    for (String idAndRole : users) {
      String[] parts = idAndRole.split(":", 2);
      User user = new User(parts[0]);
      user.setProperty("role", parts[1]);
      this.users.put(parts[0], user);
    }
    publisher = stream(transport, "/public").createPublisher();
    stream(transport, "/private").createSubscriber().setMessageListener(this);
  }

  private static GMS_Stream stream(CommunicationService transport, String suffix) throws GXO_Exception {
    GMS_Stream stream = transport.findStream(STREAMS + suffix);
    return stream != null ? stream : transport.createStream(STREAMS + suffix);
  }

  /** A known user ID gets its configuration, and the user is then present. */
  public synchronized void onRequest(GMS_Message message, GMS_MessageReplyer replyer) {
    try {
      String userID = ((GMS_TextMessage) message).getText();
      User user = (User) users.get(userID);
      if (user == null) {
        return;
      }
      Hashtable config = new Hashtable(parameters);
      config.put(userID, user);
      config.put("?participants", new Vector(present));
      config.put("meetingID", meetingID);
      GMS_ObjectMessage reply = (GMS_ObjectMessage) publisher.createMessage(OBJECT_MESSAGE, (short) 1);
      reply.setObject(config);
      replyer.reply(reply);
      if (!present.contains(user)) {
        present.addElement(user);
      }
      announce("join", user);
    } catch (GXO_Exception gxoex) {
      LogManager.err("MeetingServer", "Unable to answer a request", gxoex);
    }
  }

  public synchronized void onMessage(GMS_Message message) {
    try {
      Object type = message.getProperty("t");
      if ("leave".equals(type)) {
        User user = (User) users.get(((GMS_TextMessage) message).getText());
        present.removeElement(user);
        announce("leave", user);
      } else if ("yes".equals(type)) {
        yesCount++;
      }
    } catch (GXO_Exception gxoex) {
      LogManager.err("MeetingServer", "Unable to read a message", gxoex);
    }
  }

  private void announce(String type, User user) throws GXO_Exception {
    GMS_ObjectMessage message = (GMS_ObjectMessage) publisher.createMessage(OBJECT_MESSAGE, (short) 1);
    message.setProperty("t", type);
    message.setObject(user);
    publisher.broadcast(message);
  }

  public void sendAlive() throws GXO_Exception {
    GMS_TextMessage message = (GMS_TextMessage) publisher.createMessage(TEXT_MESSAGE, (short) 1);
    message.setText("alive?");
    message.setProperty("time", String.valueOf(System.currentTimeMillis()));
    publisher.broadcast(message);
  }

  public synchronized int getYesCount() {
    return yesCount;
  }
}
