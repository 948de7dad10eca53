/*
 * Holds one process-wide registry of the application's service and DAO objects, so code without
 * injection can reach them through getInstance(). The single instance is built eagerly in a static
 * field and the constructor is private, so every caller sees the same object. Each field starts
 * null and is filled only through its setter, so a getter called before that returns null. Other
 * services, such as the templates implementation, call back through this registry to reach their
 * sibling services.
 */
package cz.zenvovan.jobpool.logic;

import cz.zenvovan.helpdesk.access.DBUpdates;
import cz.zenvovan.jobpool.logic.ibatis.BasicDataSourceMy;
import cz.zenvovan.marktime.MarkTimeServiceCall;
import cz.zenvovan.marktime.MarktimeQueueDAO;
import cz.zenvovan.webservice.ConnectorManager;

/**
 * Facade k nizsi urovni aplikacni logiky.
 */
public class TaskpoolLowLevelDomain {
	
	/**
	 * Keeps the data source alongside the services; it is reached only through its getter and
	 * setter here.
	 */
	BasicDataSourceMy basicDataSourceMy;
	
	/**
	 * These fields are package-private, so classes in this package can also assign them directly
	 * without going through the setters.
	 */
	AccessLists accessLists;
	Customers customers;
	EmailLogs emailLogs;
	HistoryStates historyStates;
	Jobpools jobpools;
	JobpoolUsers jobpoolUsers;
	Jobs jobs;
	Langs langs;
	Status status;
	Users users;
	DBUpdates dbUpdates;
	ConnectorManager connectorManager;
	Autotasks autotasks;
	DynamicFields dynamicFields;
    MarkTimeServiceCall markTimeService;
    MarktimeQueueDAO marktimeQueueDAO;
	Pop3Mappings pop3mappings;
    UpdateLog updateLog;
    Templates templates;
    Notifications notifications;

    /**
     * Created at class load, so getInstance never returns null and needs no locking.
     */
    private static TaskpoolLowLevelDomain domain = new TaskpoolLowLevelDomain();

	static public TaskpoolLowLevelDomain getInstance() {
		return domain;
	}

	/**
	 * Private, so getInstance() is the only way to obtain the registry.
	 */
	private TaskpoolLowLevelDomain() {
	}

	public AccessLists getAccessLists() {
		return accessLists;
	}
	public void setAccessLists(AccessLists accessLists) {
		this.accessLists = accessLists;
	}
	public Customers getCustomers() {
		return customers;
	}
	public void setCustomers(Customers customers) {
		this.customers = customers;
	}
	public EmailLogs getEmailLogs() {
		return emailLogs;
	}
	public void setEmailLogs(EmailLogs emailLogs) {
		this.emailLogs = emailLogs;
	}
	public HistoryStates getHistoryStates() {
		return historyStates;
	}
	public void setHistoryStates(HistoryStates historyStates) {
		this.historyStates = historyStates;
	}
	public Jobpools getJobpools() {
		return jobpools;
	}
	public void setJobpools(Jobpools jobpools) {
		this.jobpools = jobpools;
	}
	public JobpoolUsers getJobpoolUsers() {
		return jobpoolUsers;
	}
	public void setJobpoolUsers(JobpoolUsers jobpoolUsers) {
		this.jobpoolUsers = jobpoolUsers;
	}
	public Jobs getJobs() {
		return jobs;
	}
	public void setJobs(Jobs jobs) {
		this.jobs = jobs;
	}
	public Autotasks getAutotasks() {
		return autotasks;
	}
	public void setAutotasks(Autotasks autotasks) {
		this.autotasks = autotasks;
	}	
	public Langs getLangs() {
		return langs;
	}
	public void setLangs(Langs langs) {
		this.langs = langs;
	}
	public Status getStatus() {
		return status;
	}
	public void setStatus(Status status) {
		this.status = status;
	}
	public Users getUsers() {
		return users;
	}
	public void setUsers(Users users) {
		this.users = users;
	}
	public DBUpdates getDbUpdates() {
		return dbUpdates;
	}
	public void setDbUpdates(DBUpdates dbUpdates) {
		this.dbUpdates = dbUpdates;
	}
	public ConnectorManager getConnectorManager() {
		return connectorManager;
	}
	public void setConnectorManager(ConnectorManager connectorManager) {
		this.connectorManager = connectorManager;
	}
	public DynamicFields getDynamicFields() {
		return dynamicFields;
	}
	public void setDynamicFields(DynamicFields dynamicFields) {
		this.dynamicFields = dynamicFields;
	}
	public MarkTimeServiceCall getMarkTimeService()
	{
	    return markTimeService;
	}
    public void setMarkTimeService( MarkTimeServiceCall markTimeService )
    {
        this.markTimeService = markTimeService;
    }
    public MarktimeQueueDAO getMarktimeQueueDAO()
    {
        return marktimeQueueDAO;
    }
    public void setMarktimeQueueDAO( MarktimeQueueDAO marktimeQueueDAO )
    {
        this.marktimeQueueDAO = marktimeQueueDAO;
    }
	
	public Pop3Mappings getPop3mappings() {
		return pop3mappings;
	}
	
	public void setPop3mappings(Pop3Mappings pop3mappings) {
		this.pop3mappings = pop3mappings;
	}
	
	public UpdateLog getUpdateLog() {
		return updateLog;
	}
	
	public void setUpdateLog(UpdateLog updateLog) {
		this.updateLog = updateLog;
	}
	
	/**
	 * @return the templates
	 */
	public Templates getTemplates() {
		// TemplatesImpl calls insert and update through this getter rather than on itself, so
		// whichever object was set here handles those calls.
		return templates;
	}
	
	/**
	 * @param templates the templates to set
	 */
	public void setTemplates(Templates templates) {
		this.templates = templates;
	}
	
    public Notifications getNotifications() {
        return notifications;
    }
    
    public void setNotifications(Notifications notifications) {
        this.notifications = notifications;
    }

    public BasicDataSourceMy getBasicDataSourceMy() {
        return basicDataSourceMy;
    }

    public void setBasicDataSourceMy(BasicDataSourceMy basicDataSourceMy) {
        this.basicDataSourceMy = basicDataSourceMy;
    }
	
}
