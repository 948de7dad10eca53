package cz.zenvovan.jobpool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

import cz.zenvovan.helpdesk.middle.HelpdeskPoolImpl;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;

/** Users, customers and pools made through the application's own DAOs, as its forms would make them. */
public class TestData {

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
		c.setExpirationDate(System.currentTimeMillis() + 86400000L);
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
		for (String right : new String[] { "deadline", "price", "priority" }) {
			for (String role : new String[] { "Customer", "CustomerManager", "Developer", "ServiceManager" }) {
				PropertyUtils.setProperty(jp, right + "Right" + role, new HashMap<Integer, Boolean>());
			}
		}
		for (String setting : new String[] { "canHiddenComment", "canPlainComment", "canChangeTaskDescription",
				"canChangeTaskName", "canCreateAutotask" }) {
			PropertyUtils.setProperty(jp, setting, HelpdeskPoolImpl.createRolesMap(Boolean.TRUE));
		}
		jp.setDefaultComment(new HashMap<Integer, Integer>());
		int id = domain().getJobpools().create(jp);
		for (int role : new int[] { 2, 4, 8, 16 }) {
			List<Integer> users = new ArrayList<Integer>();
			for (int i = 0; i < roles.length; i += 2) {
				if (roles[i + 1].equals(role)) {
					users.add(((User) roles[i]).getId());
				}
			}
			domain().getAccessLists().setRight(id, users, role);
		}
		return id;
	}
}
