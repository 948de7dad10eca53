/*
 * Holds one job pool's settings and task counters as a serializable bean that other code fills and
 * reads through its getters and setters. Most members are plain fields with accessors. The
 * per-role rights maps for price, deadline and priority are different: the load and save methods
 * move them between the bean and the Jobpools service, reached through the TaskpoolLowLevelDomain
 * singleton and keyed by this pool's id. Because of that key, setId must run before any load, save
 * or setLoadRight call. getObjectImpl converts the bean once through Converter and keeps the
 * result, and several lookups read Boolean maps by a role id or by the role field.
 */
package cz.zenvovan.jobpool.beans;

import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import de.belvotia.script.ObjectImpl;
import de.belvotia.util.Converter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements Serializable, and no field here is marked transient, so serialization writes all
 * instance fields: the counters, the role lists, the rights maps and the cached objectImpl.
 */
public class Jobpool implements Serializable {
    /* notifikace pro helpdesk */
    public static final int HD_NOTIF_MASK_OTHER = 1;
    public static final int HD_NOTIF_MASK_CREATED = 2;
    public static final int HD_NOTIF_MASK_FINISH = 4;
    
    /**
     * Union of all three flags, 1 | 2 | 4 = 7, meaning every helpdesk notification kind. AND-ing a
     * value with it keeps only these bits; for example 13 & 7 = 5, which is OTHER plus FINISH.
     */
    public static final int HD_NOTIF_MASK_SUMA = HD_NOTIF_MASK_OTHER | HD_NOTIF_MASK_CREATED | HD_NOTIF_MASK_FINISH;
    
    /**
     * Default mail subject template, and the starting value of notifSubject. The <#NAME> tokens
     * are placeholders, and nothing in this class substitutes them, so the text is kept literally
     * here.
     */
    public static final String DEFAULT_NOTIF_SUBJECT = "<#ACTION> - <#JOBPOOL_NAME>/#<#JOB_SEQ_ID> <#JOB_NAME> /<#PRIORITY>/<#URGENT>";
    /**
     * Default priority format name. Nothing in this class copies it into formatPriorityOverview or
     * formatPriorityDetail, so both of those start as null.
     */
    public static final String DEFAULT_FORMAT_PRIORITY = "number";
    
	/**
	 * Fixed serialization version. Because it is set explicitly, adding or removing fields does
	 * not change it, and streams written before such a change are still matched against this class
	 * unless the value is raised.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Key passed to every load and save call on the rights maps. It is 0 until setId runs, so a
	 * load before that reads the settings for pool 0.
	 */
	private int id;
    private int customerId;
    private String name;
    private String category;
    /**
     * The constructor sets this to 1. statusStr is set separately and is not derived from this id
     * anywhere in the class.
     */
    private int statusid;
    private String date;
    private String statusStr;
    private int countUsers;
    /**
     * Stored as a boolean, so the two pool types in the trailing note can only be told apart as
     * false and true.
     */
    private boolean poolType; // typ 0 -klasicky, 1-vice motivovany - helpdesk
    private boolean invoiceLoop;
    private boolean canBeAssigned;
    /**
     * An int, unlike the boolean canBeAssigned, so it can hold more than two states. The setter
     * stores any value without checking it.
     */
    private int canBeTaken;
    private boolean autoArchiv;
    private boolean showStatistics;
    private int marktimeSyncState;
    private String marktimeTemplateId;
    private String firstItemOfListTasks;
    private String formatPriorityOverview;
    private String formatPriorityDetail;
    
    /**
     * Task counters kept in four families: plain, Over, Own and OverOwn. All start at 0 and are
     * only set from outside. Accessor names differ from the field names: the Finished accessors
     * read and write the released* fields, and getDisabled/setDisabled use inactived.
     */
    int notTaken = 0;
    int taken = 0;
    int released = 0;
    int approved = 0;
    int confirmed = 0;
    int inactived = 0;
    int archived = 0;
    int invoiced = 0;
    /**
     * Over family. getFinishedOver reads releasedOver and getDisabledOver reads inactivedOver,
     * following the same naming split as the plain family.
     */
    int notTakenOver = 0;
    int takenOver = 0;
    int releasedOver = 0;
    int approvedOver = 0;
    int confirmedOver = 0;
    int inactivedOver = 0;
    int archivedOver = 0;
    int invoicedOver = 0;
    /**
     * Own family. Its disabled counter is the field disabledOwn, reached through getDisabledOwn
     * and setDisabledOwn, not a field named after inactived.
     */
    int notTakenOwn = 0;
    int takenOwn = 0;
    int releasedOwn = 0;
    int approvedOwn = 0;
    int confirmedOwn = 0;
    int archivedOwn = 0;
    int disabledOwn = 0;
    int invoicedOwn = 0;
    int notTakenOverOwn = 0;
    int takenOverOwn = 0;
    int releasedOverOwn = 0;
    int approvedOverOwn = 0;
    int confirmedOverOwn = 0;
    int archivedOverOwn = 0;
    int invoicedOverOwn = 0;
    /**
     * Kept apart from total. Nothing in this class recomputes either total from its counters, so
     * callers must set both totals consistently with the counters they store.
     */
    int totalOwn = 0;
    
    /**
     * Raw ArrayLists of role members, null until a setter stores one. The getters return the
     * stored reference itself, so a caller that changes the returned list changes this bean's
     * list.
     */
    ArrayList developers = null;
    ArrayList managers = null;
    ArrayList jobmasters = null;
    ArrayList jobmastermanagers = null;
    
    /**
     * Raw List of jobs, null until setJobs runs. getJobs hands back the same reference that was
     * stored.
     */
    private List jobs;
    
    int total = 0;
    /**
     * The logo value and a separate removal flag. setDeleteLogo does not clear logo here; both are
     * only stored for other code to act on.
     */
    String logo;
    boolean deleteLogo = false;
    
    /**
     * Null until setEmail runs, unlike name, which the constructor sets to an empty string.
     */
    private String email = null;
    
    /**
     * Starts as DEFAULT_NOTIF_SUBJECT, so a pool that is never given a subject still returns the
     * template. setNotifSubject accepts any value, null included.
     */
    private String notifSubject = DEFAULT_NOTIF_SUBJECT;

    private int type = 0; /* 0 - stejne jako vkladaji, 1 - prvni vlozi, druhe komentuji */

    /**
     * Plain int, 0 by default, with no range check in the setter.
     */
    private int days = 0;
    
    /**
     * The current user's role id for this pool, 0 until set. isCanChangeTaskDescription and
     * isCanChangeTaskName use it as the map key, so set it before calling them.
     */
    private int role;
    private boolean ownnotif = false;
    /**
     * notifType defaults to 2 and notifInterval to 0. Neither setter checks the range.
     */
    private int notifType = 2;
    private int notifInterval;
    private String notifStart; /* textova reprezentace */
    private String notifStop; /* textova reprezentace */
    /**
     * Stored exactly as given. The codes listed in the note below are not validated by
     * setReturnTo.
     */
    int returnTo; // vraceni ukolu zpet
    //    -1 zustane originalni, 0 = kazdemu, 1 - vzdy posledni vkladajici uzivatel;
    //prop sl - dle toho, jestli jsou ukoly MAJOR, vraci to tymu do jeho prop., kdo ukol vytvoril, J. - JobMaster, 
    // D - Developer (vraci se tomu, kdo ukol vytvoril), DS - developer, pokud byl ulohu vytvorena JB, ulo.
    private int propZad;
    /**
     * The prop* settings are plain ints. The codes in the note above the fields are not checked
     * when they are set.
     */
    private int propDev;
    private int propDevS;
    private boolean devCanCreate;
    private boolean smCanCancel; // pokud sm zrusi job, prejde do zaverecneho archivu
    private boolean cmCannotCancel; // customer manager nemuze rusit job
    private boolean custCannotCancel; // customer nemuze rusit job
    private boolean shortLoop; // pokud hlavicky nejsou spravovane
    /**
     * getHelpdeskActiveS exposes this flag as the string "1" or "0".
     */
    private boolean helpdeskActive;

    /* notifikace pro helpdesk */
    private int hdNotifSetting;

    /**
     * Defaults to 1. It is an int rather than a boolean, and setShowStatDev stores any value
     * without checking it.
     */
    private int showStatDev = 1; // zobrazovaní informací v kolečku o úkolech developerů okolo jobmastera
    
    private int showStatJbm = 1; // zobrazovaní informací v kolečku o jobmasterech okolo jobmastera
    
    /**
     * All sixteen visibility flags, four viewer groups each with four targets, default to true. A
     * new bean therefore lets every group see every other group until a setter turns a flag off.
     */
    private boolean jbmSeeJbm = true; // může job master vidět job mastera
    private boolean jbmSeeJbmng = true; // může job master vidět job mastering
    private boolean jbmSeePrjmng = true; // může job master vidět customer manager
    private boolean jbmSeeDev = true; // může job master vidět developery
    
    private boolean jbmngSeeJbm = true; // může job managing vidět job mastera
    private boolean jbmngSeeJbmng = true; // může job managing vidět job mastering
    private boolean jbmngSeePrjmng = true; // může job managing vidět customer manager
    private boolean jbmngSeeDev = true; // může job managing vidět developery
    
    private boolean prjmngSeeJbm = true; // může customer manager vidět job mastera
    private boolean prjmngSeeJbmng = true; // může customer manager vidět job mastering
    private boolean prjmngSeePrjmng = true; // může customer manager vidět customer manager
    private boolean prjmngSeeDev = true; // může customer manager vidět developery
    
    private boolean devSeeJbm = true; // může developer vidět job mastera
    private boolean devSeeJbmng = true; // může developer vidět job mastering
    private boolean devSeePrjmng = true; // může developer vidět customer manager
    private boolean devSeeDev = true; // může developer vidět developery

    /**
     * Defaults to false, like every boolean field that has no initializer.
     */
    private boolean developerCanAssignOwner; // zda může vývojář měnit vlastníka úkolu
    
    /**
     * 0 until set. The three priority label lists are neither sized nor checked against this value
     * here.
     */
    private int maxPriority;
    /** seznam s popisky prirozenosti (priority) */
    private List czechPriorityLabels;
    /** seznam s popisky prirozenosti (priority) */
    private List englishPriorityLabels;
    /** seznam s popisky prirozenosti (priority) */
    private List germanPriorityLabels;

    /* may change real, who
     * possible values:
     * MILESTONE - may change real defined by milestones,
     * DEVELOPERS - may change real defined by developers
     */
    private String canRealChangeNotif;
    /**
     * smApproveReal and cmApproveReal both start false and change only through their setters.
     */
    private boolean smApproveReal = false;
    private boolean cmApproveReal = false;

    /* know who to notify if assignedTimeDate was changed (values see UsersLowLevelEJB) */
    private String impConfirmAss;
    /* know who to notify if convensionTimeDate was changed (values see UsersLowLevelEJB) */
    private String cusConfirmCon;
    
    /**
     * Price rights as four Integer-to-Boolean maps, null until loaded or set. loadPriceSettings
     * replaces all four maps, and savePriceSettings writes them back under the role ids 2, 16, 8
     * and 4 in that order.
     */
    private Map<Integer,Boolean> priceRightCustomer;
    private Map<Integer,Boolean> priceRightCustomerManager;
    private Map<Integer,Boolean> priceRightDeveloper;
    private Map<Integer,Boolean> priceRightServiceManager;
    
    /**
     * Deadline rights follow the same pattern as the price maps. loadDeadlineSettings replaces
     * them and saveDeadlineSettings stores them, each under the same four role ids.
     */
    private Map<Integer,Boolean> deadlineRightCustomer;
    private Map<Integer,Boolean> deadlineRightCustomerManager;
    private Map<Integer,Boolean> deadlineRightDeveloper;
    private Map<Integer,Boolean> deadlineRightServiceManager;

    /**
     * Priority rights follow the same pattern, handled by loadPrioritySettings and
     * savePrioritySettings. setLoadRight loads these last, after the deadline and price maps.
     */
    private Map<Integer,Boolean> priorityRightCustomer;
    private Map<Integer,Boolean> priorityRightCustomerManager;
    private Map<Integer,Boolean> priorityRightDeveloper;
    private Map<Integer,Boolean> priorityRightServiceManager;

    /**
     * Looked up by role id in getCanChangeTaskName(int) and getCanChangeTaskDescription(int), and
     * by the role field in the is-variants. Both kinds return the map's Boolean, which is null
     * when the role has no entry. They throw NullPointerException if the map was never set.
     */
    private Map<Integer,Boolean> canChangeTaskName;
    private Map<Integer,Boolean> canChangeTaskDescription;

    /**
     * Read by isCreateHelpdeskTaskPerTaskpool, which unboxes the stored Boolean. A role missing
     * from the map therefore raises an exception there instead of yielding false.
     */
    private Map<Integer,Boolean> createHelpdeskTaskPerTaskpool;

    private Map<Integer,Boolean> canHiddenComment;

    private Map<Integer,Boolean> canPlainComment;
    
    /**
     * Integer values keyed by Integer. They are only stored and returned here, and the map is null
     * until set.
     */
    private Map<Integer,Integer> defaultComment;

    /**
     * Three allowed-language flags plus a default code string. Nothing here checks that the
     * default names one of the allowed languages.
     */
    private boolean helpdeskLangAllowedCz;
    private boolean helpdeskLangAllowedEn;
    private boolean helpdeskLangAllowedDe;
    private String helpdeskLangDefault;

    /**
     * Cache used by getObjectImpl. It stays null until the first call and is never reset inside
     * this class.
     */
    ObjectImpl objectImpl = null;
    
    //Hodnoty POP3 z DB
    private Boolean pop3Active;
    /**
     * POP3 connection fields, stored and returned as given. pop3Active above is a nullable Boolean
     * with both boolean and int accessors.
     */
    private String pop3Host;
    private String pop3Login;
    private String pop3Password;
    private String pop3LastTimeException;

    // pokud uživatel může vytvořit úkol, který se sám označí jako automatický (Autotask)
    private Map<Integer, Boolean> canCreateAutotask;

    /**
     * Sets name, date and statusStr to empty strings so their getters return "" rather than null
     * before any setter runs. statusid starts at 1. Other strings, such as category, email and
     * logo, stay null.
     */
    public Jobpool() {
        name = "";
        date = "";
        statusStr = "";
        statusid = 1;
    	countUsers = 0;
    }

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

    public String getCanRealChangeNotif() {
        return canRealChangeNotif;
    }

    public void setCanRealChangeNotif(String right) {
        this.canRealChangeNotif = right;
    }

    public boolean isSmApproveReal() {
        return smApproveReal;
    }

    public void setSmApproveReal(boolean smApproveReal) {
        this.smApproveReal = smApproveReal;
    }

    public String getImpConfirmAss() {
        return this.impConfirmAss;
    }
    
    public void setImpConfirmAss(String b) {
        this.impConfirmAss = b;
    }
    
    public String getCusConfirmCon() {
        return this.cusConfirmCon;
    }
    
    public void setCusConfirmCon(String b) {
        this.cusConfirmCon = b;
    }
    
    public int getId(){
    	return id;
    }
    public void setId(int newId){
    	id = newId;
    }
    /**
     * Ignores its argument and reloads all three rights families for the current id: deadline,
     * then price, then priority. Each step replaces four maps from the Jobpools service and
     * discards unsaved edits. Because it has setter form, any bean-style code writing a loadRight
     * property runs this reload. Set the id first.
     */
    public void setLoadRight(Object o) {
        loadDeadlineSettings();
        loadPriceSettings();
    	loadPrioritySettings();
    }
    public int getCustomerId(){return customerId;}
    public void setCustomerId(int newId){ customerId = newId;}
    
    public void setName(String newName){
    	name = newName;
    }
    public String getName(){
    	return name;
    }

    public void setStatusId(int newStatusId){
    	statusid = newStatusId;
    }
    public int getStatusId(){
    	return statusid;
    }

    public void setDate(String newdate){
    	date= newdate;
    }
    public String getDate(){
    	return date;
    }
    
    public String getStatusStr() {
		return statusStr;
	}
	public void setStatusStr(String newStatusStr) {
		this.statusStr = newStatusStr;
	}
	public void setCountUsers(int n){
    	countUsers = n;
    }
    public int getCountUsers(){
    	return countUsers;
    }

    //POUZE V IMPLEMENTACI OBJEKTU
    public int getNotTaken() {
		return notTaken;
	}
    public int getTaken() {
		return taken;
	}
    /**
     * Returns the released counter. This is the plain-family counterpart of getFinishedOver and
     * getFinishedOwn.
     */
    public int getFinished() {
		return released;
	}
	public  int getConfirmed() {
		return confirmed;
	}
	/**
	 * Returns inactived. setDisabled writes the same field.
	 */
	public  int getDisabled() {
		return inactived;
	}
	public  int getArchived() {
		return archived;
	}
	public  int getTotal() {
		return total;
	}

	public  void setNotTaken(int v) {
		notTaken = v;
	}

    public  void setTaken(int v) {
		taken = v;
	}

	public  void setFinished(int v) {
		released = v;
	}

	public  void setConfirmed(int v) {
		confirmed = v;
	}

	public  void setDisabled(int v) {
		inactived = v;
	}

	public  void setArchived(int v) {
		archived = v;
	}

	public  void setTotal(int v) {
		total = v;
	}

    public String getLogo() {
		return logo;
	}

	/**
	 * Stores the reference as given, null included, without touching deleteLogo.
	 */
	public  void setLogo(String _logo) {
		logo = _logo;
	}

	public void setNotTakenOver(int v) {
		notTakenOver = v;
	}

	public void setTakenOver(int v) {
		takenOver = v;
	}

	public void setFinishedOver(int v) {
		releasedOver = v;
	}

	public void setConfirmedOver(int v) {
		confirmedOver = v;
	}

	public void setDisabledOver(int v) {
		inactivedOver = v;
	}

	public void setArchivedOver(int v) {
		archivedOver = v;
	}

	public int getNotTakenOver() {
		return notTakenOver;
	}

	public int getTakenOver() {
		return takenOver;
	}

	public int getFinishedOver() {
		return releasedOver;
	}

	public int getConfirmedOver() {
		return confirmedOver;
	}

	public int getDisabledOver() {
		return inactivedOver;
	}

	public int getArchivedOver() {
		return archivedOver;
	}

	public void setShowStatistics(boolean b) {
		showStatistics = b;
	}
	public boolean isShowStatistics() {
		return showStatistics;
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



	public void setDays(int days) {
		this.days = days;
	}



	public void setEmail(String email) {
		this.email = email;
	}



	public void setType(int type) {
		this.type = type;
	}
	

	/**
	 * @return the developers
	 */
	public ArrayList getDevelopers() {
		return developers;
	}

	/**
	 * @return the jobmasters
	 */
	public ArrayList getJobmasters() {
		return jobmasters;
	}

	/**
	 * @return the managers
	 */
	public ArrayList getManagers() {
		return managers;
	}

	/**
	 * @param developers the developers to set
	 */
	public void setDevelopers(ArrayList developers) {
		this.developers = developers;
	}

	/**
	 * @param jobmasters the jobmasters to set
	 */
	public void setJobmasters(ArrayList jobmasters) {
		this.jobmasters = jobmasters;
	}

	/**
	 * @param managers the managers to set
	 */
	public void setManagers(ArrayList managers) {
		this.managers = managers;
	}

	/**
	 * @return the archivedOverOwn
	 */
	public int getArchivedOverOwn() {
		return archivedOverOwn;
	}

	/**
	 * @return the archivedOwn
	 */
	public int getArchivedOwn() {
		return archivedOwn;
	}

	/**
	 * @return the confirmedOverOwn
	 */
	public int getConfirmedOverOwn() {
		return confirmedOverOwn;
	}

	/**
	 * @return the confirmedOwn
	 */
	public int getConfirmedOwn() {
		return confirmedOwn;
	}

	/**
	 * @return the notTakenOverOwn
	 */
	public int getNotTakenOverOwn() {
		return notTakenOverOwn;
	}

	/**
	 * @return the notTakenOwn
	 */
	public int getNotTakenOwn() {
		return notTakenOwn;
	}

	/**
	 * @return the releasedOverOwn
	 */
	public int getFinishedOverOwn() {
		return releasedOverOwn;
	}

	/**
	 * @return the releasedOwn
	 */
	public int getFinishedOwn() {
		return releasedOwn;
	}

	/**
	 * @return the takenOverOwn
	 */
	public int getTakenOverOwn() {
		return takenOverOwn;
	}

	/**
	 * @return the takenOwn
	 */
	public int getTakenOwn() {
		return takenOwn;
	}

	/**
	 * @param archivedOverOwn the archivedOverOwn to set
	 */
	public void setArchivedOverOwn(int archivedOverOwn) {
		this.archivedOverOwn = archivedOverOwn;
	}

	/**
	 * @param archivedOwn the archivedOwn to set
	 */
	public void setArchivedOwn(int archivedOwn) {
		this.archivedOwn = archivedOwn;
	}

	/**
	 * @param confirmedOverOwn the confirmedOverOwn to set
	 */
	public void setConfirmedOverOwn(int confirmedOverOwn) {
		this.confirmedOverOwn = confirmedOverOwn;
	}

	/**
	 * @param confirmedOwn the confirmedOwn to set
	 */
	public void setConfirmedOwn(int confirmedOwn) {
		this.confirmedOwn = confirmedOwn;
	}

	/**
	 * @param notTakenOverOwn the notTakenOverOwn to set
	 */
	public void setNotTakenOverOwn(int notTakenOverOwn) {
		this.notTakenOverOwn = notTakenOverOwn;
	}

	/**
	 * @param notTakenOwn the notTakenOwn to set
	 */
	public void setNotTakenOwn(int notTakenOwn) {
		this.notTakenOwn = notTakenOwn;
	}

	/**
	 * @param releasedOverOwn the releasedOverOwn to set
	 */
	public void setFinishedOverOwn(int releasedOverOwn) {
		this.releasedOverOwn = releasedOverOwn;
	}

	/**
	 * @param releasedOwn the releasedOwn to set
	 */
	public void setFinishedOwn(int releasedOwn) {
		this.releasedOwn = releasedOwn;
	}

	/**
	 * @param takenOverOwn the takenOverOwn to set
	 */
	public void setTakenOverOwn(int takenOverOwn) {
		this.takenOverOwn = takenOverOwn;
	}

	/**
	 * @param takenOwn the takenOwn to set
	 */
	public void setTakenOwn(int takenOwn) {
		this.takenOwn = takenOwn;
	}

	/**
	 * @return the totalOwn
	 */
	public int getTotalOwn() {
		return totalOwn;
	}

	/**
	 * @param totalOwn the totalOwn to set
	 */
	public void setTotalOwn(int totalOwn) {
		this.totalOwn = totalOwn;
	}

	/**
	 * @return the deleteLogo
	 */
	public boolean isDeleteLogo() {
		return deleteLogo;
	}

	/**
	 * @param deleteLogo the deleteLogo to set
	 */
	public void setDeleteLogo(boolean deleteLogo) {
		this.deleteLogo = deleteLogo;
	}

	/**
	 * @return the disabledOwn
	 */
	public int getDisabledOwn() {
		return disabledOwn;
	}

	/**
	 * @param disabledOwn the disabledOwn to set
	 */
	public void setDisabledOwn(int disabledOwn) {
		this.disabledOwn = disabledOwn;
	}

	/**
	 * @return the jobmastermanagers
	 */
	public ArrayList getJobmastermanagers() {
		return jobmastermanagers;
	}

	/**
	 * @param jobmastermanagers the jobmastermanagers to set
	 */
	public void setJobmastermanagers(ArrayList jobmastermanagers) {
		this.jobmastermanagers = jobmastermanagers;
	}

	/**
	 * @return the notifInterval
	 */
	public int getNotifInterval() {
		return notifInterval;
	}

	/**
	 * @return the notifStart
	 */
	public String getNotifStart() {
		return notifStart;
	}

	/**
	 * @return the notifStop
	 */
	public String getNotifStop() {
		return notifStop;
	}

	/**
	 * @return the notifType
	 */
	public int getNotifType() {
		return notifType;
	}

	/**
	 * @return the ownnotif
	 */
	public boolean isOwnnotif() {
		return ownnotif;
	}

	/**
	 * @param notifInterval the notifInterval to set
	 */
	public void setNotifInterval(int notifInterval) {
		this.notifInterval = notifInterval;
	}

	/**
	 * @param notifStart the notifStart to set
	 */
	public void setNotifStart(String notifStart) {
		this.notifStart = notifStart;
	}

	/**
	 * @param notifStop the notifStop to set
	 */
	public void setNotifStop(String notifStop) {
		this.notifStop = notifStop;
	}

	/**
	 * @param notifType the notifType to set
	 */
	public void setNotifType(int notifType) {
		this.notifType = notifType;
	}

	/**
	 * @param ownnotif the ownnotif to set
	 */
	public void setOwnnotif(boolean ownnotif) {
		this.ownnotif = ownnotif;
	}

	/**
	 * @return the poolType
	 */
	public boolean isPoolType() {
		return poolType;
	}

	/**
	 * @param poolType the poolType to set
	 */
	public void setPoolType(boolean poolType) {
		this.poolType = poolType;
	}


	/**
	 * @return the approved
	 */
	public int getApproved() {
		return approved;
	}

	/**
	 * @return the approvedOver
	 */
	public int getApprovedOver() {
		return approvedOver;
	}

	/**
	 * @return the approvedOverOwn
	 */
	public int getApprovedOverOwn() {
		return approvedOverOwn;
	}

	/**
	 * @return the approvedOwn
	 */
	public int getApprovedOwn() {
		return approvedOwn;
	}

	/**
	 * @param approved the approved to set
	 */
	public void setApproved(int approved) {
		this.approved = approved;
	}

	/**
	 * @param approvedOver the approvedOver to set
	 */
	public void setApprovedOver(int approvedOver) {
		this.approvedOver = approvedOver;
	}

	/**
	 * @param approvedOverOwn the approvedOverOwn to set
	 */
	public void setApprovedOverOwn(int approvedOverOwn) {
		this.approvedOverOwn = approvedOverOwn;
	}

	/**
	 * @param approvedOwn the approvedOwn to set
	 */
	public void setApprovedOwn(int approvedOwn) {
		this.approvedOwn = approvedOwn;
	}

	/**
	 * @return the invoiceLoop
	 */
	public boolean isInvoiceLoop() {
		return invoiceLoop;
	}

	/**
	 * @param invoiceLoop the invoiceLoop to set
	 */
	public void setInvoiceLoop(boolean invoiceLoop) {
		this.invoiceLoop = invoiceLoop;
	}

	/**
	 * @return the invoiced
	 */
	public int getInvoiced() {
		return invoiced;
	}

	/**
	 * @return the invoicedOver
	 */
	public int getInvoicedOver() {
		return invoicedOver;
	}

	/**
	 * @return the invoicedOverOwn
	 */
	public int getInvoicedOverOwn() {
		return invoicedOverOwn;
	}

	/**
	 * @return the invoicedOwn
	 */
	public int getInvoicedOwn() {
		return invoicedOwn;
	}

	/**
	 * @param invoiced the invoiced to set
	 */
	public void setInvoiced(int invoiced) {
		this.invoiced = invoiced;
	}

	/**
	 * @param invoicedOver the invoicedOver to set
	 */
	public void setInvoicedOver(int invoicedOver) {
		this.invoicedOver = invoicedOver;
	}

	/**
	 * @param invoicedOverOwn the invoicedOverOwn to set
	 */
	public void setInvoicedOverOwn(int invoicedOverOwn) {
		this.invoicedOverOwn = invoicedOverOwn;
	}

	/**
	 * @param invoicedOwn the invoicedOwn to set
	 */
	public void setInvoicedOwn(int invoicedOwn) {
		this.invoicedOwn = invoicedOwn;
	}

	/**
	 * @return the jobs
	 */
	public List getJobs() {
		return jobs;
	}

	/**
	 * @param jobs the jobs to set
	 */
	public void setJobs(List jobs) {
		this.jobs = jobs;
	}

	/**
	 * @return the role
	 */
	public int getRole() {
		return role;
	}

	/**
	 * @param role the role to set
	 */
	public void setRole(int role) {
		this.role = role;
	}

	/**
	 * @return the canBeAssigned
	 */
	public boolean isCanBeAssigned() {
		return canBeAssigned;
	}	

	/**
	 * @param canBeAssigned the canBeAssigned to set
	 */
	public void setCanBeAssigned(boolean canBeAssigned) {
		this.canBeAssigned = canBeAssigned;
	}

	/**
	 * @return the canBeTaken
	 */
	public int getCanBeTaken() {
		return canBeTaken;
	}

	/**
	 * @param canBeTaken the canBeTaken to set
	 */
	public void setCanBeTaken(int canBeTaken) {
		this.canBeTaken = canBeTaken;
	}

	/**
	 * Returns the stored code unchanged. No mapping from the note on the field is applied here.
	 */
	public int getReturnTo() {
		return returnTo;
	}

	public void setReturnTo(int returnTo) {
		this.returnTo = returnTo;
	}

	/**
	 * @return the autoArchiv
	 */
	public boolean isAutoArchiv() {
		return autoArchiv;
	}

	/**
	 * @param autoArchiv the autoArchiv to set
	 */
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

	/**
	 * Plain read of the flag, which is false by default, and set through setDevCanCreate further
	 * down.
	 */
	public boolean isDevCanCreate() {
		return devCanCreate;
	}

	public boolean isSmCanCancel() {
		return smCanCancel;
	}

	/**
	 *
	 * @param smCanCancel true, pokud sm zrusi job, prejde do zaverecneho archivu
	 */
	public void setSmCanCancel(boolean smCanCancel) {
		this.smCanCancel = smCanCancel;
	}

	public boolean isCmCannotCancel() {
		return cmCannotCancel;
	}

	/**
	 *
	 * @param cmCannotCancel true, pokud customer manager nemuze rusit job
	 */
	public void setCmCannotCancel(boolean cmCannotCancel) {
		this.cmCannotCancel = cmCannotCancel;
	}

	public boolean isCustCannotCancel() {
		return custCannotCancel;
	}

	/**
	 *
	 * @param custCannotCancel true, pokud customer nemuze rusit job
	 */
	public void setCustCannotCancel(boolean custCannotCancel) {
		this.custCannotCancel = custCannotCancel;
	}

	public boolean isShortLoop() {
		return shortLoop;
	}

	public void setShortLoop(boolean sl) {
		shortLoop = sl;
	}

	public void setDevCanCreate(boolean devCanCreate) {
		this.devCanCreate = devCanCreate;
	}

	public void setShowStatDev(int showStatDev) {
		this.showStatDev = showStatDev;
	}

	/**
	 * Returns the int as stored, 1 unless setShowStatDev changed it.
	 */
	public int getShowStatDev() {
		return showStatDev;
	}

	public void setShowStatJbm(int showStatJbm) {
		this.showStatJbm = showStatJbm;
	}

	public int getShowStatJbm() {
		return showStatJbm;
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

	public void setHelpdeskActive(boolean b) {
		helpdeskActive = b;
	}

	/**
	 * String form of helpdeskActive: "1" when true, "0" when false. For example, a new bean, whose
	 * flag is false, returns "0".
	 */
	public String getHelpdeskActiveS() {
		return isHelpdeskActive() ? "1":"0";
	}

	public boolean isHelpdeskActive() {
		return helpdeskActive;
	}

	/**
	 * @return the category
	 */
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getMarktimeSyncState() {
		return marktimeSyncState;
	}

	public void setMarktimeSyncState(int marktimeSyncState) {
		this.marktimeSyncState = marktimeSyncState;
	}

	public String getMarktimeTemplateId() {
		return marktimeTemplateId;
	}

	public void setMarktimeTemplateId(String marktimeTemplateId) {
		this.marktimeTemplateId = marktimeTemplateId;
	}

	public int getHdNotifSetting() {
		return hdNotifSetting;
	}

	public void setHdNotifSetting(int hdNotifSetting) {
		this.hdNotifSetting = hdNotifSetting;
	}

	public String getFirstItemOfListTasks() {
		return this.firstItemOfListTasks;
	}
	
	public void setFirstItemOfListTasks(String firstItemOfListTasks) {
		this.firstItemOfListTasks = firstItemOfListTasks;
	}

	public String getNotifSubject() {
		// Returns the template as stored, DEFAULT_NOTIF_SUBJECT unless it was replaced. The <#...>
		// tokens are not resolved here.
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

	public Map<Integer, Boolean> getCanChangeTaskDescription() {
		return canChangeTaskDescription;
	}

	public void setCanChangeTaskDescription(Map<Integer, Boolean> canChangeTaskDescription) {
		// Replaces the map reference. Both getCanChangeTaskDescription(int) and
		// isCanChangeTaskDescription read from whatever map was stored last.
		this.canChangeTaskDescription = canChangeTaskDescription;
	}

	public Map<Integer, Boolean> getCanChangeTaskName() {
		return canChangeTaskName;
	}

	public void setCanChangeTaskName(Map<Integer, Boolean> canChangeTaskName) {
		this.canChangeTaskName = canChangeTaskName;
	}

	public Boolean getCanChangeTaskDescription(int roleId) {
		// Boxes roleId into an Integer key. Returns null when the role has no entry, and throws
		// NullPointerException when the map itself was never set.
		return canChangeTaskDescription.get(roleId);
	}

	public Boolean getCanChangeTaskName(int roleId) {
		// Same lookup against canChangeTaskName: null for a missing role, and an exception if the
		// map is null.
		return canChangeTaskName.get(roleId);
	}

	public Boolean isCanChangeTaskDescription() {
		// Keyed by the role field instead of an argument. With role still at 0, this looks up key
		// 0.
		return canChangeTaskDescription.get(role);
	}

	public Boolean isCanChangeTaskName() {
		return canChangeTaskName.get(role);
	}

	public String getFormatPriorityOverview() {
		return formatPriorityOverview;
	}

	public void setFormatPriorityOverview(String formatPriorityOverview) {
		this.formatPriorityOverview = formatPriorityOverview;
	}

	public String getFormatPriorityDetail() {
		return formatPriorityDetail;
	}

	public void setFormatPriorityDetail(String formatPriorityDetail) {
		this.formatPriorityDetail = formatPriorityDetail;
	}

	public Map<Integer, Boolean> getCreateHelpdeskTaskPerTaskpool() {
		return createHelpdeskTaskPerTaskpool;
	}

	public boolean isCreateHelpdeskTaskPerTaskpool(int roleId) {
		// Unboxes the stored Boolean into a boolean. The map must be set and must hold roleId, or
		// a NullPointerException is thrown instead of returning false.
		return createHelpdeskTaskPerTaskpool.get(roleId);
	}

	public void setCreateHelpdeskTaskPerTaskpool(Map<Integer, Boolean> createHelpdeskTaskPerTaskpool) {
		this.createHelpdeskTaskPerTaskpool = createHelpdeskTaskPerTaskpool;
	}

	public boolean isHelpdeskLangAllowedCz() {
		return helpdeskLangAllowedCz;
	}

	public void setHelpdeskLangAllowedCz(boolean helpdeskLangAllowedCz) {
		this.helpdeskLangAllowedCz = helpdeskLangAllowedCz;
	}

	public boolean isHelpdeskLangAllowedEn() {
		return helpdeskLangAllowedEn;
	}

	public void setHelpdeskLangAllowedEn(boolean helpdeskLangAllowedEn) {
		this.helpdeskLangAllowedEn = helpdeskLangAllowedEn;
	}

	public boolean isHelpdeskLangAllowedDe() {
		return helpdeskLangAllowedDe;
	}

	public void setHelpdeskLangAllowedDe(boolean helpdeskLangAllowedDe) {
		this.helpdeskLangAllowedDe = helpdeskLangAllowedDe;
	}

	public String getHelpdeskLangDefault() {
		return helpdeskLangDefault;
	}

	public void setHelpdeskLangDefault(String helpdeskLangDefault) {
		this.helpdeskLangDefault = helpdeskLangDefault;
	}

	public boolean isCmApproveReal() {
		return cmApproveReal;
	}

	public void setCmApproveReal(boolean cmApproveReal) {
		this.cmApproveReal = cmApproveReal;
	}

	public Map<Integer, Boolean> getCanHiddenComment() {
		return canHiddenComment;
	}

	public void setCanHiddenComment(Map<Integer, Boolean> canHiddenComment) {
		this.canHiddenComment = canHiddenComment;
	}

	public Map<Integer, Boolean> getCanPlainComment() {
		return canPlainComment;
	}

	public void setCanPlainComment(Map<Integer, Boolean> canPlainComment) {
		this.canPlainComment = canPlainComment;
	}

	public Map<Integer, Integer> getDefaultComment() {
		return defaultComment;
	}

	public void setDefaultComment(Map<Integer, Integer> defaultComment) {
		// Stores the reference as given. getDefaultComment returns the same map without copying
		// it.
		this.defaultComment = defaultComment;
	}

	public Map<Integer, Boolean> getPriceRightCustomer() {
		return priceRightCustomer;
	}

	public void setPriceRightCustomer(Map<Integer, Boolean> priceRightCustomer) {
		this.priceRightCustomer = priceRightCustomer;
	}

	public Map<Integer, Boolean> getPriceRightCustomerManager() {
		return priceRightCustomerManager;
	}

	public void setPriceRightCustomerManager(Map<Integer, Boolean> priceRightCustomerManager) {
		this.priceRightCustomerManager = priceRightCustomerManager;
	}

	public Map<Integer, Boolean> getPriceRightDeveloper() {
		return priceRightDeveloper;
	}

	public void setPriceRightDeveloper(Map<Integer, Boolean> priceRightDeveloper) {
		this.priceRightDeveloper = priceRightDeveloper;
	}

	public Map<Integer, Boolean> getPriceRightServiceManager() {
		return priceRightServiceManager;
	}

	public void setPriceRightServiceManager(Map<Integer, Boolean> priceRightServiceManager) {
		this.priceRightServiceManager = priceRightServiceManager;
	}

	public Map<Integer, Boolean> getDeadlineRightCustomer() {
		return deadlineRightCustomer;
	}

	public void setDeadlineRightCustomer(Map<Integer, Boolean> deadlineRightCustomer) {
		this.deadlineRightCustomer = deadlineRightCustomer;
	}

	public Map<Integer, Boolean> getDeadlineRightCustomerManager() {
		return deadlineRightCustomerManager;
	}

	public void setDeadlineRightCustomerManager(Map<Integer, Boolean> deadlineRightCustomerManager) {
		this.deadlineRightCustomerManager = deadlineRightCustomerManager;
	}

	public Map<Integer, Boolean> getDeadlineRightDeveloper() {
		return deadlineRightDeveloper;
	}

	public void setDeadlineRightDeveloper(Map<Integer, Boolean> deadlineRightDeveloper) {
		this.deadlineRightDeveloper = deadlineRightDeveloper;
	}

	public Map<Integer, Boolean> getDeadlineRightServiceManager() {
		return deadlineRightServiceManager;
	}

	public void setDeadlineRightServiceManager(Map<Integer, Boolean> deadlineRightServiceManager) {
		this.deadlineRightServiceManager = deadlineRightServiceManager;
	}

	public Map<Integer, Boolean> getPriorityRightCustomer() {
		return priorityRightCustomer;
	}

	public void setPriorityRightCustomer(Map<Integer, Boolean> priorityRightCustomer) {
		this.priorityRightCustomer = priorityRightCustomer;
	}

	public Map<Integer, Boolean> getPriorityRightCustomerManager() {
		return priorityRightCustomerManager;
	}

	public void setPriorityRightCustomerManager(Map<Integer, Boolean> priorityRightCustomerManager) {
		this.priorityRightCustomerManager = priorityRightCustomerManager;
	}

	public Map<Integer, Boolean> getPriorityRightDeveloper() {
		return priorityRightDeveloper;
	}

	public void setPriorityRightDeveloper(Map<Integer, Boolean> priorityRightDeveloper) {
		this.priorityRightDeveloper = priorityRightDeveloper;
	}

	public Map<Integer, Boolean> getPriorityRightServiceManager() {
		return priorityRightServiceManager;
	}

	public void setPriorityRightServiceManager(Map<Integer, Boolean> priorityRightServiceManager) {
		this.priorityRightServiceManager = priorityRightServiceManager;
	}

	// role ids: 2 - customer, 16 - customer manager, 8 - developer, 4 - service manager
	public void loadPrioritySettings() {
        // Fetches the Jobpools service from the TaskpoolLowLevelDomain singleton, then loads one
        // map per role id for this pool's id in the order 2, 16, 8, 4. Each result overwrites the
        // matching field, including any unsaved changes.
        Jobpools jps = TaskpoolLowLevelDomain.getInstance().getJobpools();
        priorityRightCustomer = jps.loadPrioritySettings(id,2);
        priorityRightCustomerManager = jps.loadPrioritySettings(id,16);
        priorityRightDeveloper = jps.loadPrioritySettings(id,8);
        priorityRightServiceManager = jps.loadPrioritySettings(id,4);
    }

    public void savePrioritySettings() {
        // Writes the four priority maps back under the same id and role order. A map that was
        // never loaded or set is passed on as null.
        Jobpools jps = TaskpoolLowLevelDomain.getInstance().getJobpools();
        jps.savePrioritySettings(id,2,priorityRightCustomer);
        jps.savePrioritySettings(id,16,priorityRightCustomerManager);
        jps.savePrioritySettings(id,8,priorityRightDeveloper);
        jps.savePrioritySettings(id,4,priorityRightServiceManager);
    }

    public void loadPriceSettings() {
        // Same service and role order as loadPrioritySettings, but it fills the four price maps.
        Jobpools jps = TaskpoolLowLevelDomain.getInstance().getJobpools();
        priceRightCustomer = jps.loadPriceSettings(id,2);
        priceRightCustomerManager = jps.loadPriceSettings(id,16);
        priceRightDeveloper = jps.loadPriceSettings(id,8);
        priceRightServiceManager = jps.loadPriceSettings(id,4);
    }

    public void savePriceSettings() {
        // Saves the price maps under roles 2, 16, 8 and 4, passing each field as it currently
        // stands.
        Jobpools jps = TaskpoolLowLevelDomain.getInstance().getJobpools();
        jps.savePriceSettings(id,2,priceRightCustomer);
        jps.savePriceSettings(id,16,priceRightCustomerManager);
        jps.savePriceSettings(id,8,priceRightDeveloper);
        jps.savePriceSettings(id,4,priceRightServiceManager);
    }

    public void loadDeadlineSettings() {
        // Loads the deadline maps for this id. It is the first of the three loads that
        // setLoadRight runs.
        Jobpools jps = TaskpoolLowLevelDomain.getInstance().getJobpools();
        deadlineRightCustomer = jps.loadDeadlineSettings(id,2);
        deadlineRightCustomerManager = jps.loadDeadlineSettings(id,16);
        deadlineRightDeveloper = jps.loadDeadlineSettings(id,8);
        deadlineRightServiceManager = jps.loadDeadlineSettings(id,4);
    }

    public void saveDeadlineSettings() {
        // Saves the deadline maps in the same role order as the load, passing the current fields
        // as they stand.
        Jobpools jps = TaskpoolLowLevelDomain.getInstance().getJobpools();
        jps.saveDeadlineSettings(id,2,deadlineRightCustomer);
        jps.saveDeadlineSettings(id,16,deadlineRightCustomerManager);
        jps.saveDeadlineSettings(id,8,deadlineRightDeveloper);
        jps.saveDeadlineSettings(id,4,deadlineRightServiceManager);
    }

    public ObjectImpl getObjectImpl() {
        // Built on the first call from the bean through Converter.poolToObject and then kept.
        // Later calls return the same object without calling Converter again. Nothing here resets
        // objectImpl, so setter calls made after the first conversion are not passed into it by
        // this method.
        if (objectImpl == null) {
            objectImpl = Converter.poolToObject(this);
        }
        return objectImpl;
    }

    public Boolean isPop3Active() {
        // Returns the raw Boolean, which is null if it was never set. getPop3Active below gives a
        // form that never returns null.
        return pop3Active;
    }

    public Integer getPop3Active() {
        // Maps both null and false to 0, and true to 1. For example, a bean never configured for
        // POP3 reports 0.
        return (pop3Active != null && pop3Active)? 1 : 0;
    }

    public void setPop3Active(Boolean pop3Active) {
        this.pop3Active = pop3Active;
    }

    public void setPop3ActiveAsInt(Integer pop3Active) {
        // Only 1 maps to true; 0, 2 or any other number gives false. The Integer is unboxed for
        // the comparison, so a null argument throws NullPointerException.
        this.pop3Active = (pop3Active == 1);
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

    public Map<Integer, Boolean> getCanCreateAutotask() {
        // Per-role autotask permission map, returned as stored and null until setCanCreateAutotask
        // runs. It is not touched by any load or save method.
        return canCreateAutotask;
    }

    public void setCanCreateAutotask(Map<Integer, Boolean> canCreateAutotask) {
        this.canCreateAutotask = canCreateAutotask;
    }

}
