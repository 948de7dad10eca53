/*
 * Checks the customer, pool and access-right DAOs against the database of the context
 * TestApplication starts. The domain is fetched once in start and shared by every test. Each test
 * makes its own customer and users through TestData, writes through the DAOs, and reads back to
 * compare fields, counts and what updates and deletes leave behind. One count is taken as a
 * difference, since rows made by other tests share the database.
 */
package cz.zenvovan.jobpool.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static cz.zenvovan.jobpool.TestData.customer;
import static cz.zenvovan.jobpool.TestData.pool;
import static cz.zenvovan.jobpool.TestData.user;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import cz.zenvovan.jobpool.TestApplication;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.User;

/** Customers, pools and access rights through TaskpoolLowLevelDomain, as the application wires it. */
public class CustomersImplTest {
	/**
	 * Static, so the domain set once by start serves every test; it is null until start has run.
	 */
	private static TaskpoolLowLevelDomain domain;

	@BeforeClass
	public static void start() throws Exception {
		// Builds the Spring context first, so the getInstance call below returns the domain as the
		// application wires it.
		TestApplication.context();
		domain = TaskpoolLowLevelDomain.getInstance();
	}

	@Test
	public void customerRoundTrip() throws Exception {
		Customers cs = domain.getCustomers();
		// Read before the customer is made, so the check below sees exactly one new row whatever
		// other rows exist.
		int count = cs.getCount();
		Customer c = customer("Acme");
		User admin = c.getUser();
		assertEquals(count + 1, cs.getCount());

		Customer read = cs.getCustomer(c.getId());
		assertEquals("Acme", read.getName());
		// A new customer from TestData is expected to carry limits of 5 users and 3 developers,
		// and 1 current user, its administrator.
		assertEquals(5, read.getUsers());
		assertEquals(3, read.getDevUsers());
		assertEquals(c.getExpirationDate(), read.getExpirationDate());
		assertEquals(admin.getId(), read.getUser().getId());
		assertEquals(1, read.getCurUsers());
		// The string lookup finds the customer by "acme", the lower-case form of the name it was
		// made with.
		assertEquals(c.getId(), cs.getCustomer("acme").getId());
		assertEquals(c.getId(), domain.getUsers().getUser(admin.getId()).getCustomerId());
		// With id 0, as for a new customer, the code is taken; with the customer's own id it is
		// reported free, so saving the customer again keeps its code.
		assertFalse(cs.checkFreeCode("acme", 0));
		assertTrue(cs.checkFreeCode("acme", c.getId()));
		assertFalse(cs.checkUserId(0, admin.getId()));

		read.setName("Acme Corp");
		read.setUsers(7);
		assertTrue(cs.update(read));
		assertEquals(7, cs.getCustomer(c.getId()).getUsers());
		assertTrue(cs.list(1).size() >= 1);
	}

	/** A customer whose licence hash does not match its limits keeps no limits. */
	@Test
	public void badLicenceHashZeroesTheLimits() throws Exception {
		Customer c = customer("Shady");
		// Changes the stored limit straight in SQL, past the DAO, so the stored licence hash no
		// longer matches it.
		new JdbcTemplate((DataSource) TestApplication.context().getBean("dataSource"))
				.update("UPDATE customer SET users = 1000 WHERE id = ?", new Object[] { c.getId() });

		Customer read = domain.getCustomers().getCustomer(c.getId());
		assertEquals(0, read.getUsers());
		assertEquals(0, read.getJobpools());
		assertEquals(Long.valueOf(0), read.getExpirationDate());
		// The three-argument read with these flags returns the stored 1000 as it is, while the
		// plain read above gave 0.
		assertEquals(1000, domain.getCustomers().getCustomer(c.getId(), true, false).getUsers());
	}

	@Test
	public void poolRoundTripAndAccessRights() throws Exception {
		User dev = user("pool-dev");
		Customer c = customer("Pools");
		User admin = c.getUser();
		Jobpools jps = domain.getJobpools();

		int id = pool(c, "Support", false);
		assertTrue(id > 0);

		Jobpool read = jps.getSmallJobpool(id);
		assertEquals("Support", read.getName());
		assertTrue(read.isDevCanCreate());
		read.setName("Support desk");
		jps.update(read);
		assertEquals("Support desk", jps.getSmallJobpool(id, false).getName());
		assertEquals(1, jps.getJobpools(c.getId()).size());

		AccessLists als = domain.getAccessLists();
		// Grants role 8 in the pool to the developer only; the administrator, given nothing, gets
		// 0 back, and the pool becomes the developer's active one.
		als.setRight(id, new int[] { dev.getId() }, 8);
		assertEquals(8, als.getRoleForUser(dev.getId(), id));
		assertEquals(0, als.getRoleForUser(admin.getId(), id));
		assertEquals(8, als.getAccessList(dev.getId()).getJobpoolRight(id));
		assertEquals(id, domain.getUsers().getUser(dev.getId()).getActiveJobpoolId());
		// The developer side of the licence counts 1: the one developer just granted a right.
		assertEquals(1, domain.getCustomers().getLicenceDeveloperSide(0, c).intValue());

		Map<Integer, Boolean> rights = new HashMap<Integer, Boolean>();
		rights.put(10, Boolean.TRUE);
		jps.saveDeadlineSettings(id, 8, rights);
		assertEquals(Boolean.TRUE, jps.getSmallJobpool(id).getDeadlineRightDeveloper().get(10));

		// Deletes the customer's one pool and returns that count; the pool's access rights go with
		// it, while the customer stays.
		assertEquals(1, jps.deleteAll(c.getId()).intValue());
		assertNull(jps.getSmallJobpool(id, false));
		assertEquals(0, als.getRoleForUser(dev.getId(), id));
		assertNotNull(domain.getCustomers().getCustomer(c.getId()));
	}
}
