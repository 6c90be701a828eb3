/*
 * Maps each sharedlet's MIME type to its logic info objects, and each info to a logic class whose
 * name comes from the info's class name. Logic objects are created lazily on the first getLogic
 * call. The four Hashtables are kept in step: logicByInfo holds the Class until getLogic
 * instantiates it and the instance after that, and infoByLogicClass is keyed by whichever of the
 * two is current. The constructor registers every non-null sharedlet the manager reports.
 */
package com.zenvotro.sharedlet.framework;

import com.zenvotro.naming.Context;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.sharedlet.SharedletInfo;
import com.zenvotro.sharedlet.SharedletLogicManager;
import com.zenvotro.sharedlet.SharedletManager;
import com.zenvotro.sharedlet.SharedletSessionLogic;
import com.zenvotro.sharedlet.SharedletSessionLogicInfo;
import com.zenvotro.util.misc.LogManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* LogicManager is responsible keeping track of all logics in a session and providing
 * access to them
 *
 *
 */
public class DefaultSharedletLogicManager implements SharedletLogicManager {
  
  private SharedletManager sharedletManager;
  private ClassLoader loader;
  private Context context;
  
  private Hashtable logicInfosByMimeType = new Hashtable();
  private Hashtable mimeTypeByLogicInfo = new Hashtable();
  /**
   * Value is a Class before first use and a SharedletSessionLogic instance after.
   */
  private Hashtable logicByInfo = new Hashtable();
  /**
   * Keys are re-keyed from Class to instance by instantiateLogic.
   */
  private Hashtable infoByLogicClass = new Hashtable();

  /**
   * A null loader makes addSharedlet fall back to Class.forName.
   */
  public DefaultSharedletLogicManager(SharedletManager sharedletManager, ClassLoader  loader){
    this.sharedletManager = sharedletManager;
    this.loader = loader;
    LogManager.log("SharedletLogicManager","Initializing logic manager");
    Enumeration sharedlets = sharedletManager.getSharedletInfos().elements();
    while(sharedlets.hasMoreElements()){
      SharedletInfo sharedlet = (SharedletInfo) sharedlets.nextElement();
      if (sharedlet != null) {
	this.addSharedlet(sharedlet);
	LogManager.log("SharedletLogicManager","Added logics for sharedet: " + sharedlet.getMIMEType());
      }
    }
    context = ContextManager.getInitialContext();
  }
  
  public SharedletManager getManager(){
    return sharedletManager;
  }
  
  public void addSharedlet(SharedletInfo sharedlet){
    LogManager.log("SharedletLogicManager","Adding sharedlet: " + sharedlet.getMIMEType());
    Vector logicInfos = sharedlet.getLogicInfos();
    String mimeType = sharedlet.getMIMEType();
    logicInfosByMimeType.put(mimeType, logicInfos);
    Enumeration e = logicInfos.elements();
    while(e.hasMoreElements()){
      SharedletSessionLogicInfo logicInfo = (SharedletSessionLogicInfo) e.nextElement();
      String logicInfoClassName = logicInfo.getClass().getName();
      // Drops the last four characters of the info class name; for example "pkg.ChatLogicInfo"
      // gives "pkg.ChatLogic".
      String logicClassName = logicInfoClassName.substring(0,logicInfoClassName.length() - 4);
      try {
	Class logicClass = null;
	if (loader != null) {
	  logicClass = loader.loadClass(logicClassName);
	} else {
	  logicClass = Class.forName(logicClassName);
	}
        infoByLogicClass.put(logicClass,logicInfo);
        logicByInfo.put(logicInfo,logicClass);
        mimeTypeByLogicInfo.put(logicInfo,mimeType);
      } catch (Exception ex){
        LogManager.err("SharedletLogicManager","Logic class " + logicClassName + " not found for corresponding logic info class " + logicInfoClassName,ex);
      }
    }
  }
    
  public void removeSharedlet(SharedletInfo sharedlet){
    Vector logicInfos = (Vector)logicInfosByMimeType.get(sharedlet.getMIMEType());
    Enumeration e = logicInfos.elements();
    while(e.hasMoreElements()){
      SharedletSessionLogicInfo logicInfo = (SharedletSessionLogicInfo) e.nextElement();
      // The entry is a Class or an instance, depending on whether getLogic ran. Either one is a
      // key in infoByLogicClass. It is null when the logic class failed to load.
      Object logic = logicByInfo.get(logicInfo);
      if(logic != null){
        infoByLogicClass.remove(logic);
      }
      logicByInfo.remove(logicInfo);
      mimeTypeByLogicInfo.remove(logicInfo);
    }
    logicInfosByMimeType.remove(sharedlet.getMIMEType());
  }
  
    /** return access to the logic.  If logic is not instantiated yet, instantiate it */
  public SharedletSessionLogic getLogic(SharedletSessionLogicInfo logicInfo){
    // obj is an instance after the first successful call, a Class before it, or null when the
    // class never loaded. In the null case the call below throws, and the catch returns null.
    Object obj = logicByInfo.get(logicInfo);
    if(obj instanceof SharedletSessionLogic){
      return (SharedletSessionLogic)obj;
    }

    String mimeType = (String) mimeTypeByLogicInfo.get(logicInfo);
    try {
      return instantiateLogic(mimeType,(Class)obj);
    } catch (Exception ex){
      LogManager.err("SharedletLogicManager","Unable to instantiate logic " + obj + " for sharedlet " + mimeType);
      return null;
    }
  } 
  
  /**
   * An unknown MIME type gives an empty Vector. Entries can be null for logics that could not be
   * instantiated.
   */
  public Vector getSessionLogics(String mimeType){
    Vector logicInfos = (Vector)logicInfosByMimeType.get(mimeType);
    Vector logics = new Vector();
    if(logicInfos == null){
      return logics;
    }
    Enumeration e = logicInfos.elements();
    while(e.hasMoreElements()){
      SharedletSessionLogicInfo logicInfo = (SharedletSessionLogicInfo)e.nextElement();
      logics.addElement(getLogic(logicInfo));
    }
    return logics;
  }
  
    /** private helper function used to instantiate a logic */
  
  private SharedletSessionLogic instantiateLogic(String mimeType, Class c) throws InstantiationException, IllegalAccessException {
    // newInstance needs an accessible no-argument constructor. The two maps are then re-keyed to
    // the instance, so later getLogic calls return this same object.
    SharedletSessionLogic sessionLogic = (SharedletSessionLogic)c.newInstance();
    SharedletSessionLogicInfo logicInfo = (SharedletSessionLogicInfo) infoByLogicClass.get(c);
    infoByLogicClass.remove(c);
    infoByLogicClass.put(sessionLogic,logicInfo);
    logicByInfo.put(logicInfo,sessionLogic);
    return sessionLogic;
  }

}
