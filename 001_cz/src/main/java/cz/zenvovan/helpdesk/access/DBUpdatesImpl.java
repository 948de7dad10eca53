package cz.zenvovan.helpdesk.access;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.UpdateDefinitionBean;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.UpdateLog;
import cz.zenvovan.jobpool.logic.Users;

/**
 * Runs the updates of the database and logs them in the update log.
 * Version 1 makes the base schema, version 99 the first customer of an empty database.
 */
public class DBUpdatesImpl extends SqlMapClientDaoSupport implements DBUpdates {

	/**
	 * Keys of the parameters read when version 99 runs; set them with setPatameter first, or the
	 * customer name and e-mail stay null.
	 */
	public static final String CUSTOMER_NAME = "customerName";
	public static final String ADMIN_MAIL = "adminMail";

	/** Definitions of the updates, by version */
	public static final Set<UpdateDefinitionBean> updatesDefinition = new TreeSet<UpdateDefinitionBean>();
	static {
		updatesDefinition.add(new UpdateDefinitionBean(1, UpdateDefinitionBean.DB_MYSQL, UpdateDefinitionBean.AUTOMATIC, "Base schema"));
	}

	private static Logger log = Logger.getLogger(DBUpdatesImpl.class);
	private int version;
	private List<String> out = new ArrayList<String>();
	private boolean complete;
	private Map<String, String> parameters = new HashMap<String, String>();

	/**
	 * complete turns true only when run returns normally; an update that fails inside update is
	 * caught there and does not stop run.
	 */
	public void run() {
		complete = false;
		update(version);
		executeNewUpdates();
		complete = true;
	}

	public void executeNewUpdates() {
		// A failed version is recorded, and the loop goes on with the next one.
		for (UpdateDefinitionBean definition : getUpdateLog().getAvailableAutomaticUpdates()) {
			update(definition.getVersion());
		}
	}

	public void update(int upgradeVersion) {
		UpdateLog updateLog = getUpdateLog();
		// startUpdate is outside the try: if it throws, the version is marked neither done nor
		// failed, and the exception reaches the caller.
		updateLog.startUpdate(upgradeVersion);
		try {
			// Versions other than 1 and 99 change nothing, yet are still marked done.
			if (upgradeVersion == 1) {
				createSchema();
			} else if (upgradeVersion == 99) {
				createFirstCustomer();
			}
			updateLog.doneUpdate(upgradeVersion);
			out.add("Update " + upgradeVersion + " done");
		} catch (Exception e) {
			log.error("Update " + upgradeVersion + " failed", e);
			updateLog.errorUpdate(upgradeVersion, e);
			out.add("Update " + upgradeVersion + " failed: " + e.getMessage());
		}
	}

	/**
	 * Runs the base schema of the database, statement by statement (each ends with ";" at a line end).
	 */
	private void createSchema() throws Exception {
		// The database name picks the script: a name "x" reads jobpool_x.sql.
		String db = TaskpoolLowLevelDomain.getInstance().getBasicDataSourceMy().getDatabaseName();
		ClassPathResource schema = new ClassPathResource("cz/zenvovan/jobpool/logic/ibatis/jobpool_" + db + ".sql");
		BufferedReader reader = new BufferedReader(new InputStreamReader(schema.getInputStream(), "UTF-8"));
		JdbcTemplate jdbc = new JdbcTemplate(getDataSource());
		StringBuffer statement = new StringBuffer();
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				// Only lines that start with "--" are skipped; a comment after SQL on the same
				// line stays in the statement.
				if (line.trim().startsWith("--")) {
					continue;
				}
				statement.append(line).append('\n');
				// A statement ends only at a line ending with ";", so text after the last such
				// line is never executed.
				if (line.trim().endsWith(";")) {
					jdbc.execute(statement.toString().trim().replaceAll(";$", ""));
					statement.setLength(0);
				}
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * The first customer and its administrator (user "admin", password "admin"), with the limits of a
	 * newly registered customer, and the administrator of the application (user "root", password "root",
	 * administrator's access): a user of the first customer who administers no customer, so that the
	 * users he makes belong to no customer until a new customer takes one as its administrator.
	 */
	private void createFirstCustomer() {
		// The administrator is made first, with customer id 0, because the customer takes him as
		// its user.
		User admin = createUser("admin", 0);

		Customer c = new Customer();
		c.setName(parameters.get(CUSTOMER_NAME));
		c.setStatusid(1);
		c.setUsers(1);
		c.setJobpools(1);
		c.setJobs(1);
		c.setHdpools(1);
		c.setUser(admin);
		TaskpoolLowLevelDomain.getInstance().getCustomers().create(c);

		// root is made after create so that c.getId() holds the new customer's id.
		User root = createUser("root", c.getId());
		TaskpoolLowLevelDomain.getInstance().getAccessLists().setRight(0, new int[] { root.getId() }, 1);
	}

	/** An active user of the customer, whose password is his user name, with the administrator's e-mail. */
	private User createUser(String username, int customerId) {
		User u = new User();
		u.setUsername(username);
		u.setPassword(Utils.generatePassword(username));
		u.setFirstname("");
		u.setLastname("Administrator");
		u.setEmail(parameters.get(ADMIN_MAIL));
		u.setStatusid(Users.ACTIVE);
		u.setLangid(1);
		u.setCustomerId(customerId);
		TaskpoolLowLevelDomain.getInstance().getUsers().create(u);
		return u;
	}

	private UpdateLog getUpdateLog() {
		return TaskpoolLowLevelDomain.getInstance().getUpdateLog();
	}

	public void setVersion(int upgradeVersion) {
		this.version = upgradeVersion;
	}

	public int getVersion() {
		return version;
	}

	public void setOut(List<String> out) {
		this.out = out;
	}

	public List getOut() {
		return out;
	}

	public boolean isComplete() {
		return complete;
	}

	/**
	 * This is also true when only non-automatic updates wait, though checkDatabaseUpdate runs only
	 * automatic ones.
	 */
	public boolean newUpdateAvailable() {
		return !getUpdateLog().getAvailableUpdates().isEmpty();
	}

	public void checkDatabaseUpdate() {
		if (newUpdateAvailable()) {
			executeNewUpdates();
		}
	}

	public void setPatameter(String key, String value) {
		parameters.put(key, value);
	}
}
