/*
 * Joins a session over a shared communication service and tracks who is in it. init reads the user
 * ID and meeting ID from the naming context, finds or creates a public and a private stream,
 * subscribes to the public one, then asks the server for configuration over the private stream and
 * binds the reply into the context. Object messages add or remove participants and notify
 * SessionListeners. Text "alive?" queries are answered with "yes", and a Swing timer shows a
 * warning dialog when the queries stop. Streams must exist before requestConfiguration, because it
 * sends through privatePublisher.
 */
package com.zenvotro.sharedlet.framework;

import com.zenvotro.concepts.SessionID;
import com.zenvotro.concepts.User;
import com.zenvotro.gxo.GMS_Destination;
import com.zenvotro.gxo.GMS_Message;
import com.zenvotro.gxo.GMS_MessageListener;
import com.zenvotro.gxo.GMS_MessageReplyer;
import com.zenvotro.gxo.GMS_ObjectMessage;
import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.gxo.GMS_StreamPublisher;
import com.zenvotro.gxo.GMS_StreamSubscriber;
import com.zenvotro.gxo.GMS_TextMessage;
import com.zenvotro.gxo.GXO_Exception;
import com.zenvotro.naming.Context;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.naming.NamingException;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.sharedlet.PersistentStoreService;
import com.zenvotro.sharedlet.SessionEvent;
import com.zenvotro.sharedlet.SessionListener;
import com.zenvotro.sharedlet.SessionManager;
import com.zenvotro.sonicmq.GMS_MulticastDestinationSelector;
import com.zenvotro.util.misc.LogManager;
import com.zenvotro.util.ui.ZenvotroMessageDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.Timer;

public class DefaultSessionManager implements SessionManager, GMS_MessageListener {
  
  /**
   * Base name; "/public" and "/private" are appended to it to name the two streams.
   */
  private static final String SESSION_MANAGER_TYPE = "application/x-sharedletservice-sessionmanager";
  private GMS_StreamPublisher publicPublisher;
  private GMS_StreamPublisher privatePublisher;
  private GMS_StreamSubscriber subscriber;
  private GMS_Stream publicStream;
  private GMS_Stream privateStream;
  private Context context;
  /**
   * onMessage polls this flag, so messages that arrive during init wait for the configuration
   * request.
   */
  private boolean initialized = false;
  private Hashtable sessionParameters = new Hashtable();
  private Hashtable sessionRoles = new Hashtable();
  private Vector participants = new Vector();
  private Vector sessionListeners = new Vector();
  private SessionID sessionID;
  private User myUser;
  private String myUserId;
  /**
   * Zero means no alive query has arrived yet, which stops the timer from warning before the first
   * one.
   */
  private long lastAliveTime = 0;
  private Timer aliveTimer = null;
  private ZenvotroMessageDialog lostConnectionDialog = null;
  /**
   * Set by shutdown so that later alive queries go unanswered.
   */
  private boolean shuttingDown = false;
  private PersistentStoreService persistentStore;
  private String screenWidth = "1024";
  private String screenHeight = "768";

  
  public DefaultSessionManager(){
    
  }

  public void setSessionParameter(String key, Object value) {
    sessionParameters.put(key,value);
  }
  
  public void setSessionRole(String key, String streamID) {
    sessionRoles.put(key,streamID);   
  }
  
  public void addSessionListener(SessionListener sessionListener){
    sessionListeners.addElement(sessionListener);
  }
  
  public void removeSessionListener(SessionListener sessionListener){
    sessionListeners.removeElement(sessionListener);
  }

  public User getMyUser() {
    return myUser;
  }
  
  public Object getSessionParameter(String key) {
    return sessionParameters.get(key);
  }
  
  /**
   * Returns the live Vector; requestConfiguration replaces the field with the server's list.
   */
  public Vector getParticipants() {
    return participants;
  }
  
  public String getSessionRoleID(String role) {
    return (String)sessionRoles.get(role);
  }
  
  public SessionID getSessionID() {
    return sessionID;
  }
  
  /**
   * The kind of message ("yes", "leave") travels in property "t", and the text body carries this
   * user's ID; it is sent on the private stream.
   */
  private void sendMessage(String text) {
    try {
      GMS_TextMessage message = (GMS_TextMessage)privatePublisher.createMessage(GMS_StreamPublisher.TEXT_MESSAGE,
                                                                                (short) 1);
      message.setProperty("t", text);
      message.setText(myUserId);
      message.setPriority(9);
      privatePublisher.broadcast(message);
    } catch (GXO_Exception gxoex){
      LogManager.err("SessionManager","Unable to send '" + text + "' message",gxoex);
    }
  }
  
  /**
   * Only messages from the public stream arrive here, since init subscribes only to that stream.
   */
  public void onMessage(GMS_Message message) {
    // wait until initial request is done
    if(!initialized){
      LogManager.log("SessionManager", "Waiting for initialization before processing messages.");

      try {
	// Waits at most 50 × 100 ms = 5 seconds and then processes the message whether or not init
	// finished; an interrupt ends the wait early.
	for (int numTrials = 0; numTrials<50; numTrials++) {
	  if(initialized)
	    break;
	  Thread.sleep(100); 
	}
	  
      } catch(InterruptedException iex){
        LogManager.log("SessionManager", "Initial request wait interrupted");
      }
    }
    
    if(message instanceof GMS_ObjectMessage) {
      GMS_ObjectMessage omessage = (GMS_ObjectMessage)message;
      
      try {
        // Property "t" selects the action, and the object payload is the affected User.
        String type = (String)message.getProperty("t");
        User user = (User)omessage.getObject();
        if(type.equals("join")){
          addUser(user);
        } else if (type.equals("leave") ){
          removeUser(user);
        } else {
          LogManager.warn("SessionManager","Received unrecognized message " + type);
        }       
      }catch(GXO_Exception gxoex){
        LogManager.err("SessionManager","Unable to extract join message user object",gxoex);
      }
    } else if (message instanceof GMS_TextMessage) {
      GMS_TextMessage tm = (GMS_TextMessage)message;
      try {
        String text = tm.getText();
        if (text.equals("alive?")) {
          if (shuttingDown) {
            LogManager.warn("SessionManager","Shutdown but still receiving keep alive.  Not responding");
            return;
          }
          String time = (String)message.getProperty("time");
          // Records the query time so the alive timer knows the connection is still up.
          lastAliveTime = System.currentTimeMillis();
          LogManager.log("SessionManager", "Responding to alive query for @ " + time);
          sendMessage("yes");
        } else if (!text.equals("yes")) {
          // "yes" replies are part of the keep-alive protocol and are ignored silently
          LogManager.warn("SessionManager","Received unrecognized text message " + tm);
        }
      } catch(GXO_Exception gxoex){
        LogManager.err("SessionManager","Unable to extract server querying message",gxoex);

      }
    }
  }
  
  public void onRequest(GMS_Message message, GMS_MessageReplyer replyer){
    
  }

  /**
   * Lookup and stream failures are only logged and leave fields null. An exception from
   * requestConfiguration leaves init, so initialized stays false and the timer never starts.
   */
  public void init() throws Exception {
    context = ContextManager.getInitialContext();
    // pull user and session ID from context ...

    try {
      myUserId = (String)context.lookup("session_param/user.ID");
      sessionID = new SessionIDImpl((String)context.lookup("session_param/meetingID"));
    } catch(NamingException nex){
      LogManager.err("SessionManager", "Unable to get my user object or meeting id", nex);
    }
    // try to find the session streams on the global communication service
    try {
      CommunicationService cs = (CommunicationService)context.lookup("services/CommunicationService");

      // Finds first and creates only if absent, so the first client to arrive makes the streams
      // and later clients reuse them.
      publicStream = cs.findStream(SESSION_MANAGER_TYPE + "/public");
      privateStream = cs.findStream(SESSION_MANAGER_TYPE + "/private");
      if(publicStream == null){
        publicStream = cs.createStream(SESSION_MANAGER_TYPE + "/public");
      }
      if(privateStream == null){
        privateStream = cs.createStream(SESSION_MANAGER_TYPE + "/private");
      }
      publicPublisher = publicStream.createPublisher();
      privatePublisher = privateStream.createPublisher();
      subscriber = publicStream.createSubscriber();
      subscriber.setMessageListener(this);
    } catch (NamingException nex){
      LogManager.err("SessionManager","Unable to locate communication service",nex);
    } catch(GXO_Exception gxoex){
      LogManager.err("SessionManager","Unable to initialize stream",gxoex);
    }
  
    requestConfiguration();
    initialized = true;
    // Fires every 15 s and warns when more than 30000 × 5 = 150000 ms (2.5 minutes) have passed
    // since the last alive query. Resetting lastAliveTime to now means the dialog reappears only
    // after another 150 s without queries. The dialog is created once and reused.
    aliveTimer = new Timer(15000,new ActionListener(){
      public void actionPerformed(ActionEvent evt) {
        long ctime = System.currentTimeMillis();
        if (lastAliveTime != 0 && (ctime - lastAliveTime > 30000 * 5)) {
          lastAliveTime = ctime;
          if (lostConnectionDialog == null) {
            lostConnectionDialog = new ZenvotroMessageDialog(null,"You may have lost network connection.","Warning", JOptionPane.OK_CANCEL_OPTION);
          }
          lostConnectionDialog.setVisible(true);
        }
      }
    });
    aliveTimer.start();
  }
  
  public void shutdown() {
    if (lostConnectionDialog != null) {
      lostConnectionDialog.setVisible(false);
      lostConnectionDialog.dispose();
    }
    aliveTimer.stop();
    // Set before the leave message is sent, so any alive query that arrives afterwards is ignored.
    shuttingDown = true;
    sendMessage("leave");
    LogManager.log(9, "SessionManager", "Shutdown Complete");
  }
  
  public void suspend() {
    // not used
  }
  
  public void resume() {
    // not used
  }
  
  /**
   * Matches by user ID, not object identity, and fires userLeft with the incoming User even when
   * no entry was found.
   */
  protected void removeUser(User user) {
    Enumeration eparts = participants.elements();
    User foundUser = null;
    while(eparts.hasMoreElements()){
      User participant = (User) eparts.nextElement();
      if(participant.getUserID().equals(user.getUserID())) {
        foundUser = participant;
        participants.removeElement(foundUser);
        LogManager.log("SessionManager", "User " + foundUser.getUserID() + " has left.");
      }
    }
    if(foundUser == null){
      LogManager.err("SessionManager", "Received user left " + user.getUserID() + " and could not find in internal table.  Firing leave anyways");
    }
    fireUserLeft(user);
  }
  
  /**
   * A join for an ID already present replaces the stored User with the new one and fires no event.
   * For example, with participants [A(id 1)] and a join for id 1, the old A is removed, the new
   * one added, and listeners hear nothing.
   */
  protected void addUser(User user) {
    Enumeration eparts = participants.elements();
    boolean foundUser = false;
    while(eparts.hasMoreElements()){
      User participant = (User) eparts.nextElement();
      if(participant.getUserID().equals(user.getUserID())) {
        foundUser = true;
        participants.removeElement(participant);
        LogManager.err("SessionManager", "User " + participant + " is duplicate.  Using new user info.");
      }
    }
    LogManager.log(8, "SessionManager", "Added user " + user);
    participants.addElement(user);
    if(!foundUser){
      fireUserJoined(user);
    }
  }
  
  /**
   * Builds a fresh SessionEvent for each listener and calls them on the thread that delivered the
   * message.
   */
  private void fireUserJoined(User user) {
    Enumeration enumListeners = sessionListeners.elements();
    while (enumListeners.hasMoreElements()) {
      SessionListener sessionListener = (SessionListener)enumListeners.nextElement();
      sessionListener.userJoined(new SessionEvent(user));
    }
  }
  
  private void fireUserLeft(User user) {
    Enumeration enumListeners = sessionListeners.elements();
    while (enumListeners.hasMoreElements()) {
      SessionListener sessionListener = (SessionListener)enumListeners.nextElement();
      sessionListener.userLeft(new SessionEvent(user));
    }
  }

  /**
   * Sends a "request" text to the private stream's multicast destination and waits up to 1000 ms.
   * A reply replaces participants with the returned Vector; with no reply, the old list is kept.
   */
  private void updateSessionState() {
    GMS_ObjectMessage omessage = null;
    try {
      
      GMS_TextMessage tmessage = (GMS_TextMessage)privatePublisher.createMessage(GMS_StreamPublisher.TEXT_MESSAGE,
                                                                                 (short) 1);
      tmessage.setText("request");
      GMS_MulticastDestinationSelector selector = new GMS_MulticastDestinationSelector();
      GMS_Destination destination = privateStream.findDestination(selector);
      omessage = (GMS_ObjectMessage)privatePublisher.request(tmessage,destination,1000);
      if (omessage != null) {
        participants = (Vector)omessage.getObject();
      }
      LogManager.log("SessionManager", "Found " + participants.size() + " in room already.");
    } catch (GXO_Exception gxoex){
      LogManager.err("SessionManager","Unable to update session state",gxoex);
    }
  }
  
  /**
   * Asks the server for this user's configuration and binds it into the naming context. Throws
   * when no reply arrives or when this user is already in the meeting, and init passes that
   * exception on.
   */
  private void requestConfiguration() throws Exception {

    GMS_ObjectMessage omessage = null;
    GMS_TextMessage tmessage = null;
    GMS_Destination destination = null;
    try {
      tmessage = (GMS_TextMessage)privatePublisher.createMessage(GMS_StreamPublisher.TEXT_MESSAGE,
								 (short) 1);
      // The text body carries this user's ID so the server can answer with that user's entry.
      tmessage.setText(myUserId);
      GMS_MulticastDestinationSelector selector = new GMS_MulticastDestinationSelector();
      destination = privateStream.findDestination(selector);
          
    } catch (Exception ex) {
      LogManager.err("SessionManager", "Unable to establish connection to server.",ex);
    }

    // retry a few times until the server answers
    int numTrials = 4;
    LogManager.log("SessionManager", "Sending request for configuration");
    // At most 4 tries with a 5000 ms timeout each, so up to about 20 s pass before giving up.
    for (int trial = 0; trial<numTrials; trial++) {
      try {
	omessage = (GMS_ObjectMessage)privatePublisher.request(tmessage, destination, 5000);
      } catch (Exception ex) {
	ex.printStackTrace();
      }
      if (omessage != null) {
	LogManager.log("SessionManager", "Got response from server for configuration");
	break;
      } else {
	LogManager.err("SessionManager", "Unable to get response from server after "+(trial+1)+" attempts. Try again...");
      }
    }

    if (omessage == null) {
      LogManager.err("SessionManager", "Failed to get response from server for configuration after "+numTrials+" trials. Give up...");
      throw new Exception("Cannot get configuration from server");
    }

    Hashtable config = null;
    try {
      config = (Hashtable)omessage.getObject();
    } catch (GXO_Exception gxoex) {
      LogManager.err("SessionManager", "Unable to parse response from server", gxoex);
      throw gxoex;
    }

    // The reply Hashtable is keyed by this user's ID for the own User, by "?participants" for the
    // participant list, and by parameter names for everything else.
    myUser = (User)config.get(myUserId); // my own user object is keyed by my user ID
    LogManager.log("SessionManager", "Found my user object: "+myUser+" role: "+myUser.getProperty("role"));
    
    // The role is also bound on its own under roles.current, apart from the loop below.
    context.bind("session_param/roles.current", myUser.getProperty("role"));

    // store the remaining configuration entries as session parameters
    Enumeration enumKeys = config.keys();

    while(enumKeys.hasMoreElements()) {
      String key = (String) enumKeys.nextElement();
      Object value = config.get(key);

      try {

	// The participant list replaces the local one. contains uses User.equals, and the Exception
	// thrown here is not a NamingException, so it escapes the loop and ends init.
	if (key.equals("?participants")) {
	  // handle participants separately
	  participants = (Vector)config.get(key);
	  // check to see we are not in that list already
	  if (participants.contains(myUser)) {
	    LogManager.err("SessionManager", myUser.getUserID() + " is already in this meeting");
	    throw new Exception("You've already logged in somewhere else");
	  }
	} else {
	  if (!key.equals(myUserId)) // skip my own user entry
	    context.bind("session_param/"+key,value);
	}
      } catch(NamingException nex) {
	// A bind failure affects only this key; the loop goes on with the rest.
	LogManager.warn("SessionManager", "Unable to bind "+key+".  Parameter probably already exists");
      }
    }

    try {
      String meetingID = (String) context.lookup("session_param/meetingID");
      LogManager.log("SessionManager", "Successfully got configuration for meeting");

    } catch (NamingException nex) {
      LogManager.err("SessionManager", "Unable to locate param meetingID",nex);
    }
    try {
      // The log level is bound as a string and parsed to an int; any failure is logged and the
      // current level is kept.
      LogManager.setLevel(Integer.parseInt((String)context.lookup("loglevel")));
    } catch (Exception e) {
      LogManager.err("SessionManager", "Unable to set loglevels.");
    }
    initialized = true;
  }
}
