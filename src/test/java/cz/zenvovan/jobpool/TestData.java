package cz.zenvovan.jobpool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskFilter;
import cz.zenvovan.helpdesk.middle.HelpdeskPoolImpl;
import cz.zenvovan.helpdesk.middle.HelpdeskUserFilter;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;

/** Users, customers and pools made through the application's own DAOs, as its forms would make them. */
public class TestData {

	/**
	 * Starts the application context before asking for the domain singleton, so every DAO call
	 * below runs against a started application.
	 */
	private static TaskpoolLowLevelDomain domain() throws Exception {
		TestApplication.context();
		return TaskpoolLowLevelDomain.getInstance();
	}

	/** An active user with the password "secret". */
	public static User user(String username) throws Exception {
		User u = new User();
		u.setUsername(username);
		u.setPassword(Utils.generatePassword("secret"));
		u.setFirstname("Jan");
		u.setLastname(username);
		u.setStatusid(Users.ACTIVE);
		u.setLangid(1);
		domain().getUsers().create(u);
		return u;
	}

	/** An active user of the customer, "<code>-<name>" with the e-mail address "<code>-<name>@example.com" and the password "secret". */
	public static User member(Customer c, String name) throws Exception {
		// The user is created first so it has an id. Customer and e-mail are then added by a
		// second update.
		User u = user(c.getCode() + "-" + name);
		u.setCustomerId(c.getId());
		u.setEmail(u.getUsername() + "@example.com");
		u.setPassword("secret");
		domain().getUsers().update(u);
		return u;
	}

	/** A customer (code = lower-case name) with its administrator "<code>-admin". */
	public static Customer customer(String name) throws Exception {
		Customer c = new Customer();
		c.setName(name);
		c.setCode(name.toLowerCase());
		c.setStatusid(1);
		c.setUsers(5);
		c.setDevUsers(3);
		c.setJobpools(2);
		c.setHdpools(1);
		c.setJobs(100);
		// Expires 86 400 000 ms (one day) after creation, which keeps the licence valid for the
		// whole test run.
		c.setExpirationDate(System.currentTimeMillis() + 86400000L);
		// The administrator's name is built from the same lower-cased name as the code, so
		// "<code>-admin" with code <code> logs in.
		c.setUser(user(name.toLowerCase() + "-admin"));
		domain().getCustomers().create(c);
		return c;
	}

	/** An active pool of the customer with the given roles: {user, role, user, role, ...}. */
	public static int pool(Customer c, String name, boolean autoArchiv, Object... roles) throws Exception {
		Jobpool jp = new Jobpool();
		jp.setName(name);
		jp.setCustomerId(c.getId());
		jp.setStatusId(1);
		jp.setAutoArchiv(autoArchiv);
		jp.setDevCanCreate(true);
		// Each combination names a bean property such as "deadlineRightCustomer". PropertyUtils
		// finds it only at run time, so renaming a setter breaks this loop, not compilation.
		for (String right : new String[] { "deadline", "price", "priority" }) {
			for (String role : new String[] { "Customer", "CustomerManager", "Developer", "ServiceManager" }) {
				// the right in every state (on creating: -1), as the pool editor saves its ticked boxes
				HashMap<Integer, Boolean> all = new HashMap<Integer, Boolean>();
				for (int state : new int[] { -2, -1, 0, 1, 2, 3, 4, 10, 13, 16, 20, 23, 25, 30, 35, 40, 50, 60, 201, 202 }) {
					all.put(state, Boolean.TRUE);
				}
				PropertyUtils.setProperty(jp, right + "Right" + role, all);
			}
		}
		for (String setting : new String[] { "canHiddenComment", "canPlainComment", "canChangeTaskDescription",
				"canChangeTaskName", "canCreateAutotask" }) {
			PropertyUtils.setProperty(jp, setting, HelpdeskPoolImpl.createRolesMap(Boolean.TRUE));
		}
		jp.setDefaultComment(new HashMap<Integer, Integer>());
		// The access lists below need the pool's id, so they can only be written after create.
		int id = domain().getJobpools().create(jp);
		// Only roles 2, 4, 8 and 16 are written. A pair naming another number is silently ignored,
		// and each of these four is set even with an empty user list.
		for (int role : new int[] { 2, 4, 8, 16 }) {
			List<Integer> users = new ArrayList<Integer>();
			// roles must come in pairs. An odd length throws ArrayIndexOutOfBoundsException at
			// roles[i + 1].
			for (int i = 0; i < roles.length; i += 2) {
				// The role must be an Integer to match the boxed int. A Long or a String never
				// matches.
				if (roles[i + 1].equals(role)) {
					users.add(((User) roles[i]).getId());
				}
			}
			domain().getAccessLists().setRight(id, users, role);
		}
		return id;
	}

	/** A new task of the pool, approved for realisation. @param deadline d.M.yyyy */
	public static Job task(int poolId, User creator, String name, String deadline, int priority) throws Exception {
		Job j = new Job();
		j.setJobpoolId(poolId);
		j.setName(name);
		j.setDescription("About " + name);
		j.setCreatedBy(creator);
		j.setDeadline(deadline);
		j.setPriority(priority);
		j.setStateId(Job.CREATED);
		domain().getJobs().create(j);
		return j;
	}

	/** A filter of the user's own, shown in his task list, as FilterStoredServlet makes it. @return its id */
	public static int filter(User u, String name, String condition) throws Exception {
		domain();
		ComponentBuilder builder = HelpdeskFactory.newInstance().getComponentBuilder();
		HelpdeskFilter f = builder.getHelpdeskFilter();
		f.setName(name);
		f.setArchive("false");
		f.setType(2);
		f.setFirstItemOfListTasks("comment");
		f.setUser(u.getId());
		f.setCondition(condition);
		f.setSorting("obj1.sequenceId > obj2.sequenceId");
		f.setFeatureStructure("");
		f.store();
		int id = f.getComponentId();
		f.close();
		HelpdeskUserFilter uf = builder.getHelpdeskUserFilter();
		uf.setFilter_id(id);
		uf.setUser_id(String.valueOf(u.getId()));
		uf.setAccess("1");
		uf.setVisible("1");
		uf.store();
		uf.close();
		return id;
	}
}
