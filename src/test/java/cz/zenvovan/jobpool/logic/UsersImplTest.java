/*
 * Exercises the user store of the domain singleton against the database of the running test
 * application: a create, read, update and delete round trip, the login checks by password, state
 * and customer, and the user lists of a customer and of a pool with their roles. The static domain
 * is set once in start, before any test runs. The helpers user and customer create rows at once,
 * and customer also creates its administrator. Each test uses its own names, so its counts cover
 * only the users it made itself.
 */
package cz.zenvovan.jobpool.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.struts.webapp.example.LabelValueBean;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import cz.zenvovan.jobpool.TestApplication;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.MailEntry;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.UsersListBean;
import cz.zenvovan.jobpool.beans.Utils;

/** Users through TaskpoolLowLevelDomain, as the application wires it. */
public class UsersImplTest {
	/**
	 * Shared by every test; filled only by start, so the helpers must not run before it.
	 */
	private static TaskpoolLowLevelDomain domain;

	@BeforeClass
	public static void start() throws Exception {
		// Called for its effect of starting the application, so getInstance below finds the domain
		// ready.
		TestApplication.context();
		domain = TaskpoolLowLevelDomain.getInstance();
	}

	private static User user(String username, int customerId) {
		User u = new User();
		u.setUsername(username);
		// Stored in hashed form; the login test passes the plain "secret" and gets the user back.
		u.setPassword(Utils.generatePassword("secret"));
		u.setFirstname("Eva");
		u.setLastname(username);
		u.setEmail(username + "@example.com");
		u.setCustomerId(customerId);
		u.setStatusid(Users.ACTIVE);
		u.setLangid(2);
		domain.getUsers().create(u);
		return u;
	}

	private static Customer customer(String name) {
		Customer c = new Customer();
		c.setName(name);
		c.setCode(name);
		c.setStatusid(1);
		// The administrator is made with customer 0, before the customer has an id;
		// listsForCustomerAndPool still counts him among the customer's four users.
		c.setUser(user(name + "-admin", 0));
		domain.getCustomers().create(c);
		return c;
	}

	@Test
	public void userRoundTrip() {
		Users us = domain.getUsers();
		User u = user("round-trip", 0);
		assertTrue(u.getId() > 0);

		User read = us.getUser(u.getId());
		assertEquals("round-trip", read.getUsername());
		// Full name is first name, a space, then last name: "Eva" + " " + "round-trip".
		assertEquals("Eva round-trip", read.getFullname());
		assertEquals("aktivní", read.getStatusStr());
		// An empty last-tasks queue reads back as "[]"; after adding 7 it reads "[7]".
		assertEquals("[]", read.getLastTasks());

		// the user form brings a new password in plain, and no customer nor active pool
		read.setLastname("Updated");
		read.setPassword("changed");
		read.setStatusid(Users.CLOSED);
		assertTrue(us.update(read));
		read = us.getUser(u.getId());
		assertEquals("Updated", read.getLastname());
		assertEquals(Users.CLOSED, read.getStatusid());
		// The user is now closed, so the login only works because the trailing true accepts closed
		// users.
		assertEquals(u.getId(), us.getUserIdLogin(0, "round-trip", "changed", true));

		read.getLastTasksQueue().addLast(7);
		us.updateLastTasks(read);
		assertEquals("[7]", us.getUser(u.getId()).getLastTasks());

		assertTrue(us.delete(u.getId()));
		assertNull(us.getUser(u.getId()));
	}

	/** Login hashes the password; a wrong password, a closed user or another customer give 0. */
	@Test
	public void loginChecksPasswordStateAndCustomer() {
		Users us = domain.getUsers();
		Customer c = customer("login-co");
		User u = user("login-user", c.getId());
		assertEquals(u.getId(), us.checkUsername(c.getId(), "login-user", "secret"));
		assertEquals(u.getId(), us.checkUsername(0, "login-user", "secret"));
		assertEquals(u.getId(), us.getUserIdLogin(c.getId(), "login-user", "secret"));
		assertEquals(0, us.checkUsername(c.getId(), "login-user", "wrong"));
		assertEquals(0, us.getUserIdLogin(c.getId(), "login-user", "wrong"));
		assertEquals(0, us.checkUsername(c.getId() + 1000, "login-user", "secret"));

		User closed = us.getUser(u.getId());
		closed.setStatusid(Users.CLOSED);
		us.update(closed);
		assertEquals(0, us.checkUsername(c.getId(), "login-user", "secret"));
		assertEquals(0, us.getUserIdLogin(c.getId(), "login-user", "secret"));
		assertEquals(u.getId(), us.getUserIdLogin(c.getId(), "login-user", "secret", true));
		// by name only (LDAP, MarkTime): any state
		assertEquals(u.getId(), us.getUserIdLogin(c.getId(), "login-user"));
		assertEquals(0, us.getUserIdLogin(c.getId(), "nobody"));
		assertFalse(us.checkFreeUsername(c.getId(), "login-user"));
		// The name is taken, but it counts as free when the id passed is the holder's own.
		assertTrue(us.checkFreeUsername(c.getId(), "login-user", u.getId()));
	}

	/** The lists of a customer and of a pool with the users' roles, and the pool's mail recipients. */
	@Test
	public void listsForCustomerAndPool() throws Exception {
		Users us = domain.getUsers();
		Customer c = customer("list-co");
		int adminId = c.getUser().getId();
		User dev = user("list-dev", c.getId());
		User cust = user("list-cust", c.getId());
		User closed = us.getUser(user("list-closed", c.getId()).getId());
		closed.setStatusid(Users.CLOSED);
		us.update(closed);

		JdbcTemplate jdbc = new JdbcTemplate((DataSource) TestApplication.context().getBean("dataSource"));
		jdbc.update("INSERT INTO jobpool (customerId, name, statusId) VALUES (?, 'list-pool', 1)", new Object[] { c.getId() });
		int poolId = jdbc.queryForInt("SELECT id FROM jobpool WHERE name = 'list-pool'");
		domain.getAccessLists().setRight(poolId, new int[] { dev.getId(), closed.getId() }, 8);
		domain.getAccessLists().setRight(poolId, new int[] { cust.getId() }, 2);

		// the customer administrator's user lists, split by state
		UsersListBean all = us.list(0, adminId, 2);
		assertEquals(4, all.getList().size());
		assertEquals(3, us.getUserForFilter(Users.ACTIVE, all.getList()).size());
		assertEquals(1, us.getUserForFilter(Users.CLOSED, all.getList()).size());

		UsersListBean pool = us.list(poolId, 0, 1, true);
		assertEquals(3, pool.getList().size());
		assertEquals(2, pool.getDevelopers().size());
		assertEquals(String.valueOf(cust.getId()), ((LabelValueBean) pool.getJobmasters().get(0)).getValue());
		assertEquals("Eva list-cust", ((LabelValueBean) pool.getJobmasters().get(0)).getLabel());
		// The one-argument form returns two of the three pool members.
		assertEquals(2, us.list(poolId).getList().size());

		UsersListBean others = us.listNotInJobpool(poolId, c.getId());
		assertEquals(1, others.getOthers().size());
		// The administrator is the only user of the customer outside the pool.
		assertEquals(String.valueOf(adminId), others.getOthersActive().get(0).getValue());
		assertEquals(4, us.listForCustomer(c.getId()).getOthers().size());
		assertEquals(4, us.getUsers(c.getId()).size());

		ArrayList<LabelValueBean> pools = new ArrayList<LabelValueBean>();
		// Only the value, the pool id, is used here, so the label stays empty.
		pools.add(new LabelValueBean("", String.valueOf(poolId)));
		assertEquals(3, us.getUsersForPools(pools).size());
		// With the right 2 only cust is left of the three members.
		assertEquals(1, us.getUsersForPools(pools, 2).size());

		List<MailEntry> mail = us.getMailEntry(poolId);
		assertEquals(2, mail.size());
		// Language id 2 gives country "cs" and lang "CZ".
		assertEquals("cs", mail.get(0).getCountry());
		assertEquals("CZ", mail.get(0).getLang());

		// the licence counts the active developer side of active pools
		assertEquals(1, domain.getCustomers().getLicenceDeveloperSide(0, c).intValue());
		assertEquals(2, domain.getCustomers().getLicenceDeveloperSide(poolId, c, new int[] { adminId },
				new int[] { dev.getId() }).intValue());

		// Returns the number of users deleted: all four of the customer.
		assertEquals(4, us.deleteAll(c.getId()).intValue());
		assertEquals(0, us.getUsers(c.getId()).size());
	}
}
