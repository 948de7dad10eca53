/*
 * Holds the settings for one task pool as a Struts form bean, and fills in their defaults and
 * checks them. The settings cover members, notification times, per-role visibility rights,
 * priority labels, dynamic field layout, connector modules, comment rights and POP-3 access.
 * reset() puts defaults into most fields, reading a resource bundle, the session's customer, the
 * dynamic field catalogue and the connector manager's module list. validate() then checks the
 * populated values, rewrites some of them in place and asks the time service for a template id
 * when one is needed. Priority, time estimate and deadline rights are stored as Boolean lists with
 * one entry per group of keys, and are exposed both as indexed properties and as maps through the
 * paired transformRight and transformRightPrio converters. Per-role flags for task name,
 * description, comments and autotasks are also exposed as maps keyed 2, 16, 4 and 8.
 */
package cz.zenvovan.jobpool.forms;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicField;
import cz.zenvovan.helpdesk.middle.HelpdeskUsedDynamicField;
import cz.zenvovan.jobpool.TaskpoolProperties;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.marktime.utils.TripleDES;
import cz.zenvovan.webservice.Connector;
import cz.zenvovan.webservice.ConnectorManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * Implements Jobpool form.
 *
 */
public final class JobpoolForm extends ActionForm {

    /**
     * Pool id. reset() sets it to 0, and validate() passes it to the time service when it has to
     * look up a template id for this pool.
     */
    private int id;

    /**
     * Id arrays for the five member groups, set through the int[] setters. reset() replaces each
     * with an empty array instead of null, so validate() can read manager.length directly when no
     * manager was chosen.
     */
    private int[] jobmaster;
    private int[] jobmastermanager;
    private int[] manager;
    private int[] developer;
    private int[] others;
    private String name;
    private String action;
    private String category;
    /**
     * Starts at 1 after reset(); nothing in this class checks its range.
     */
    private int statusId;
    private FormFile theFile;
    /**
     * Optional notification address. validate() checks its syntax only when it is non-empty, so
     * null and "" both pass.
     */
    private String email;
    /**
     * Subject template with <#...> placeholders. reset() puts the default template here, and
     * nothing in this class replaces the placeholders.
     */
    private String notifSubject;

    private int type;
    /**
     * Taken from the pool.deadline.days bundle entry in reset(), falling back to 1. validate()
     * accepts 0 and rejects negative values.
     */
    private int days;
    private boolean deleteLogo;

    private boolean ownnotif;
    /**
     * Notification type and its time window. reset() sets type 2 and clears start and stop, and
     * validate() requires and rewrites both times only when the type is 4.
     */
    private int notifType;
    private int notifInterval;
    private String notifStart;
    private String notifStop;

    private boolean poolType;
    private boolean invoiceLoop;
    /**
     * Unlike its neighbours, this field has package access, so classes in the same package can
     * read or write it without the accessors.
     */
    int returnTo;
    private boolean canBeAssigned;
    /**
     * Held as an int, unlike the boolean canBeAssigned next to it, so it can carry more than two
     * states.
     */
    private int canBeTaken;
    private boolean autoArchiv;
    private int propZad;
    private int propDev;
    private int propDevS;
    private boolean devCanCreate;
    private boolean smCanCancel;
    private boolean cmCannotCancel;
    private boolean custCannotCancel;
    private boolean shortLoop;
    private boolean showStatistics;
    private int showStatDev;
    private int showStatJbm;

    private boolean jbmSeeJbm;
    private boolean jbmSeeJbmng;
    private boolean jbmSeePrjmng;
    private boolean jbmSeeDev;

    private boolean jbmngSeeJbm;
    private boolean jbmngSeeJbmng;
    private boolean jbmngSeePrjmng;
    private boolean jbmngSeeDev;

    private boolean prjmngSeeJbm;
    private boolean prjmngSeeJbmng;
    private boolean prjmngSeePrjmng;
    private boolean prjmngSeeDev;

    private boolean devSeeJbm;
    private boolean devSeeJbmng;
    private boolean devSeePrjmng;
    private boolean devSeeDev;

    private int maxPriority;

    // priority labels
    private List czechPriorityLabels;
    /**
     * Label lists are indexed by priority. Entry 0 is the text for an unspecified priority and
     * entries 1 to 5 belong to priorities 1 to 5, so each list has six entries after reset().
     */
    private List englishPriorityLabels;
    private List germanPriorityLabels;

    // these lists contain info about granted rights, one entry per group of values (see transformRightPrio)
    private List<Boolean> priorityRightDeveloper; // allow seeing priority by developer
    /**
     * The priority right lists hold 11 entries each, one per key of transformRightPrio. The time
     * estimate and deadline lists below hold 12 entries, one per group of transformRight.
     */
    private List<Boolean> priorityRightCustomer; // allow seeing priority by customer
    private List<Boolean> priorityRightCustomerManager; // allow seeing priority by customer manager
    private List<Boolean> priorityRightServiceManager; // allow seeing priority by service manager

    /**
     * Kept as text rather than a boolean; reset() stores "false".
     */
    private String canRealChangeNotif;

    /**
     * Parallel string lists with one entry per dynamic field found in reset(): field id (default
     * "0"), checkbox value ("false", or "on" when ticked), sort order text ("") and used-field id
     * ("-1"). validate() walks them by the same index, so they must stay the same length.
     */
    private List dynamicFieldIdList;
    private List dynamicFieldUsedCheckBoxList;
    private List dynamicFieldSortList;
    private List usedDynamicFieldIdList;

    /**
     * Flat string lists, one per role. reset() sizes each to the field count times
     * (statusList.length + 2) and fills it with "false", and the indexed accessors address one
     * slot directly.
     */
    private List accessManZadList;
    private List accessZadList;
    private List accessSerManList;
    private List accessRealList;

    /**
     * Three of these four approval settings are kept as strings that reset() sets to "false".
     * cmApproveReal is a boolean that reset() sets to false.
     */
    private String smApproveReal;
    private boolean cmApproveReal;
    private String impConfirmAss;
    private String cusConfirmCon;

    // these lists contain info about granted rights, one entry per group of values (see transformRight)
    private List<Boolean> priceRightDeveloper; // allow seeing time est by developer
    private List<Boolean> priceRightCustomer; //  allow seeing time est by customer
    private List<Boolean> priceRightCustomerManager; //  allow seeing time est by customer manager
    private List<Boolean> priceRightServiceManager; //  allow seeing time est by service manager
    private List<Boolean> deadlineRightDeveloper; //  allow seeing deadline by developer
    private List<Boolean> deadlineRightCustomer; // allow seeing deadline by customer  
    private List<Boolean> deadlineRightCustomerManager; // allow seeing deadline by customer manager
    private List<Boolean> deadlineRightServiceManager; // allow seeing deadline by service manager
    /**
     * A Boolean object, not a primitive. reset() sets it to false, and every indexed right setter
     * reads it through restartAllListPrioDeadPrice(), so those setters depend on reset() having
     * run first.
     */
    private Boolean listPrioDeadPriceWasRestarted; // use to know whether list was already restarted

    /**
     * Parallel lists sized to the connector manager's module count. modules holds each module's
     * checkbox value ("" after reset(), "on" when ticked), and modulesNames holds the module name
     * at the same index. validate() finds a module by name in modulesNames and reads modules at
     * that index.
     */
    private List modules;
    private List modulesNames;

    /**
     * Any non-zero value makes validate() fetch a template id when marktimeTemplateId is null,
     * empty or "-".
     */
    private int marktimeSyncState;
    private String marktimeTemplateId;

    private boolean developerCanAssignOwner;
    /**
     * Null means unset; the getter then returns "comment".
     */
    private String   firstItemOfListTasks;

    private boolean canChangeTaskNameD;
    private boolean canChangeTaskNameC;
    private boolean canChangeTaskNameCM;
    private boolean canChangeTaskNameSM;
    private boolean canChangeTaskDescriptionD;
    private boolean canChangeTaskDescriptionC;
    private boolean canChangeTaskDescriptionCM;
    private boolean canChangeTaskDescriptionSM;
    private boolean canHiddenCommentD;
    private boolean canHiddenCommentC;
    private boolean canHiddenCommentCM;
    private boolean canHiddenCommentSM;
    private boolean canPlainCommentD;
    private boolean canPlainCommentC;
    private boolean canPlainCommentCM;
    private boolean canPlainCommentSM;

    /**
     * Integers so they can be null. The per-role setters also turn on a comment right, while
     * setDefaultComment(Map) does not.
     */
    private Integer defaultCommentD;
    private Integer defaultCommentC;
    private Integer defaultCommentCM;
    private Integer defaultCommentSM;
    private boolean canCreateAutotaskD;
    private boolean canCreateAutotaskC;
    private boolean canCreateAutotaskCM;
    private boolean canCreateAutotaskSM;

    /**
     * Null means unset; both getters then return "number".
     */
    private String formatPriorityOverview;
    private String formatPriorityDetail;

    /* pop-3 */
    private Integer pop3Active;
    /**
     * reset() sets pop3Active to 0 and leaves the host, login, password and last exception text as
     * they were.
     */
    private String pop3Host;
    private String pop3Login;
    private String pop3Password;
    private String pop3LastTimeException;

    public int getMaxPriority() {
        return maxPriority;
    }

    public void setMaxPriority(int newValue) {
        this.maxPriority = newValue;
    }

    public List getCzechPriorityLabels() {
        return czechPriorityLabels;
    }

    public void setCzechPriorityLabels(List labels) {
        this.czechPriorityLabels = labels;
    }

    public List getEnglishPriorityLabels() {
        return englishPriorityLabels;
    }

    public void setEnglishPriorityLabels(List labels) {
        this.englishPriorityLabels = labels;
    }

    public List getGermanPriorityLabels() {
        return germanPriorityLabels;
    }

    public void setGermanPriorityLabels(List labels) {
        this.germanPriorityLabels = labels;
    }

    /**
     * Returns the label through toString(). An index past the end throws
     * IndexOutOfBoundsException, so the lists from reset() accept indexes 0 to 5.
     */
    public String getCzechPriorityLabel(int index) {
        return czechPriorityLabels.get(index).toString();
    }

    /**
     * Replaces an existing entry and cannot grow the list, so the index must already exist.
     */
    public void setCzechPriorityLabel(int index, String element) {
        czechPriorityLabels.set(index, element);
    }

    public String getEnglishPriorityLabel(int index) {
        return englishPriorityLabels.get(index).toString();
    }

    public void setEnglishPriorityLabel(int index, String element) {
        englishPriorityLabels.set(index, element);
    }

    public String getGermanPriorityLabel(int index) {
        return germanPriorityLabels.get(index).toString();
    }

    public void setGermanPriorityLabel(int index, String element) {
        germanPriorityLabels.set(index, element);
    }

    public String getCanRealChangeNotif() {
        return canRealChangeNotif;
    }

    public void setCanRealChangeNotif(String right) {
        canRealChangeNotif = right;
    }

    public String getSmApproveReal() {
        return smApproveReal;
    }

    public void setSmApproveReal(String b) {
        this.smApproveReal = b;
    }

    public String getImpConfirmAss() {
        return impConfirmAss;
    }

    public void setImpConfirmAss(String b) {
        this.impConfirmAss = b;
    }

    public String getCusConfirmCon() {
        return cusConfirmCon;
    }

    public void setCusConfirmCon(String b) {
        this.cusConfirmCon = b;
    }

    /**
     * Functions to work with lists (indexed).
     */

    /**
     * Returns true if customer can see time estimation
     * @param index index
     * @return true if customer can see time estimation
     */
    public Boolean getPriceRightCustomerIndexed(int index) {
        // Reads the group entry at this index. Valid indexes are 0 to 11 for the time estimate and
        // deadline lists, and 0 to 10 for the priority lists.
        return priceRightCustomer.get(index);
    }

    public void setPriceRightCustomerIndexed(int index, Boolean value) {
        // The wipe has to come before the assignment; the other order would erase this value on
        // the first indexed call after reset(). Worked example: if the request sends only index 3
        // as true, every right list ends up false except this one entry. If no indexed right
        // arrives at all, the wipe never runs and the defaults from reset() stay.
        restartAllListPrioDeadPrice();
        priceRightCustomer.set(index, value);
    }

    /**
     * Returns true if customer manager can see time estimation
     * @param index index
     * @return true if customer manager can see time estimation
     */
    public Boolean getPriceRightCustomerManagerIndexed(int index) {
        return priceRightCustomerManager.get(index);
    }

    public void setPriceRightCustomerManagerIndexed(int index, Boolean value) {
        restartAllListPrioDeadPrice();
        priceRightCustomerManager.set(index, value);
    }

    /**
     * Returns true if developer can see time estimation
     * @param index index
     * @return true if developer can see time estimation
     */
    public Boolean getPriceRightDeveloperIndexed(int index) {
        return priceRightDeveloper.get(index);
    }

    public void setPriceRightDeveloperIndexed(int index, Boolean value) {
        restartAllListPrioDeadPrice();
        priceRightDeveloper.set(index, value);
    }

    /**
     * Returns true if service manager can see time estimation
     * @param index index
     * @return true if service manager can see time estimation
     */
    public Boolean getPriceRightServiceManagerIndexed(int index) {
        return priceRightServiceManager.get(index);
    }

    public void setPriceRightServiceManagerIndexed(int index, Boolean value) {
        restartAllListPrioDeadPrice();
        priceRightServiceManager.set(index, value);
    }

    /**
     * Return true if customer can see deadling
     * @param index - determines the right
     * @return true if customer can see deadling (specified for the given right)
     */
    public Boolean getDeadlineRightCustomerIndexed(int index) {
        return deadlineRightCustomer.get(index);
    }

    /**
     * Set whether customer can see deadline
     * @param index - determines the right
     * @param value - true if customer can see deadline for the given right, false otherwise
     */
    public void setDeadlineRightCustomerIndexed(int index, Boolean value) {
        // Same wipe-then-assign order as the time estimate setters. The first such call also
        // clears the priority and time estimate lists, not only the deadline ones.
        restartAllListPrioDeadPrice();
        deadlineRightCustomer.set(index, value);
    }

    /**
     * Return true if customer manager can see deadling
     * @param index - determines the right
     * @return true if customer manager can see deadling (specified for the given right)
     */
    public Boolean getDeadlineRightCustomerManagerIndexed(int index) {
        return deadlineRightCustomerManager.get(index);
    }

    /**
     * Set whether customer manager can see deadline
     * @param index - determines the right
     * @param value - true if customer manager can see deadline for the given right, false otherwise
     */
    public void setDeadlineRightCustomerManagerIndexed(int index, Boolean value) {
        restartAllListPrioDeadPrice();
        deadlineRightCustomerManager.set(index, value);
    }

    /**
     * Return true if developer can see deadling
     * @param index - determines the right
     * @return true if developer can see deadling (specified for the given right)
     */
    public Boolean getDeadlineRightDeveloperIndexed(int index) {
        return deadlineRightDeveloper.get(index);
    }

    /**
     * Set whether developer can see deadline
     * @param index - determines the right
     * @param value - true if developer can see deadline for the given right, false otherwise
     */
    public void setDeadlineRightDeveloperIndexed(int index, Boolean value) {
        restartAllListPrioDeadPrice();
        deadlineRightDeveloper.set(index, value);
    }

    /**
     * Return true if service manager can see deadling
     * @param index - determines the right
     * @return true if service manager can see deadling (specified for the given right)
     */
    public Boolean getDeadlineRightServiceManagerIndexed(int index) {
        return deadlineRightServiceManager.get(index);
    }

    /**
     * Set whether service manager can see deadline
     * @param index - determines the right
     * @param value - true if service manager can see deadline for the given right, false otherwise
     */
    public void setDeadlineRightServiceManagerIndexed(int index, Boolean value) {
        restartAllListPrioDeadPrice();
        deadlineRightServiceManager.set(index, value);
    }

    public Boolean getPriorityRightCustomerIndexed(int index) {
        return priorityRightCustomer.get(index);
    }

    public void setPriorityRightCustomerIndexed(int index, Boolean value) {
        // Priority indexes follow the key order of transformRightPrio, which differs from the
        // order used by the deadline and time estimate lists.
        restartAllListPrioDeadPrice();
        priorityRightCustomer.set(index, value);
    }

    public Boolean getPriorityRightCustomerManagerIndexed(int index) {
        return priorityRightCustomerManager.get(index);
    }

    public void setPriorityRightCustomerManagerIndexed(int index, Boolean value) {
        restartAllListPrioDeadPrice();
        priorityRightCustomerManager.set(index, value);
    }

    public Boolean getPriorityRightDeveloperIndexed(int index) {
        return priorityRightDeveloper.get(index);
    }

    public void setPriorityRightDeveloperIndexed(int index, Boolean value) {
        restartAllListPrioDeadPrice();
        priorityRightDeveloper.set(index, value);
    }

    public Boolean getPriorityRightServiceManagerIndexed(int index) {
        return priorityRightServiceManager.get(index);
    }

    public void setPriorityRightServiceManagerIndexed(int index, Boolean value) {
        restartAllListPrioDeadPrice();
        priorityRightServiceManager.set(index, value);
    }

    /**
     * Functions to convert form data stored as List into java.util.Map
     */

    /* priceRight */
    public Map<Integer, Boolean> getPriceRightCustomer() {
        // Builds a new 20-key map from the list on each call, so changing the returned map does
        // not change the form.
        return transformRight(priceRightCustomer);
    }

    public void setPriceRightCustomer(Map<Integer, Boolean> priceRightCustomer) {
        // Replaces the list with a new 12-entry list read from the map's representative keys (see
        // transformRight).
        this.priceRightCustomer = transformRight(priceRightCustomer);
    }

    public Map<Integer, Boolean> getPriceRightCustomerManager() {
        return transformRight(priceRightCustomerManager);
    }

    public void setPriceRightCustomerManager(Map<Integer, Boolean> priceRightCustomerManager) {
        this.priceRightCustomerManager = transformRight(priceRightCustomerManager);
    }

    public Map<Integer, Boolean> getPriceRightDeveloper() {
        return transformRight(priceRightDeveloper);
    }

    public void setPriceRightDeveloper(Map<Integer, Boolean> priceRightDeveloper) {
        this.priceRightDeveloper = transformRight(priceRightDeveloper);
    }

    public Map<Integer, Boolean> getPriceRightServiceManager() {
        return transformRight(priceRightServiceManager);
    }

    public void setPriceRightServiceManager(Map<Integer, Boolean> priceRightServiceManager) {
        this.priceRightServiceManager = transformRight(priceRightServiceManager);
    }

    /* deadlineRight */
    public Map<Integer, Boolean> getDeadlineRightCustomer() {
        return transformRight(deadlineRightCustomer);
    }

    public void setDeadlineRightCustomer(Map<Integer, Boolean> deadlineRightCustomer) {
        this.deadlineRightCustomer = transformRight(deadlineRightCustomer);
    }

    public Map<Integer, Boolean> getDeadlineRightCustomerManager() {
        return transformRight(deadlineRightCustomerManager);
    }

    public void setDeadlineRightCustomerManager(Map<Integer, Boolean> deadlineRightCustomerManager) {
        this.deadlineRightCustomerManager = transformRight(deadlineRightCustomerManager);
    }

    public Map<Integer, Boolean> getDeadlineRightDeveloper() {
        return transformRight(deadlineRightDeveloper);
    }

    public void setDeadlineRightDeveloper(Map<Integer, Boolean> deadlineRightDeveloper) {
        this.deadlineRightDeveloper = transformRight(deadlineRightDeveloper);
    }

    public Map<Integer, Boolean> getDeadlineRightServiceManager() {
        return transformRight(deadlineRightServiceManager);
    }

    public void setDeadlineRightServiceManager(Map<Integer, Boolean> deadlineRightServiceManager) {
        this.deadlineRightServiceManager = transformRight(deadlineRightServiceManager);
    }

    /* priorityRight */
    public Map<Integer, Boolean> getPriorityRightCustomer() {
        // Priority rights go through transformRightPrio, which gives an 11-key map with one key
        // per list entry.
        return transformRightPrio(priorityRightCustomer);
    }

    public void setPriorityRightCustomer(Map<Integer, Boolean> priorityRightCustomer) {
        this.priorityRightCustomer = transformRightPrio(priorityRightCustomer);
    }

    public Map<Integer, Boolean> getPriorityRightCustomerManager() {
        return transformRightPrio(priorityRightCustomerManager);
    }

    public void setPriorityRightCustomerManager(Map<Integer, Boolean> priorityRightCustomerManager) {
        this.priorityRightCustomerManager = transformRightPrio(priorityRightCustomerManager);
    }

    public Map<Integer, Boolean> getPriorityRightDeveloper() {
        return transformRightPrio(priorityRightDeveloper);
    }

    public void setPriorityRightDeveloper(Map<Integer, Boolean> priorityRightDeveloper) {
        this.priorityRightDeveloper = transformRightPrio(priorityRightDeveloper);
    }

    public Map<Integer, Boolean> getPriorityRightServiceManager() {
        return transformRightPrio(priorityRightServiceManager);
    }

    public void setPriorityRightServiceManager(Map<Integer, Boolean> priorityRightServiceManager) {
        this.priorityRightServiceManager = transformRightPrio(priorityRightServiceManager);
    }

    /**
     * Default right settings
     */

    /* priority */
    public static Map<Integer, Boolean> defaultPriorityRightSettingCustomer() {
        // Entries 0 and 10 are true, so the map has keys -1 and -2 set to true and the other nine
        // keys set to false.
        return transformRightPrio(Arrays.asList(true, false, false, false,
                false, false, false, false,
                false, false, true));
    }

    public static Map<Integer, Boolean> defaultPriorityRightSettingCustomerManager() {
        // A new map is built on each call, so the customer and customer manager defaults never
        // share a list.
        return defaultPriorityRightSettingCustomer();
    }

    public static Map<Integer, Boolean> defaultPriorityRightSettingServiceManager() {
        // The first three entries and the last one are true, which sets keys -1, 0, 10 and -2.
        return transformRightPrio(Arrays.asList(true, true, true, false,
                false, false, false, false,
                false, false, true));
    }

    public static Map<Integer, Boolean> defaultPriorityRightSettingDeveloper() {
        // Only the last entry, key -2, is true.
        return transformRightPrio(Arrays.asList(false, false, false, false,
                false, false, false, false,
                false, false, true));
    }

    /* price */
    public static Map<Integer, Boolean> defaultPriceRightSettingCustomerDeveloper() {
        // Only entry 11 is true, so of the 20 keys only -2 maps to true.
        return transformRight(Arrays.asList(false, false, false, false,
                false, false, false, false,
                false, false, false, true));
    }

    public static Map<Integer, Boolean> defaultPriceRightSettingManagers() {
        // Entries 1 to 3 and 11 are true. Through the shared groups this sets keys 2, 1, 0, 4, 3
        // and -2 to true.
        return transformRight(Arrays.asList(false, true, true, true,
                false, false, false, false,
                false, false, false, true));
    }

    /* deadline */
    public static Map<Integer, Boolean> defaultDeadlineRightSettingCustomerDeveloper() {
        // Entries 0 and 11 are true, which gives keys -1 and -2.
        return transformRight(Arrays.asList(true, false, false, false,
                false, false, false, false,
                false, false, false, true));
    }

    public static Map<Integer, Boolean> defaultDeadlineRightSettingManagers() {
        // Entries 0 to 3 and 11 are true, which gives keys -1, 2, 1, 0, 4, 3 and -2.
        return transformRight(Arrays.asList(true, true, true, true,
                false, false, false, false,
                false, false, false, true));
    }

    /**
     * Functions which convert rights between list form and java.util.Map form
     */

    private static Map<Integer, Boolean> transformRight(List<Boolean> right) {
        // Expands a 12-entry list into a 20-key map where some keys share one entry. Entry 1 feeds
        // keys 2 and 1, entry 2 feeds 0 and 4, entry 4 feeds 10, 13 and 16, entry 5 feeds 20 and
        // 23, and entry 8 feeds 35, 40, 50 and 60. A shorter list throws
        // IndexOutOfBoundsException.
        Map<Integer, Boolean> ret = new HashMap<>();
        ret.put(-1, right.get(0));
        ret.put(2, right.get(1));
        ret.put(1, right.get(1));
        ret.put(0, right.get(2));
        ret.put(4, right.get(2));
        ret.put(3, right.get(3));
        ret.put(10, right.get(4));
        ret.put(13, right.get(4));
        ret.put(16, right.get(4));
        ret.put(20, right.get(5));
        ret.put(23, right.get(5));
        ret.put(25, right.get(6));
        ret.put(30, right.get(7));
        ret.put(35, right.get(8));
        ret.put(40, right.get(8));
        ret.put(50, right.get(8));
        ret.put(60, right.get(8));
        ret.put(201, right.get(9));
        ret.put(202, right.get(10));
        ret.put(-2, right.get(11));
        return ret;
    }

    /**
     * Inverse of the list-to-map overload, reading one key per group, with keys 2, 0, 10, 20 and
     * 35 standing for their groups. The other keys of a group are ignored: a map with 2 true and 1
     * false gives entry 1 true, and a missing key gives a null entry. Converting a list to a map
     * and back returns an equal list. The result is a new ArrayList, so it can be modified in
     * place even when the map came from a fixed-size Arrays.asList default.
     */
    private static List<Boolean> transformRight(Map<Integer, Boolean> right) {
        List<Boolean> ret = new ArrayList<>();
        ret.add(right.get(-1));
        ret.add(right.get(2));
        ret.add(right.get(0));
        ret.add(right.get(3));
        ret.add(right.get(10));
        ret.add(right.get(20));
        ret.add(right.get(25));
        ret.add(right.get(30));
        ret.add(right.get(35));
        ret.add(right.get(201));
        ret.add(right.get(202));
        ret.add(right.get(-2));
        return ret;
    }

    /**
     * Maps an 11-entry list one-to-one onto 11 keys. The order differs from transformRight: key 0
     * is entry 1 here but entry 2 there, and key 10 is entry 2 here but entry 4 there.
     */
    private static Map<Integer, Boolean> transformRightPrio(List<Boolean> right) {
        Map<Integer, Boolean> ret = new HashMap<>();
        ret.put(-1, right.get(0));
        ret.put(0, right.get(1));
        ret.put(10, right.get(2));
        ret.put(3, right.get(3));
        ret.put(20, right.get(4));
        ret.put(25, right.get(5));
        ret.put(30, right.get(6));
        ret.put(35, right.get(7));
        ret.put(201, right.get(8));
        ret.put(202, right.get(9));
        ret.put(-2, right.get(10));
        return ret;
    }

    /**
     * Must list the keys in the same order as the list-to-map overload above; otherwise a round
     * trip would move rights from one key to another.
     */
    private static List<Boolean> transformRightPrio(Map<Integer, Boolean> right) {
        List<Boolean> ret = new ArrayList<>();
        ret.add(right.get(-1));
        ret.add(right.get(0));
        ret.add(right.get(10));
        ret.add(right.get(3));
        ret.add(right.get(20));
        ret.add(right.get(25));
        ret.add(right.get(30));
        ret.add(right.get(35));
        ret.add(right.get(201));
        ret.add(right.get(202));
        ret.add(right.get(-2));
        return ret;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int newId) {
        this.id = newId;
    }

    public int[] getJobmaster() {
        return this.jobmaster;
    }

    public void setJobmaster(int[] ids) {
        this.jobmaster = ids;
    }

    public int[] getJobmastermanager() {
        return this.jobmastermanager;
    }

    public void setJobmastermanager(int[] ids) {
        this.jobmastermanager = ids;
    }

    public int[] getManager() {
        return this.manager;
    }

    public void setManager(int[] ids) {
        this.manager = ids;
    }

    public int[] getDeveloper() {
        return this.developer;
    }

    public void setDeveloper(int[] ids) {
        this.developer = ids;
    }

    public int[] getOthers() {
        return this.others;
    }

    public void setOthers(int[] ids) {
        this.others = ids;
    }

    public void setName(String newName) {
        this.name = newName;
    }

    public String getName() {
        return this.name;
    }

    public void setStatusId(int newStatusid) {
        this.statusId = newStatusid;
    }

    public int getStatusId() {
        return this.statusId;
    }

    public void setAction(String newAction) {
        this.action = newAction;
    }

    public String getAction() {
        return this.action;
    }

    public FormFile getTheFile() {
        return theFile;
    }

    public void setTheFile(FormFile theFile) {
        this.theFile = theFile;
    }

    /**
     * Implements ActionForm.reset.
     * @param mapping the mapping used to select this instance
     * @param request the servlet request we are processing
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Struts calls reset() before filling the form from a request. Only the fields assigned
        // here are reset. Others, such as canBeAssigned, shortLoop, propDevS, the task name and
        // comment rights, and the POP-3 host and login, keep their previous values.
        this.action = "Create";
        this.id = 0;
        this.statusId = 1;
        this.name = null;
        jobmaster = new int[0];
        jobmastermanager = new int[0];
        manager = new int[0];
        developer = new int[0];
        others = new int[0];
        this.theFile = null;
        this.email = null;
        this.type = 0;
        this.deleteLogo = false;
        this.propDev = 1;
        this.propZad = 1;

        this.pop3Active = 0;

        ResourceBundle rb = TaskpoolProperties.getResourceBundle();
        String s = rb.getString("pool.deadline.days");
        // The default 1 is assigned before parsing so that a bad value leaves it in place. "7"
        // gives 7 days, while "seven" throws NumberFormatException, a RuntimeException that is
        // caught here, so days stays 1.
        this.days = 1;
        try {
            this.days = Integer.parseInt(s);
        } catch (RuntimeException re) {
            // keep the default
        }
        this.ownnotif = false;
        this.notifSubject = "<#ACTION> - <#JOBPOOL_NAME>/#<#JOB_SEQ_ID> <#JOB_NAME> /<#PRIORITY>/<#URGENT>";
        this.notifStart = null;
        this.notifStop = null;
        this.notifInterval = 1;
        this.notifType = 2;
        this.poolType = false;
        this.invoiceLoop = false;
        this.autoArchiv = false;

        this.showStatDev = 1;
        this.showStatJbm = 1;

        this.jbmSeeJbm = false;
        this.jbmSeeJbmng = false;
        this.jbmSeePrjmng = false;
        this.jbmSeeDev = false;

        this.jbmngSeeJbm = false;
        this.jbmngSeeJbmng = false;
        this.jbmngSeePrjmng = false;
        this.jbmngSeeDev = false;

        this.prjmngSeeJbm = false;
        this.prjmngSeeJbmng = false;
        this.prjmngSeePrjmng = false;
        this.prjmngSeeDev = false;

        this.devSeeJbm = false;
        this.devSeeJbmng = false;
        this.devSeePrjmng = false;
        this.devSeeDev = false;

        this.maxPriority = 5; // default value for maxPriority (5 priorities can be set)

        // Each list gets six entries: a fixed text at index 0, then "1" to "5". In 1 + i + "" the
        // integer addition happens first, so i = 0 yields "1", not "10".
        czechPriorityLabels = new ArrayList();
        czechPriorityLabels.add("Neuvedeno");
        for (int i = 0; i < 5; i++) {
            czechPriorityLabels.add(1 + i + ""); // for values from "1" to "5" there is defined one label
        }

        englishPriorityLabels = new ArrayList();
        englishPriorityLabels.add("Not specified");
        for (int i = 0; i < 5; i++) {
            englishPriorityLabels.add(1 + i + ""); // for values from "1" to "5" there is defined one label
        }

        germanPriorityLabels = new ArrayList();
        germanPriorityLabels.add("Nicht angegeben");
        for (int i = 0; i < 5; i++) {
            germanPriorityLabels.add(1 + i + ""); // for values from "1" to "5" there is defined one label
        }

        // reset priority, time estimation and deadline right settings...
        listPrioDeadPriceWasRestarted = false;

        // The flag was cleared just above, so restartAllListPrioDeadPrice() will wipe again during
        // the coming population. The map setters used here do not trigger that wipe, so these
        // defaults remain unless an indexed right setter runs.
        setPriorityRightCustomer(defaultPriorityRightSettingCustomer());
        setPriorityRightCustomerManager(defaultPriorityRightSettingCustomerManager());
        setPriorityRightServiceManager(defaultPriorityRightSettingServiceManager());
        setPriorityRightDeveloper(defaultPriorityRightSettingDeveloper());

        this.canRealChangeNotif = "false";

        /* common code for dynamic fields */
        Customer customer = (Customer) request.getSession().getAttribute("customer");
        // The session must hold a Customer under "customer". If that attribute is missing,
        // customer is null and the getId() call below throws NullPointerException.
        HelpdeskFactory hf = HelpdeskFactory.newInstance();
        ComponentBuilder hr = hf.getComponentBuilder();

        // The condition map sent to the component builder uses key 234 with a set holding 0 and
        // the customer's id. The number of fields returned sets the size of every dynamic field
        // list below.
        Map podminky = new HashMap();
        Set custIds = new HashSet();
        custIds.add(0);
        custIds.add(customer.getId());

        podminky.put(234, custIds);
        Collection listFields = hr.getHelpdeskDynamicFieldCollection(podminky);
        int size = listFields.size();
        // each field has one slot per task status plus two extra slots
        int statusAndVisibleSize = HelpdeskUsedDynamicField.statusList.length + 2;

        // Worked example: with 3 fields and a statusList of 4 entries, each field takes 6 slots,
        // so each access list gets 18 entries. The constructor argument only sets the capacity.
        // The lists stay empty until the loops below add entries, and the indexed setters need
        // those entries to exist.
        accessManZadList = new ArrayList(size * statusAndVisibleSize);
        accessRealList = new ArrayList(size * statusAndVisibleSize);
        accessSerManList = new ArrayList(size * statusAndVisibleSize);
        accessZadList = new ArrayList(size * statusAndVisibleSize);
        dynamicFieldIdList = new ArrayList(size);
        dynamicFieldUsedCheckBoxList = new ArrayList(size);
        dynamicFieldSortList = new ArrayList(size);
        usedDynamicFieldIdList = new ArrayList(size);

        //inicializuju vektory pro dynamic fieldy...
        for (int i = 0; i < size; i++) {
            // Each field starts unticked, with id "0", empty sort text and used-field id "-1".
            dynamicFieldUsedCheckBoxList.add("false");
            dynamicFieldIdList.add("0");
            dynamicFieldSortList.add("");
            usedDynamicFieldIdList.add("-1");
        }

        for (int i = 0; i < (size * statusAndVisibleSize); i++) {
            accessManZadList.add("false");
            accessRealList.add("false");
            accessSerManList.add("false");
            accessZadList.add("false");
        }
        /* end of common code for dynamic fields */

        this.cmApproveReal = false;

        this.smApproveReal = "false";
        this.impConfirmAss = "false";
        this.cusConfirmCon = "false";

        /* reset price and deadline right setting... */
        setPriceRightDeveloper(defaultPriceRightSettingCustomerDeveloper());
        setPriceRightCustomer(defaultPriceRightSettingCustomerDeveloper());

        setDeadlineRightDeveloper(defaultDeadlineRightSettingCustomerDeveloper());
        setDeadlineRightCustomer(defaultDeadlineRightSettingCustomerDeveloper());

        setPriceRightCustomerManager(defaultPriceRightSettingManagers());
        setPriceRightServiceManager(defaultPriceRightSettingManagers());

        setDeadlineRightCustomerManager(defaultDeadlineRightSettingManagers());
        setDeadlineRightServiceManager(defaultDeadlineRightSettingManagers());

        // Each list gets one empty string per connector module, so a module that is not ticked
        // reads as "" rather than "on" in validate().
        modules = new ArrayList(TaskpoolLowLevelDomain.getInstance().getConnectorManager().getModules().size());
        modulesNames = new ArrayList(TaskpoolLowLevelDomain.getInstance().getConnectorManager().getModules().size());
        for (int i = 0; i < TaskpoolLowLevelDomain.getInstance().getConnectorManager().getModules().size(); i++) {
            modules.add("");
            modulesNames.add("");
        }
    }

    /**
     * {@inheritDoc}
     */
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        // Struts calls validate() after population, and an empty ActionErrors lets the request go
        // on to the action.
        ActionErrors errors = new ActionErrors();

        // action must be non-null; reset() sets it to "Create". An action ending in SaveNotif
        // skips every check below, including the label fallbacks and the template lookup.
        if (action.endsWith("SaveNotif")) {
            return errors;
        }

        // Only null and "" fail, so a name made of spaces passes.
        if ((this.name == null) || (this.name.length() < 1)) {
            errors.add("name", new ActionError("error.jobpoolname.required"));
        }

        // The missing-manager error is filed under the "dev" key.
        if (this.manager.length <= 0) {
            errors.add("dev", new ActionError("error.jobpooldev.required"));
        }

        if (this.email != null && this.email.length() > 0) {
            // The InternetAddress constructor is used only for its parsing; the object is
            // discarded, and an AddressException marks the text as invalid.
            try {
                new InternetAddress(this.email);
            } catch (AddressException e) {
                errors.add("email", new ActionError("error.email.wrong"));
            }
        }

        // 0 passes; only negative day counts are rejected.
        if ((this.days < 0 ) ) {
            errors.add("days", new ActionError("error.days.wrong"));
        }

        // Only type 4 needs a time window; other types skip these checks.
        if (this.notifType == 4) {
            if ((this.notifStart == null) || (this.notifStart.length() < 1)) {
                errors.add("notifStart", new ActionError("error.notifStart.required"));
            }
            if ((this.notifStop == null) || (this.notifStop.length() < 1)) {
                errors.add("notifStop", new ActionError("error.notifStop.required"));
            }

            // Format checks run only when both times are present, so a missing time produces just
            // the required error. Each bad format gets its own error, and ok stops the comparison
            // when either one failed.
            if ((this.notifStart != null)&&(this.notifStart.length() > 0) &&
                (this.notifStop != null)&&(this.notifStop.length() > 0)) {
                boolean ok = true;
                int[] start = Utils.checkTimeInterval(this.notifStart);
                if (start == null) {
                    errors.add("notifStart", new ActionError("error.notifStart.format"));
                    ok = false;
                } else {
                    // A valid time is rewritten in place through Utils.formatTime, even when other
                    // errors are found.
                    this.notifStart = Utils.formatTime(start[0], start[1]);
                }
                int[] stop = Utils.checkTimeInterval(this.notifStop);
                if (stop == null) {
                    errors.add("notifStop", new ActionError("error.notifStop.format"));
                    ok = false;
                } else {
                    this.notifStop = Utils.formatTime(stop[0], stop[1]);
                }
                if (ok) {
                    // Both times become minutes since midnight. Start 08:30 gives 510 and stop
                    // 17:00 gives 1020, which passes. Start 17:00 with stop 08:30, or two equal
                    // times, produce the notifStartStop error.
                    int st1 = stop[0] * 60 + stop[1];
                    int st2 = start[0] * 60 + start[1];
                    if (st2 >= st1) {
                        errors.add("notifStartStop", new ActionError("error.notifStart.notifStop"));
                    }
                }
            }
        }

        // Blank labels for priorities 1 to 5 fall back to the number. Entry 0 is left alone, and a
        // label made of spaces is not blank under equals("").
        for (int i = 1; i <= 5; i++) {
            if (getCzechPriorityLabel(i).equals("")) {
                // unspecified label are set to standard label (number of corresponding priority)
                setCzechPriorityLabel(i, i + "");
            }
        }

        for (int i = 1; i <= 5; i++) {
            if (getEnglishPriorityLabel(i).equals("")) {
                // unspecified label are set to standard label (number of corresponding priority)
                setEnglishPriorityLabel(i, i + "");
            }
        }

        for (int i = 1; i <= 5; i++) {
            if (getGermanPriorityLabel(i).equals("")) {
                // unspecified label are set to standard label (number of corresponding priority)
                setGermanPriorityLabel(i, i + "");
            }
        }

        for (int i = 0; i < 11; i++) {
        }

        // Walks the dynamic fields by the index the parallel lists share, so the checkbox and id
        // lists must be at least as long as the sort list.
        for (int i = 0; i < dynamicFieldSortList.size(); i++) {
            // Only "on" counts as ticked, which is the value browsers send for a checkbox without
            // a value of its own. reset() leaves "false" for boxes that are not sent.
            boolean check = ((String)dynamicFieldUsedCheckBoxList.get(i)).equals("on");
            // A non-numeric id makes the Integer constructor throw NumberFormatException, which is
            // not caught here and leaves validate().
            int idField = new Integer((String)getDynamicFieldIdList().get(i)).intValue();
            ComponentBuilder builder = HelpdeskFactory.newInstance().getComponentBuilder();
            HelpdeskDynamicField hdf = builder.getHelpdeskDynamicField(idField);

            boolean validate = true;
            // Fields of type 6 or 8 count only when a connector exists for the field's name and
            // that connector's module is ticked. Otherwise their sort value is not checked.
            if ((hdf.getType() == 6) || (hdf.getType() == 8)) {
                ConnectorManager cm = TaskpoolLowLevelDomain.getInstance().getConnectorManager();
                Connector c = cm.getConnectorForDynamicField(hdf.getName());
                if (c != null) {
                    String moduleName = c.getModule().getName();
                    int indexModule = -1;
                    // Finds the module by name in modulesNames, taking the first match, and reads
                    // the checkbox at that index. The module name has to appear in that list for
                    // the lookup to work.
                    for (int j = 0; j < modulesNames.size(); j++) {
                        String name = (String)modulesNames.get(j);
                        if (name.equals(moduleName)) {
                            indexModule = j;
                            break;
                        }
                    }
                    if (!modules.get(indexModule).equals("on")) {
                        validate = false;
                    }
                } else {
                    validate = false;
                }
            }

            // Only ticked, counted fields that are not of type 7 need a sort value.
            if (check && validate && (hdf.getType() != 7)) { // type 7 should be filtered out
                try {
                    // The sort text must parse to a whole number of at least 1 and be unique. "0"
                    // gives badSort, "" or "x" give badSort through the catch, and "2" entered for
                    // two fields gives doubleSort once for each of them.
                    int pom = Integer.parseInt((String)dynamicFieldSortList.get(i));
                    if (pom < 1) {
                        errors.add("sort", new ActionError("dynamicfield.defineInJobpool.error.badSort"));
                    }
                    // kontrolaSort() counts matches over the whole sort list, including unticked
                    // fields. With ["1", "2", "1"] and the third field unticked, the first field
                    // still gets doubleSort.
                    if (kontrolaSort(dynamicFieldSortList, pom) > 1) {
                        errors.add("sort", new ActionError("dynamicfield.defineInJobpool.error.doubleSort"));
                    }
                }
                catch (NumberFormatException e) {
                    errors.add("sort", new ActionError("dynamicfield.defineInJobpool.error.badSort"));
                }
            }
        }

        // Runs only when sync is on and no template id is set; null, "" and "-" all count as
        // unset.
        if ((marktimeSyncState != 0) &&
            ((marktimeTemplateId == null) ||(marktimeTemplateId.equals("")) || (marktimeTemplateId.toLowerCase().equals("-")))) {
            // The session must hold a User under "user". The username is passed through
            // TripleDES.encode and sent with the user's customer code and this pool's id, and the
            // returned id replaces the field.
            User logged = (User)request.getSession().getAttribute("user");
            marktimeTemplateId = TaskpoolLowLevelDomain.getInstance().getMarkTimeService().getMarkTimeTaskIDForPool(
                    TripleDES.encode(logged.getUsername()),
                    TaskpoolLowLevelDomain.getInstance().getCustomers().getCustomer(logged.getCustomerId()).getCode(),
                    (new Integer(this.id)).intValue()
            );
            // A null or empty result is reported as a missing task id and left in the field as
            // returned.
            if ((marktimeTemplateId == null) || (marktimeTemplateId.equals(""))) {
                errors.add("marktime", new ActionError("marktimeConnector.noMarktimeTaskId"));
            } else if (marktimeTemplateId.equals("ERROR")){
                // The ERROR reply is turned back into "", so the field reads as unset and the next
                // validate() tries the lookup again.
                marktimeTemplateId = "";
                errors.add("marktime", new ActionError("marktimeConnector.connectionError"));
            }
        }
        return errors;
    }

    /**
     * Function which sets to false all rights for priority, time estimation and deadline and their set listPrioDeadPriceWasRestarted
     */
    private void restartAllListPrioDeadPrice() {
        // The body runs at most once per reset(). It sets every entry of the priority, time
        // estimate and deadline lists to false in place and then raises the flag, so later indexed
        // setters in the same population only add values. The lists must be non-null and
        // modifiable, which the map setters in reset() provide.
        if (!listPrioDeadPriceWasRestarted) {
            restartOneList(priceRightCustomer);
            restartOneList(priceRightCustomerManager);
            restartOneList(priceRightDeveloper);
            restartOneList(priceRightServiceManager);

            restartOneList(priorityRightCustomer);
            restartOneList(priorityRightCustomerManager);
            restartOneList(priorityRightDeveloper);
            restartOneList(priorityRightServiceManager);

            restartOneList(deadlineRightCustomer);
            restartOneList(deadlineRightCustomerManager);
            restartOneList(deadlineRightDeveloper);
            restartOneList(deadlineRightServiceManager);

            listPrioDeadPriceWasRestarted = true;
        }
    }

    /**
     * Sets all list elements to false
     */
    private static void restartOneList(List<Boolean> list) {
        // Overwrites entries in place and keeps the list's size, so indexes stay valid for the
        // indexed setters.
        for (int i = 0; i < list.size(); i++) {
            list.set(i, false);
        }
    }

    /**
     * Counts the entries of seznam that equal String.valueOf(sort): it finds the last match,
     * counts it and recurses on the part before it. Worked example for ["3", "1", "3"] and 3: the
     * last match is at index 2, giving 1 plus the count in ["3", "1"]. There the last match is at
     * index 0, giving 1 plus the count in an empty list, which is 0, so the total is 2. subList()
     * returns a view, so the caller's list is not changed. Matching is on text, so "01" is not
     * counted as 1 even though Integer.parseInt reads it as 1.
     */
    protected int kontrolaSort(List seznam, int sort) {
        int pocet = 0;
        if (seznam.contains(String.valueOf(sort))) {
            pocet++;
            int lastIndex = seznam.lastIndexOf(String.valueOf(sort));
            seznam = seznam.subList(0, lastIndex);
            pocet+=kontrolaSort(seznam,sort);
        }
        return pocet;
    }

    public int getDays() {
        return days;
    }

    public String getEmail() {
        return email;
    }

    public int getType() {
        return type;
    }

    /**
     * No range check here; a negative value is caught only in validate().
     */
    public void setDays(int days) {
        this.days = days;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isDeleteLogo() {
        return deleteLogo;
    }

    public void setDeleteLogo(boolean deleteLogo) {
        this.deleteLogo = deleteLogo;
    }

    public int getNotifInterval() {
        return notifInterval;
    }

    public String getNotifStart() {
        return notifStart;
    }

    public String getNotifStop() {
        return notifStop;
    }

    public int getNotifType() {
        return notifType;
    }

    public boolean isOwnnotif() {
        return ownnotif;
    }

    public void setNotifInterval(int notifInterval) {
        this.notifInterval = notifInterval;
    }

    public void setNotifStart(String notifStart) {
        this.notifStart = notifStart;
    }

    public void setNotifStop(String notifStop) {
        this.notifStop = notifStop;
    }

    public void setNotifType(int notifType) {
        this.notifType = notifType;
    }

    public void setOwnnotif(boolean ownnotif) {
        this.ownnotif = ownnotif;
    }

    public boolean isPoolType() {
        return poolType;
    }

    public void setPoolType(boolean poolType) {
        this.poolType = poolType;
    }

    public boolean isInvoiceLoop() {
        return invoiceLoop;
    }

    public void setInvoiceLoop(boolean invoiceLoop) {
        this.invoiceLoop = invoiceLoop;
    }

    public boolean isCanBeAssigned() {
        return canBeAssigned;
    }

    public void setCanBeAssigned(boolean canBeAssigned) {
        this.canBeAssigned = canBeAssigned;
    }

    public int getCanBeTaken() {
        return canBeTaken;
    }

    public void setCanBeTaken(int canBeTaken) {
        this.canBeTaken = canBeTaken;
    }

    public int getReturnTo() {
        return returnTo;
    }

    public void setReturnTo(int returnTo) {
        this.returnTo = returnTo;
    }

    public boolean isAutoArchiv() {
        return autoArchiv;
    }

    public void setAutoArchiv(boolean autoArchiv) {
        this.autoArchiv = autoArchiv;
    }

    public int getPropDev() {
        return propDev;
    }

    public void setPropDev(int propDev) {
        this.propDev = propDev;
    }

    public int getPropZad() {
        return propZad;
    }

    public void setPropZad(int propZad) {
        this.propZad = propZad;
    }

    public int getPropDevS() {
        return propDevS;
    }

    public void setPropDevS(int propDevS) {
        this.propDevS = propDevS;
    }

    public boolean isDevCanCreate() {
        return devCanCreate;
    }

    public void setDevCanCreate(boolean devCanCreate) {
        this.devCanCreate = devCanCreate;
    }

    public boolean isSmCanCancel() {
        return smCanCancel;
    }

    public void setSmCanCancel(boolean b) {
        this.smCanCancel = b;
    }

    public boolean isCmCannotCancel() {
        return cmCannotCancel;
    }

    public void setCmCannotCancel(boolean cmCannotCancel) {
        this.cmCannotCancel = cmCannotCancel;
    }

    public boolean isCustCannotCancel() {
        return custCannotCancel;
    }

    public void setCustCannotCancel(boolean custCannotCancel) {
        this.custCannotCancel = custCannotCancel;
    }

    public boolean isShortLoop() {
        return shortLoop;
    }

    public void setShortLoop(boolean b) {
        this.shortLoop = b;
    }

    public boolean isShowStatistics() {
        return showStatistics;
    }

    public void setShowStatistics(boolean b) {
        this.showStatistics = b;
    }

    public void setShowStatJbm(int showStatJbm) {
        this.showStatJbm = showStatJbm;
    }

    public int getShowStatJbm() {
        return showStatJbm;
    }

    public void setShowStatDev(int showStatDev) {
        this.showStatDev = showStatDev;
    }

    public int getShowStatDev() {
        return showStatDev;
    }

    public void setJbmSeeJbm(boolean jbmSeeJbm) {
        this.jbmSeeJbm = jbmSeeJbm;
    }

    public boolean isJbmSeeJbm() {
        return jbmSeeJbm;
    }

    public void setJbmSeeJbmng(boolean jbmSeeJbmng) {
        this.jbmSeeJbmng = jbmSeeJbmng;
    }

    public boolean isJbmSeeJbmng() {
        return jbmSeeJbmng;
    }

    public void setJbmSeePrjmng(boolean jbmSeePrjmng) {
        this.jbmSeePrjmng = jbmSeePrjmng;
    }

    public boolean isJbmSeePrjmng() {
        return jbmSeePrjmng;
    }

    public void setJbmSeeDev(boolean jbmSeeDev) {
        this.jbmSeeDev = jbmSeeDev;
    }

    public boolean isJbmSeeDev() {
        return jbmSeeDev;
    }

    public void setJbmngSeeJbm(boolean jbmngSeeJbm) {
        this.jbmngSeeJbm = jbmngSeeJbm;
    }

    public boolean isJbmngSeeJbm() {
        return jbmngSeeJbm;
    }

    public void setJbmngSeeJbmng(boolean jbmngSeeJbmng) {
        this.jbmngSeeJbmng = jbmngSeeJbmng;
    }

    public boolean isJbmngSeeJbmng() {
        return jbmngSeeJbmng;
    }

    public void setJbmngSeePrjmng(boolean jbmngSeePrjmng) {
        this.jbmngSeePrjmng = jbmngSeePrjmng;
    }

    public boolean isJbmngSeePrjmng() {
        return jbmngSeePrjmng;
    }

    public void setJbmngSeeDev(boolean jbmngSeeDev) {
        this.jbmngSeeDev = jbmngSeeDev;
    }

    public boolean isJbmngSeeDev() {
        return jbmngSeeDev;
    }

    public void setPrjmngSeeJbm(boolean prjmngSeeJbm) {
        this.prjmngSeeJbm = prjmngSeeJbm;
    }

    public boolean isPrjmngSeeJbm() {
        return prjmngSeeJbm;
    }

    public void setPrjmngSeeJbmng(boolean prjmngSeeJbmng) {
        this.prjmngSeeJbmng = prjmngSeeJbmng;
    }

    public boolean isPrjmngSeeJbmng() {
        return prjmngSeeJbmng;
    }

    public void setPrjmngSeePrjmng(boolean prjmngSeePrjmng) {
        this.prjmngSeePrjmng = prjmngSeePrjmng;
    }

    public boolean isPrjmngSeePrjmng() {
        return prjmngSeePrjmng;
    }

    public void setPrjmngSeeDev(boolean prjmngSeeDev) {
        this.prjmngSeeDev = prjmngSeeDev;
    }

    public boolean isPrjmngSeeDev() {
        return prjmngSeeDev;
    }

    public void setDevSeeJbm(boolean devSeeJbm) {
        this.devSeeJbm = devSeeJbm;
    }

    public boolean isDevSeeJbm() {
        return devSeeJbm;
    }

    public void setDevSeeJbmng(boolean devSeeJbmng) {
        this.devSeeJbmng = devSeeJbmng;
    }

    public boolean isDevSeeJbmng() {
        return devSeeJbmng;
    }

    public void setDevSeePrjmng(boolean devSeePrjmng) {
        this.devSeePrjmng = devSeePrjmng;
    }

    public boolean isDevSeePrjmng() {
        return devSeePrjmng;
    }

    public void setDevSeeDev(boolean devSeeDev) {
        this.devSeeDev = devSeeDev;
    }

    public boolean isDevSeeDev() {
        return devSeeDev;
    }

    /**
     * Replacing a list through these setters also replaces the list the indexed accessors below
     * work on. A new list needs as many entries as the page will address.
     */
    public void setAccessManZadList(List accessManZadList) {
        this.accessManZadList = accessManZadList;
    }

    public void setAccessRealList(List accessRealList) {
        this.accessRealList = accessRealList;
    }

    public void setAccessSerManList(List accessSerManList) {
        this.accessSerManList = accessSerManList;
    }

    public void setAccessZadList(List accessZadList) {
        this.accessZadList = accessZadList;
    }

    public void setDynamicFieldIdList(List dynamicFieldIdList) {
        this.dynamicFieldIdList = dynamicFieldIdList;
    }

    public void setDynamicFieldUsedCheckBoxList(List dynamicFieldUsedCheckBoxList) {
        this.dynamicFieldUsedCheckBoxList = dynamicFieldUsedCheckBoxList;
    }

    public void setDynamicFieldSortList(List dynamicFieldSortList) {
        this.dynamicFieldSortList = dynamicFieldSortList;
    }

    public void setUsedDynamicFieldIdList(List usedDynamicFieldIdList) {
        this.usedDynamicFieldIdList = usedDynamicFieldIdList;
    }

    public List getAccessZadList() {
        return accessZadList;
    }

    public List getAccessSerManList() {
        return accessSerManList;
    }

    public List getAccessRealList() {
        return accessRealList;
    }

    public List getAccessManZadList() {
        return accessManZadList;
    }

    public List getDynamicFieldIdList() {
        return dynamicFieldIdList;
    }

    public List getDynamicFieldUsedCheckBoxList() {
        return dynamicFieldUsedCheckBoxList;
    }

    public List getDynamicFieldSortList() {
        return dynamicFieldSortList;
    }

    public List getUsedDynamicFieldIdList() {
        return usedDynamicFieldIdList;
    }

    /**
     * Indexed access into the flat access list. Reading goes through toString(), and writing
     * replaces an entry that must already exist.
     */
    public String getAccessZad(int index) {
        return accessZadList.get(index).toString();
    }

    public void setAccessZad(int index, String element) {
        accessZadList.set(index, element);
    }

    public String getAccessSerMan(int index) {
        return accessSerManList.get(index).toString();
    }

    public void setAccessSerMan(int index, String element) {
        accessSerManList.set(index, element);
    }

    public String getAccessReal(int index) {
        return accessRealList.get(index).toString();
    }

    public void setAccessReal(int index, String element) {
        accessRealList.set(index, element);
    }

    public String getAccessManZad(int index) {
        return accessManZadList.get(index).toString();
    }

    public void setAccessManZad(int index, String element) {
        accessManZadList.set(index, element);
    }

    /**
     * Field ids are kept as text and parsed with Integer in validate().
     */
    public String getDynamicFieldId(int index) {
        return dynamicFieldIdList.get(index).toString();
    }

    public void setDynamicFieldId(int index, String element) {
        dynamicFieldIdList.set(index, element);
    }

    /**
     * Holds "false" after reset() and "on" when the page ticks the field; validate() compares
     * against "on".
     */
    public String getDynamicFieldUsedCheckBox(int index) {
        return dynamicFieldUsedCheckBoxList.get(index).toString();
    }

    public void setDynamicFieldUsedCheckBox(int index, String element) {
        dynamicFieldUsedCheckBoxList.set(index, element);
    }

    /**
     * Sort text as typed. validate() parses it and checks it for duplicates as text.
     */
    public String getDynamicFieldSort(int index) {
        return dynamicFieldSortList.get(index).toString();
    }

    public void setDynamicFieldSort(int index, String element) {
        dynamicFieldSortList.set(index, element);
    }

    public String getUsedDynamicFieldId(int index) {
        return usedDynamicFieldIdList.get(index).toString();
    }

    public void setUsedDynamicFieldId(int index, String element) {
        usedDynamicFieldIdList.set(index, element);
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Module checkbox value by index. validate() reads it at the index where modulesNames holds
     * the connector's module name.
     */
    public String getModule(int index) {
        return modules.get(index).toString();
    }

    public void setModule(int index, String element) {
        modules.set(index, element);
    }

    public void setModulesList(List modules) {
        this.modules = modules;
    }

    public List getModulesList() {
        return modules;
    }

    public List getModulesNames() {
        return modulesNames;
    }

    public void setModulesNames(List modulesNames) {
        this.modulesNames = modulesNames;
    }

    /**
     * Module name by index, matched with equals() against the connector's module name in
     * validate().
     */
    public String getModuleName(int index) {
        return modulesNames.get(index).toString();
    }

    public void setModuleName(int index, String element) {
        modulesNames.set(index, element);
    }

    public int getMarktimeSyncState() {
        return marktimeSyncState;
    }

    public void setMarktimeSyncState(int marktimeSyncState) {
        this.marktimeSyncState = marktimeSyncState;
    }

    /**
     * validate() may overwrite this value with the result of the time service lookup, or with ""
     * after an ERROR reply.
     */
    public String getMarktimeTemplateId() {
        return marktimeTemplateId;
    }

    public void setMarktimeTemplateId(String marktimeTemplateId) {
        this.marktimeTemplateId = marktimeTemplateId;
    }

    public String getFirstItemOfListTasks() {
        return (firstItemOfListTasks != null) ? firstItemOfListTasks : "comment";
    }

    public void setFirstItemOfListTasks(String firstItemOfListTasks) {
        this.firstItemOfListTasks = firstItemOfListTasks;
    }

    public String getNotifSubject() {
        return notifSubject;
    }

    public void setNotifSubject(String notifSubject) {
        this.notifSubject = notifSubject;
    }

    public boolean isDeveloperCanAssignOwner() {
        return developerCanAssignOwner;
    }

    public void setDeveloperCanAssignOwner(boolean developerCanAssignOwner) {
        this.developerCanAssignOwner = developerCanAssignOwner;
    }

    public boolean isCanChangeTaskNameD() {
        return canChangeTaskNameD;
    }

    public void setCanChangeTaskNameD(boolean canChangeTaskNameD) {
        this.canChangeTaskNameD = canChangeTaskNameD;
    }

    public boolean isCanChangeTaskNameC() {
        return canChangeTaskNameC;
    }

    public void setCanChangeTaskNameC(boolean canChangeTaskNameC) {
        this.canChangeTaskNameC = canChangeTaskNameC;
    }

    public boolean isCanChangeTaskNameCM() {
        return canChangeTaskNameCM;
    }

    public void setCanChangeTaskNameCM(boolean canChangeTaskNameCM) {
        this.canChangeTaskNameCM = canChangeTaskNameCM;
    }

    public boolean isCanChangeTaskNameSM() {
        return canChangeTaskNameSM;
    }

    public void setCanChangeTaskNameSM(boolean canChangeTaskNameSM) {
        this.canChangeTaskNameSM = canChangeTaskNameSM;
    }

    public boolean isCanChangeTaskDescriptionD() {
        return canChangeTaskDescriptionD;
    }

    public void setCanChangeTaskDescriptionD(boolean canChangeTaskDescriptionD) {
        this.canChangeTaskDescriptionD = canChangeTaskDescriptionD;
    }

    public boolean isCanChangeTaskDescriptionC() {
        return canChangeTaskDescriptionC;
    }

    public void setCanChangeTaskDescriptionC(boolean canChangeTaskDescriptionC) {
        this.canChangeTaskDescriptionC = canChangeTaskDescriptionC;
    }

    public boolean isCanChangeTaskDescriptionCM() {
        return canChangeTaskDescriptionCM;
    }

    public void setCanChangeTaskDescriptionCM(boolean canChangeTaskDescriptionCM) {
        this.canChangeTaskDescriptionCM = canChangeTaskDescriptionCM;
    }

    public boolean isCanChangeTaskDescriptionSM() {
        return canChangeTaskDescriptionSM;
    }

    public void setCanChangeTaskDescriptionSM(boolean canChangeTaskDescriptionSM) {
        this.canChangeTaskDescriptionSM = canChangeTaskDescriptionSM;
    }

    /**
     * Reads the four role flags from keys 2, 16, 4 and 8, which go to the C, CM, SM and D fields.
     * The map must hold all four keys, because a missing key yields null and booleanValue() then
     * throws NullPointerException.
     */
    public void setCanChangeTaskDescription(Map<Integer, Boolean> map) {
		this.canChangeTaskDescriptionC  = map.get(2 ).booleanValue();
		this.canChangeTaskDescriptionCM = map.get(16). booleanValue();
		this.canChangeTaskDescriptionSM = map.get(4 ). booleanValue();
		this.canChangeTaskDescriptionD  = map.get(8 ). booleanValue();
    }

    /**
     * Builds a new map on each call with the same four keys, so the map setter can take it back
     * unchanged.
     */
    public Map<Integer, Boolean> getCanChangeTaskDescription() {
        Map<Integer, Boolean> map =  new HashMap<Integer, Boolean>();
        map.put(2,  this.canChangeTaskDescriptionC);
        map.put(16, this.canChangeTaskDescriptionCM);
        map.put(4,this.canChangeTaskDescriptionSM);
        map.put(8,this.canChangeTaskDescriptionD);
        return map;
    }

    /**
     * Same key layout as the description map: 2 for C, 16 for CM, 4 for SM and 8 for D, with all
     * four keys required.
     */
    public void setCanChangeTaskName(Map<Integer, Boolean> map) {
        this.canChangeTaskNameC = map.get(2 ).booleanValue();
        this.canChangeTaskNameCM = map.get(16). booleanValue();
        this.canChangeTaskNameSM = map.get(4 ). booleanValue();
        this.canChangeTaskNameD = map.get(8 ). booleanValue();
    }

    public Map<Integer, Boolean> getCanChangeTaskName() {
        Map<Integer, Boolean> map =  new HashMap<Integer, Boolean>();
        map.put(2,  this.canChangeTaskNameC);
        map.put(16, this.canChangeTaskNameCM);
        map.put(4,this.canChangeTaskNameSM);
        map.put(8,this.canChangeTaskNameD);
        return map;
    }

    public String getFormatPriorityOverview() {
        return (formatPriorityOverview != null) ? formatPriorityOverview : "number";
    }

    public void setFormatPriorityOverview(String formatPriorityOverview) {
        this.formatPriorityOverview = formatPriorityOverview;
    }

    public String getFormatPriorityDetail() {
        return (formatPriorityDetail != null) ? formatPriorityDetail : "number";
    }

    public void setFormatPriorityDetail(String formatPriorityDetail) {
        this.formatPriorityDetail = formatPriorityDetail;
    }

    public boolean isCmApproveReal() {
        return cmApproveReal;
    }

    public void setCmApproveReal(boolean cmApproveReal) {
        this.cmApproveReal = cmApproveReal;
    }

    public boolean isCanHiddenCommentD() {
        return canHiddenCommentD;
    }

    public void setCanHiddenCommentD(boolean canHiddenCommentD) {
        this.canHiddenCommentD = canHiddenCommentD;
    }

    public boolean isCanHiddenCommentC() {
        return canHiddenCommentC;
    }

    public void setCanHiddenCommentC(boolean canHiddenCommentC) {
        this.canHiddenCommentC = canHiddenCommentC;
    }

    public boolean isCanHiddenCommentCM() {
        return canHiddenCommentCM;
    }

    public void setCanHiddenCommentCM(boolean canHiddenCommentCM) {
        this.canHiddenCommentCM = canHiddenCommentCM;
    }

    public boolean isCanHiddenCommentSM() {
        return canHiddenCommentSM;
    }

    public void setCanHiddenCommentSM(boolean canHiddenCommentSM) {
        this.canHiddenCommentSM = canHiddenCommentSM;
    }

    /**
     * Hidden comment flags as a map, using the same role keys as the other flag maps.
     */
    public Map<Integer, Boolean> getCanHiddenComment() {
        Map<Integer, Boolean> map =  new HashMap<Integer, Boolean>();
        map.put(2, this.canHiddenCommentC);
        map.put(16, this.canHiddenCommentCM);
        map.put(4, this.canHiddenCommentSM);
        map.put(8, this.canHiddenCommentD);
        return map;
    }

    /**
     * All four keys must be present, since each value is unboxed.
     */
    public void setCanHiddenComment(Map<Integer, Boolean> map) {
        this.canHiddenCommentC = map.get(2).booleanValue();
        this.canHiddenCommentCM = map.get(16).booleanValue();
        this.canHiddenCommentSM = map.get(4).booleanValue();
        this.canHiddenCommentD = map.get(8).booleanValue();
    }

    public boolean isCanPlainCommentD() {
        return canPlainCommentD;
    }

    public void setCanPlainCommentD(boolean canPlainCommentD) {
        this.canPlainCommentD = canPlainCommentD;
    }

    public boolean isCanPlainCommentC() {
        return canPlainCommentC;
    }

    public void setCanPlainCommentC(boolean canPlainCommentC) {
        this.canPlainCommentC = canPlainCommentC;
    }

    public boolean isCanPlainCommentCM() {
        return canPlainCommentCM;
    }

    public void setCanPlainCommentCM(boolean canPlainCommentCM) {
        this.canPlainCommentCM = canPlainCommentCM;
    }

    public boolean isCanPlainCommentSM() {
        return canPlainCommentSM;
    }

    public void setCanPlainCommentSM(boolean canPlainCommentSM) {
        this.canPlainCommentSM = canPlainCommentSM;
    }

    /**
     * Same four-key rule as the hidden comment setter.
     */
    public void setCanPlainComment(Map<Integer, Boolean> map) {
        this.canPlainCommentC  = map.get(2 ).booleanValue();
        this.canPlainCommentCM = map.get(16).booleanValue();
        this.canPlainCommentSM = map.get(4 ).booleanValue();
        this.canPlainCommentD  = map.get(8 ).booleanValue();
    }

    public Map<Integer, Boolean> getCanPlainComment() {
        Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
        map.put(2 , this.canPlainCommentC );
        map.put(16, this.canPlainCommentCM);
        map.put(4 , this.canPlainCommentSM);
        map.put(8 , this.canPlainCommentD );
        return map;
    }

    public Integer getDefaultCommentD() {
        return defaultCommentD;
    }

    public void setDefaultCommentD(Integer defaultCommentD) {
        // The switch unboxes the Integer, so a null argument throws NullPointerException before
        // anything is stored. -3 turns on canHiddenCommentD and any other value turns on
        // canPlainCommentD. The other flag is left as it was, so setting a default never takes a
        // right away.
        switch (defaultCommentD) {
            case -3:                                       // skryte
                this.canHiddenCommentD = true;
                break;
            default:
                this.canPlainCommentD = true;
        }
        this.defaultCommentD = defaultCommentD;
    }

    public Integer getDefaultCommentC() {
        return defaultCommentC;
    }

    public void setDefaultCommentC(Integer defaultCommentC) {
        // Same rule for the C fields: -3 sets canHiddenCommentC, and any other value, such as 1,
        // sets canPlainCommentC.
        switch (defaultCommentC) {
            case -3:                                       // skryte
                this.canHiddenCommentC = true;
                break;
            default:
                this.canPlainCommentC = true;
        }
        this.defaultCommentC = defaultCommentC;
    }

    public Integer getDefaultCommentCM() {
        return defaultCommentCM;
    }

    public void setDefaultCommentCM(Integer defaultCommentCM) {
        // Same rule for the CM fields, with the flag set before the default is stored.
        switch (defaultCommentCM) {
            case -3:                                       // skryte
                this.canHiddenCommentCM = true;
                break;
            default:
                this.canPlainCommentCM = true;
        }
        this.defaultCommentCM = defaultCommentCM;
    }

    public Integer getDefaultCommentSM() {
        return defaultCommentSM;
    }

    public void setDefaultCommentSM(Integer defaultCommentSM) {
        // Same rule for the SM fields.
        switch (defaultCommentSM) {
            case -3:                                       // skryte
                this.canHiddenCommentSM = true;
                break;
            default:
                this.canPlainCommentSM = true;
        }
        this.defaultCommentSM = defaultCommentSM;
    }

    /**
     * Assigns the four defaults straight from the map without going through the per-role setters,
     * so no comment right is turned on here. A missing key stores null.
     */
    public void setDefaultComment(Map<Integer, Integer> map) {
        this.defaultCommentC    = map.get(2 );
        this.defaultCommentCM   = map.get(16);
        this.defaultCommentSM   = map.get(4 );
        this.defaultCommentD    = map.get(8 );
    }

    /**
     * Values may be null when a default was never set.
     */
    public Map<Integer, Integer> getDefaultComment() {
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        map.put(2 , this.defaultCommentC   );
        map.put(16, this.defaultCommentCM );
        map.put(4 , this.defaultCommentSM );
        map.put(8 , this.defaultCommentD   );
        return map;
    }
    /* POP-3 */
    public Integer getPop3ActiveAsInt() {
        // Returns the same Integer as getPop3Active(), under a second property name.
        return getPop3Active();
    }

    public Integer getPop3Active() {
        return pop3Active;
    }
    public void setPop3Active(Integer pop3Active) {
        this.pop3Active = pop3Active;
    }

    public String getPop3Host() {
        return pop3Host;
    }

    public void setPop3Host(String pop3Host) {
        this.pop3Host = pop3Host;
    }

    public String getPop3Login() {
        return pop3Login;
    }

    public void setPop3Login(String pop3Login) {
        this.pop3Login = pop3Login;
    }

    public String getPop3Password() {
        return pop3Password;
    }

    public void setPop3Password(String pop3Password) {
        this.pop3Password = pop3Password;
    }

    public String getPop3LastTimeException() {
        return pop3LastTimeException;
    }

    public void setPop3LastTimeException(String pop3LastTimeException) {
        this.pop3LastTimeException = pop3LastTimeException;
    }

    /* end POP-3 */

    public boolean isCanCreateAutotaskD() {
        return canCreateAutotaskD;
    }

    public void setCanCreateAutotaskD(boolean canCreateAutotaskD) {
        this.canCreateAutotaskD = canCreateAutotaskD;
    }

    public boolean isCanCreateAutotaskC() {
        return canCreateAutotaskC;
    }

    public void setCanCreateAutotaskC(boolean canCreateAutotaskC) {
        this.canCreateAutotaskC = canCreateAutotaskC;
    }

    public boolean isCanCreateAutotaskCM() {
        return canCreateAutotaskCM;
    }

    public void setCanCreateAutotaskCM(boolean canCreateAutotaskCM) {
        this.canCreateAutotaskCM = canCreateAutotaskCM;
    }

    public boolean isCanCreateAutotaskSM() {
        return canCreateAutotaskSM;
    }

    public void setCanCreateAutotaskSM(boolean canCreateAutotaskSM) {
        this.canCreateAutotaskSM = canCreateAutotaskSM;
    }

    /**
     * Autotask flags as a map with the shared role keys 2, 16, 4 and 8.
     */
    public Map<Integer, Boolean> getCanCreateAutotask() {
        Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
        map.put(2, this.canCreateAutotaskC);
        map.put(16, this.canCreateAutotaskCM);
        map.put(4, this.canCreateAutotaskSM);
        map.put(8, this.canCreateAutotaskD);
        return map;
    }

    /**
     * Requires all four keys, since each value is unboxed.
     */
    public void setCanCreateAutotask(Map<Integer, Boolean> map) {
        this.canCreateAutotaskC = map.get(2).booleanValue();
        this.canCreateAutotaskCM = map.get(16).booleanValue();
        this.canCreateAutotaskSM = map.get(4).booleanValue();
        this.canCreateAutotaskD = map.get(8).booleanValue();
    }
}
