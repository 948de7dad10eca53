package cz.zenvovan.helpdesk.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import cz.zenvovan.jobpool.TestApplication;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

public class DBUpdatesImplTest {

	/** First run: version 99 on an empty database makes the customer, its administrator and the administrator of the application. */
	@Test
	public void firstRunCreatesCustomerAndAdministrator() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate((DataSource) TestApplication.context().getBean("dataSource"));
		// All three tables are emptied so that the check below reports TABLES_EMPTY before the
		// run; the run is only asserted from that state.
		jdbc.execute("DELETE FROM customer");
		jdbc.execute("DELETE FROM user");
		jdbc.execute("DELETE FROM accesslist");
		assertEquals(CheckDbConnect.TABLES_EMPTY, new CheckDbConnect().checkDbConnect().getCode());

		DBUpdates dbu = TaskpoolLowLevelDomain.getInstance().getDbUpdates();
		dbu.setPatameter(DBUpdatesImpl.CUSTOMER_NAME, "First Ltd");
		dbu.setPatameter(DBUpdatesImpl.ADMIN_MAIL, "admin@first.example");
		// The update log is read under this same version after the run, so the two numbers must
		// change together.
		dbu.setVersion(99);
		dbu.run();

		assertTrue(dbu.isComplete());
		assertEquals(CheckDbConnect.OK_SINGLE_LICENCE, new CheckDbConnect().checkDbConnect().getCode());
		int customerId = jdbc.queryForInt("SELECT id FROM customer WHERE name = 'First Ltd'");
		Customer c = TaskpoolLowLevelDomain.getInstance().getCustomers().getCustomer(customerId);
		User admin = TaskpoolLowLevelDomain.getInstance().getUsers().getUser(c.getUser().getId());
		assertEquals("admin@first.example", admin.getEmail());
		assertEquals(customerId, admin.getCustomerId());
		AccessList al = TaskpoolLowLevelDomain.getInstance().getAccessLists().getAccessList(admin.getId());
		assertTrue(!al.isAdmin());
		assertEquals(customerId, al.getCustomer());
		// Customer id 0 in checkUsername still finds the customer's administrator, although his
		// customerId is the new customer's.
		assertEquals(admin.getId(), TaskpoolLowLevelDomain.getInstance().getUsers().checkUsername(0, "admin", "admin"));
		// the administrator of the application: a user of the customer who administers none
		int root = TaskpoolLowLevelDomain.getInstance().getUsers().checkUsername(customerId, "root", "root");
		al = TaskpoolLowLevelDomain.getInstance().getAccessLists().getAccessList(root);
		assertTrue(al.isAdmin());
		assertEquals(0, al.getCustomer());
		// the update runner logged it, and a fresh database has no update waiting
		assertEquals("DONE_SUCCESSFUL", TaskpoolLowLevelDomain.getInstance().getUpdateLog().getUpdateByVersion(99).getState());
		assertTrue(!dbu.newUpdateAvailable());
	}

	/** Version 1 runs the base schema again on an existing database without harm. */
	@Test
	public void baseSchemaRunsAgain() throws Exception {
		// Starting the context makes the domain singleton usable; unlike the first test nothing is
		// deleted, so the base schema runs over tables that already exist.
		TestApplication.context();
		DBUpdates dbu = TaskpoolLowLevelDomain.getInstance().getDbUpdates();
		dbu.update(1);
		assertEquals("DONE_SUCCESSFUL", TaskpoolLowLevelDomain.getInstance().getUpdateLog().getUpdateByVersion(1).getState());
	}
}
