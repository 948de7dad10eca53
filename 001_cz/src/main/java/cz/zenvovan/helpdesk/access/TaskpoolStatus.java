/*
 * Holds the application's start and update status as one static code and maps it to the name of
 * the page a request is forwarded to. Every setter except setStatusIDDirect can only raise the
 * code, so the numeric order of the constants decides which status wins.
 */
package cz.zenvovan.helpdesk.access;

/**
 * 
 * Class for managing updates of application
 * 
 */
public class TaskpoolStatus {
    
    public static final int SYSTEM_STARTING = 0;
    public static final int SYSTEM_STARTED_OK = 1;
    public static final int SYSTEM_UPDATE_AVAILABLE = 2;
    public static final int SYSTEM_UPDATING = 3;
    public static final int SYSTEM_UPDATED = 4;
    public static final int SYSTEM_STARTED_ERROR = 5;
    
    private static int statusID = SYSTEM_STARTING;
    
    public static boolean isStatusOK(){
        return statusID == SYSTEM_STARTED_OK;
    }
    
    /**
     * Return forward page depent on application status
     */
    public static String getStatusForwardPage(){
        // Starting and updating share one page. Any code not listed, such as SYSTEM_STARTED_OK,
        // gives "login".
        switch(statusID){
        case SYSTEM_STARTING:
        case SYSTEM_UPDATING:
            return "servicesystem";
        case SYSTEM_UPDATE_AVAILABLE:
            return "update";
        case SYSTEM_UPDATED:
            return "pleaseRestartApp";
        case SYSTEM_STARTED_ERROR:
            return "errorpage";
        default:
            return "login";
        }
    }
    
    /**
     * Keeps the larger of the current and the new code, so the status never goes down through this
     * path. After setSystemUpdating (3), setStartOk (1) leaves 3, while setStartError (5)
     * overrides every other code.
     */
    private static void setStatusID(int statusID){
        TaskpoolStatus.statusID = Math.max( TaskpoolStatus.statusID, statusID);
    }
    
    /**
     * Replaces the code outright, unlike the other setters. It is the one way to move back to a
     * lower code such as SYSTEM_STARTING.
     */
    public static void setStatusIDDirect(int statusID){
        TaskpoolStatus.statusID = statusID;
    }
    public static void setSystemUpdating() {
        setStatusID(SYSTEM_UPDATING);
    }

    public static void setSystemUpdated() {
        setStatusID(SYSTEM_UPDATED);
    }

    public static void setStartOk() {
        setStatusID(SYSTEM_STARTED_OK);
    }

    public static void setStartError() {
        setStatusID(SYSTEM_STARTED_ERROR);
    }

    public static void setNewUpdateAvailable() {
        setStatusID(SYSTEM_UPDATE_AVAILABLE);
        
    }

    public static boolean isStatusUpdate() {
        return statusID == SYSTEM_UPDATE_AVAILABLE || statusID == SYSTEM_UPDATED || statusID == SYSTEM_UPDATING;
    }
    
}
