/*
 * Stores string parameters in a Properties table that init loads from properties.txt in a data
 * directory found through the naming context, and that shutdown writes back to the same file. It
 * also builds temporary file paths under a temp directory taken from that context. init must run
 * first, because it sets both tempDir and propertiesFile. If the temp-directory lookup fails, the
 * data-directory lookup is skipped, so parameters then live only in memory and are not saved.
 */
package com.zenvotro.sharedlet.framework;

import com.zenvotro.naming.Context;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.naming.NamingException;
import com.zenvotro.sharedlet.PersistentStoreService;
import com.zenvotro.util.misc.LogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class DefaultPersistentStoreService implements PersistentStoreService {
   
  /**
   * Keys that init looks up in the naming context.
   */
  private static final String TEMP_DIR_KEY = "session_param/zenvotro.tempdir";
  private static final String DATA_DIR_KEY = "session_param/zenvotro.datadir";
  private static final String SCREEN_WIDTH_KEY = "session_param/system.screenwidth";
  private static final String SCREEN_HEIGHT_KEY = "session_param/system.screenheight";
    
  private String tempDir;
  private Properties properties = new Properties();
  private String propertiesFile;
  private Context context;
  private String screenWidth = "1024";
  private String screenHeight = "768";
  
  /**
   * Only builds the path and does not create anything on disk; throws when init found no temp
   * directory.
   */
  public File createTemporaryFile(String filename) throws IOException {
    if(tempDir != null){
      return new File(tempDir,filename);
    } else {
      throw new IOException("No temporary work space defined");
    }
  }
  
  public String getTemporaryFileRoot(){
    return new File(tempDir).getAbsolutePath();
  }
  
  
  public void init() {
    context = ContextManager.getInitialContext();
   
    try {
      tempDir = (String) context.lookup(TEMP_DIR_KEY);
      LogManager.log("PersistentStore", "Found temporary directory at: "+tempDir);
      String datadir = (String) context.lookup(DATA_DIR_KEY);
      propertiesFile = datadir+"/properties.txt";
      LogManager.log("PersistentStore", "Found properties file: "+propertiesFile);
    } catch(NamingException ne){
      LogManager.err("PersistentStore","Unable to find root temporary directory "+TEMP_DIR_KEY);
    }
    // Null when either lookup failed; then nothing is loaded here and shutdown does not write.
    if(propertiesFile != null){
      try (FileInputStream fis = new FileInputStream(propertiesFile)) {
	properties.load(fis);
      } catch(IOException ioe){
	LogManager.err("PersistentStore", "Unable to load peristent parameter file "+propertiesFile);
      }
    }
  }

  /**
   * A null value removes the key, because Properties, as a Hashtable, rejects null values in put.
   */
  public void setParameter(String parameterName, String value){
    if(value == null){
      properties.remove(parameterName);
    } else {
      properties.put(parameterName, value);

    }
  }

  public String getParameter(String parameterName){
    return (String)properties.get(parameterName);
  }

  public void suspend(){
    
  }
  
  public void shutdown(){
    try{
      if(propertiesFile != null){
        File file = new File(propertiesFile);
        // A failed delete is only logged; the FileOutputStream below truncates the existing file
        // anyway.
        if (file.exists() && !file.delete()) {
          LogManager.err("PersistentStore","Unable to delete "+propertiesFile+" prior to rewrite");
        }

	try (FileOutputStream fos = new FileOutputStream(propertiesFile)) {
	  properties.store(fos,"");
	}
      }
    } catch (IOException ioex){
      LogManager.err("PersistentStore","Unable to save current persistent parameters",ioex);
    }
    
  }
  
  public void resume(){
  }

}
