/*
 * Loads a properties file through the constructor into static fields, which the rest of the
 * application reads through static getters. The constructor fills the resource bundle and derives
 * the application root and the logos directory from where the file lies. The getters then look up
 * single keys, some with fallbacks. Because the state is static, each successful construction
 * overwrites what an earlier one set.
 */
package cz.zenvovan.jobpool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.springframework.core.io.Resource;

public class TaskpoolProperties {
    private static ResourceBundle resourceBundle;
    private static String logosPatch;
    private static String appRoot;
    private static String databaseName;


    public static String getAppRoot() {
        return appRoot;
    }

    /**
     * The application root is the grandparent directory of the properties file plus a separator:
     * for /a/b/c.properties it is "/a/", and the logos directory is then "/a/logos/".
     */
    public TaskpoolProperties(Resource properties) {
       	try {
       		setResourceBundle(new PropertyResourceBundle(new FileInputStream(properties.getFile())));
       		setAppRoot(properties.getFile().getParentFile().getParent() + File.separator); 
       		setLogosPatch(getAppRoot()+"logos" + File.separator);  
     
       	} catch (IOException e) {
            // On failure the error is only logged, so fields not yet set keep their earlier
            // values, or null on first use.
            Logger.getLogger(TaskpoolProperties.class).error("Taskpool.properties fatal error", e);
	    }
    }

    public static void setAppRoot(String appRoot) {
        TaskpoolProperties.appRoot = appRoot;
    }

    public static ResourceBundle getResourceBundle() {
        return resourceBundle;
    }

    public static void setResourceBundle(ResourceBundle resourceBundle) {
        TaskpoolProperties.resourceBundle = resourceBundle;
    }

    public static String getLogosPatch() {
        return logosPatch;
    }

    public static void setLogosPatch(String logosPatch) {
        TaskpoolProperties.logosPatch = logosPatch;
    }

    public static String getDefaultCustomer() {
      try {
        // A missing key makes getString throw, and the catch turns that into null, as it does for
        // a blank value; otherwise the value comes back trimmed, e.g. " 42 " gives "42".
        String code = getResourceBundle().getString("customer.default.code");
        if (code == null || code.trim().length() == 0) {
          return null;
        }
        return code.trim();
      } catch (Exception e) {
        return null;
      }
    }

    public static String getUpdateUsername() {
    	// Unlike getDefaultCustomer, a missing key here is not caught and propagates from
    	// ResourceBundle.getString.
    	return getResourceBundle().getString("update.username");
    }

    public static String getUpdatePassword() {
    	return getResourceBundle().getString("update.password");
    }

    /**
     * Returns whatever setDatabaseName stored; the constructor never sets it.
     */
    public static String getDatabaseType() {
        return databaseName;
      }

      public static void setDatabaseName(String dbname) {
         databaseName = dbname;
      }


	  public static long getExportingTime(){
		try {
		  // Falls back to 10000 when the key is missing or its value is not a valid long, e.g.
		  // "abc".
		  return Long.parseLong(getResourceBundle().getString("exportTime"));
	  	} catch(Exception e) {
		  return 10000;
		}
	}

}
