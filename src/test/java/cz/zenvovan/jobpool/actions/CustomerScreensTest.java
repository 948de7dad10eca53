/*
 * Exercises the customer screens end to end through a Browser, checking results both in the
 * returned pages and straight in the database through JdbcTemplate. Helpers log in either a fresh
 * customer's administrator, given an access-list right, or the first run's root user. Licence
 * texts come from the generator screen and are fed back to saveCustomer.do, where a tampered text
 * is refused and a genuine one sets the limits. Exporting and deleting are asynchronous, so their
 * tests poll a status page until a marker appears. Each test makes its own customer or reuses the
 * first run's, with nanoTime suffixes keeping names unique.
 */
package cz.zenvovan.jobpool.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import cz.zenvovan.jobpool.TestApplication;
import cz.zenvovan.jobpool.TestApplication.Browser;
import cz.zenvovan.jobpool.TestData;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

/**
 * The administrator's customer screens: list, create and edit with the licence, the licence key,
 * delete, export; the customer's LDAP settings.
 */
public class CustomerScreensTest {

	/**
	 * A new template over the application's dataSource on every call; nothing is cached between
	 * tests.
	 */
	private static JdbcTemplate jdbc() throws Exception {
		return new JdbcTemplate((DataSource) TestApplication.context().getBean("dataSource"));
	}

	/** Logs in the administrator of the application (the administrator of a customer of his own). */
	static Browser administrator() throws Exception {
		Customer c = TestData.customer("Adm" + System.nanoTime());
		// The right is recorded for this user's id before login, so the session opened below
		// starts with it.
		TaskpoolLowLevelDomain.getInstance().getAccessLists().setRight(0, new int[] { c.getUser().getId() }, 1);
		Browser browser = new Browser();
		browser.post("login.do", "username", c.getCode() + "-admin", "password", "secret", "code", c.getCode());
		return browser;
	}

	/**
	 * DOTALL lets .*? span line breaks in the page; the regex must have a capturing group, because
	 * group 1 is returned, and a miss fails the test with the whole page as message.
	 */
	public static String find(String regex, String page) {
		Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	/**
	 * Create a customer with limits and an expiry date, edit it; a nameless customer and a licence
	 * whose key does not match are refused; the licence key of the generator is imported.
	 */
	@Test
	public void administratorCreatesAndEditsCustomer() throws Exception {
		Browser admin = administrator();
		User owner = TestData.user("owner" + System.nanoTime());
		String name = "Created" + System.nanoTime();
		assertTrue(admin.get("editCustomer.do?action=Create").contains("name=\"expirationDateString\""));
		String page = admin.postMultipart("saveCustomer.do", "action", "Create", "name", name, "statusid", "1",
				"userid", "" + owner.getId(), "type", "0", "users", "3", "devUsers", "1", "jobpools", "2", "hdpools", "1",
				"jobs", "10", "expirationDateString", "1.1.2031");
		assertTrue(page, page.contains("id=\"winclose\""));
		// The name is unique by its nanoTime suffix, so exactly one row is expected.
		int id = jdbc().queryForInt("SELECT id FROM customer WHERE name = ?", name);
		Customer c = TaskpoolLowLevelDomain.getInstance().getCustomers().getCustomer(id);
		assertEquals(3, c.getUsers());
		// The stored expiry equals 1.1.2031 parsed as d.M.yyyy, that is local midnight of that day
		// in milliseconds.
		assertEquals(new SimpleDateFormat("d.M.yyyy").parse("1.1.2031").getTime(), c.getExpirationDate().longValue());

		page = admin.get("editCustomer.do?action=Edit&id=" + id);
		assertTrue(page, page.contains("value=\"" + name + "\""));
		// Only users changes, from 3 to 4, so the check below proves the edit was saved.
		page = admin.postMultipart("saveCustomer.do", "action", "Edit", "id", "" + id, "name", name + " Ltd", "statusid", "1",
				"userid", "" + owner.getId(), "type", "0", "users", "4", "devUsers", "1", "jobpools", "2", "hdpools", "1",
				"jobs", "10", "expirationDateString", "1.1.2031");
		assertTrue(page, page.contains("id=\"winclose\""));
		assertEquals(4, TaskpoolLowLevelDomain.getInstance().getCustomers().getCustomer(id).getUsers());

		// An empty name must be refused with the message, not saved.
		page = admin.postMultipart("saveCustomer.do", "action", "Edit", "id", "" + id, "name", "", "statusid", "1",
				"userid", "" + owner.getId(), "type", "0");
		assertTrue(page, page.contains("The customer name is required."));

		admin.get("editGenCustomer.do");
		page = admin.post("showGenCustomer.do", "generate", "true", "userid", "1", "name", name + " Ltd", "users", "7",
				"devUsers", "2", "jobpools", "3", "hdpools", "1", "expirationDateString", "1.6.2032");
		// The generator shows the licence text in <pre id="licence">; its hashCode line must carry
		// the value shown in the hash cell.
		String licence = find("<pre id=\"licence\">(.*?)</pre>", page);
		assertTrue(page, licence.contains("hashCode=" + find("<td id=\"hash\">(.*?)</td>", page)));

		// Type 1 is posted together with a licence file, so the limits come from the licence
		// rather than from form fields.
		String[] edit = { "action", "Edit", "id", "" + id, "name", name + " Ltd", "statusid", "1", "userid", "" + owner.getId(), "type", "1" };
		// Raising users=7 to users=70 leaves the hash unchanged, so the key no longer matches and
		// is refused.
		page = admin.postMultipart("saveCustomer.do", concat(edit, "@licenceFile", licence.replace("users=7", "users=70")));
		assertTrue(page, page.contains("The licence key is wrong."));
		page = admin.postMultipart("saveCustomer.do", concat(edit, "@licenceFile", licence));
		assertTrue(page, page.contains("id=\"winclose\""));
		// 7 comes from the licence text, not from the 4 saved earlier.
		assertEquals(7, TaskpoolLowLevelDomain.getInstance().getCustomers().getCustomer(id).getUsers());
	}

	/** Logs in the administrator of the application that the first run made (user root), at the customer of the code. */
	public static Browser root(String code) throws Exception {
		Browser browser = new Browser();
		// The first run's root user signs in at the given customer code.
		browser.post("login.do", "username", "root", "password", "root", "code", code);
		return browser;
	}

	/** The first run's customer has no licence date: the administrator of the application opens it from "Customers", raises its limits and saves it. */
	@Test
	public void firstRunCustomerIsEditedWithoutLicenceDate() throws Exception {
		String code = IndexActionTest.firstRun();
		int id = jdbc().queryForInt("SELECT id FROM customer WHERE code = ?", code);
		Browser root = root(code);
		assertTrue(root.get("listCustomer.do").contains("editCustomer.do?action=Edit&amp;id=" + id));
		String page = root.get("editCustomer.do?action=Edit&id=" + id);
		// The first run's customer has no expiry, so the field is rendered empty.
		assertTrue(page, page.contains("name=\"expirationDateString\" value=\"\""));
		// Resubmits the edit form's own fields with only users and jobpools changed, leaving the
		// expiry empty.
		page = root.postMultipart("saveCustomer.do", Browser.fields(page, "saveCustomer", "users", "5", "jobpools", "3"));
		assertTrue(page, page.contains("id=\"winclose\""));
		Customer c = TaskpoolLowLevelDomain.getInstance().getCustomers().getCustomer(id);
		// Saving without a date keeps the expiry null rather than storing some default.
		assertTrue(c.getUsers() == 5 && c.getJobpools() == 3 && c.getExpirationDate() == null);
	}

	/** The administrator of the application makes a user, then a new customer with that user as its administrator, who logs in. */
	@Test
	public void applicationAdministratorMakesCustomerForNewUser() throws Exception {
		Browser root = root(IndexActionTest.firstRun());
		String name = "boss" + System.nanoTime();
		String page = root.get("editUser.do?action=Create");
		page = root.post("saveUser.do", Browser.fields(page, "saveUser", "username", name, "password", "pw", "password2", "pw",
				"firstname", "Bob", "lastname", name, "email", name + "@example.com"));
		// The user is created before the customer so that the customer form can name him by id.
		assertTrue(page, page.contains("id=\"saved\""));
		int boss = jdbc().queryForInt("SELECT id FROM user WHERE username = ?", name);
		page = root.get("editCustomer.do?action=Create");
		page = root.postMultipart("saveCustomer.do", Browser.fields(page, "saveCustomer", "name", "Company " + name, "code", name,
				"userid", "" + boss, "users", "3", "devUsers", "1", "jobpools", "1", "hdpools", "1", "jobs", "10", "expirationDateString", "1.1.2040"));
		assertTrue(page, page.contains("id=\"winclose\""));
		int id = jdbc().queryForInt("SELECT id FROM customer WHERE code = ?", name);

		Browser browser = new Browser();
		page = browser.post("login.do", "username", name, "password", "pw", "code", name);
		// The new user logs in at his own customer's code and is redirected to the list, which
		// offers editing of that customer.
		assertTrue(page, browser.location.contains("/list") && page.contains("editCustomer.do?action=Edit&id=" + id));
	}

	/** The customer's administrator imports in "My company" a licence file of the key generator, as the editor posts it. */
	@Test
	public void licenceFileIsImportedOnItsOwn() throws Exception {
		String code = IndexActionTest.firstRun();
		String name = jdbc().queryForObject("SELECT name FROM customer WHERE code = ?", String.class, code);
		Browser root = root(code);
		root.get("editGenCustomer.do");
		String licence = find("<pre id=\"licence\">(.*?)</pre>", root.post("showGenCustomer.do", "generate", "true", "userid", "1",
				"name", name, "users", "7", "devUsers", "2", "jobpools", "3", "hdpools", "1", "expirationDateString", "1.6.2040"));

		Browser admin = new Browser();
		// The first run's customer administrator signs in; the edit link is taken from his page,
		// since the customer id is not known here.
		String page = admin.post("login.do", "username", "admin", "password", "admin", "code", code);
		page = admin.get(find("href=\"(editCustomer.do\\?action=Edit&id=\\d+)\"", page));
		page = admin.postMultipart("saveCustomer.do", Browser.fields(page, "saveCustomer", "type", "1", "@licenceFile", licence));
		assertTrue(page, page.contains("id=\"winclose\""));
		// 7 is the users limit written into the generated licence.
		assertEquals(7, jdbc().queryForInt("SELECT users FROM customer WHERE code = ?", code));
	}

	/**
	 * Copies a and then b into a new array; for 12 and 2 elements the result has 14 and neither
	 * input is changed.
	 */
	static String[] concat(String[] a, String... b) {
		String[] all = new String[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	/** The list of customers pages by 30 and orders by the column chosen. */
	@Test
	public void customerListPagesAndOrders() throws Exception {
		// Pages hold 30 customers, so at least 31 rows are needed for page 2 to exist.
		while (jdbc().queryForInt("SELECT COUNT(*) FROM customer") <= 30) {
			TestData.customer("Paged" + System.nanoTime());
		}
		Browser admin = administrator();
		String first = admin.get("listCustomer.do?orderColumn=name&orderType=ASC");
		String second = admin.get("listCustomer.do?page=2&orderColumn=name&orderType=ASC");
		// The current page number is shown in bold on each page.
		assertTrue(second, second.contains("<b>2</b>") && first.contains("<b>1</b>"));
		String firstName = find("id=\"customers\".*?target=\"_blank\">([^<]*)</a>", first);
		String lastName = find("id=\"customers\".*?target=\"_blank\">([^<]*)</a>", admin.get("listCustomer.do?orderColumn=name&orderType=DESC"));
		// The first name listed in ascending order must be the smallest name in the table, and in
		// descending order the largest.
		assertEquals(jdbc().queryForObject("SELECT MIN(name) FROM customer", String.class), firstName);
		assertEquals(jdbc().queryForObject("SELECT MAX(name) FROM customer", String.class), lastName);
		// The first page's first customer must not appear on page 2.
		assertTrue(!second.contains(">" + firstName + "</a>"));
	}

	/**
	 * Export writes the customer's data as XML files into a ZIP, also a task's date field (no string value) and an autotask
	 * without an end date; delete removes its users and pools.
	 */
	@Test
	public void customerIsExportedAndDeleted() throws Exception {
		Customer c = TestData.customer("Gone" + System.nanoTime());
		int pool = TestData.pool(c, "Doomed pool", false, c.getUser(), 4);
		int task = TestData.task(pool, c.getUser(), "Doomed task", "1.1.2030", 1).getId();
		// A date field value with no string value, which the export must still write.
		jdbc().update("INSERT INTO dynamicfieldvalue (jobId, dynamicFieldId, valueDate) VALUES (?, 1, ?)", task, System.currentTimeMillis());
		// An autotask with no end date set, the other case the export must handle.
		jdbc().update("INSERT INTO autotask (name, pool, customer, active) VALUES ('Doomed autotask', ?, ?, 2)", pool, c.getId());
		Browser admin = administrator();

		String page = admin.get("ExportCustomer?id=" + c.getId());
		// The export runs in the background; up to 100 polls 200 ms apart, about 20 seconds, wait
		// for its done marker.
		for (int i = 0; i < 100 && !page.contains("exportCustomerDone"); i++) {
			Thread.sleep(200);
			page = admin.get("exportCustomer.jsp");
		}
		// The file path reported is relative to the web application folder.
		String file = find("EXPORT DONE - file: (\\S+)", admin.get("ExportCustomer?done=1"));
		ZipFile zip = new ZipFile(new File(TestApplication.WEBAPP, file));
		for (String entry : new String[] { "customer.xml", "users.xml", "pools.xml", "jobs.xml", "autotasks.xml" }) {
			assertNotNull(entry, zip.getEntry(entry));
		}
		// The \A delimiter makes next() return the whole entry, which must hold the task's name.
		assertTrue(new java.util.Scanner(zip.getInputStream(zip.getEntry("jobs.xml")), "UTF-8").useDelimiter("\\A").next().contains("Doomed task"));
		zip.close();

		// The first request only asks for confirmation; its link escapes & as &amp;.
		assertTrue(admin.get("deleteCustomer.do?cid=" + c.getId()).contains("deleteCustomer.do?confirm=1&amp;cid=" + c.getId()));
		page = admin.get("deleteCustomer.do?confirm=1&cid=" + c.getId());
		// Deletion also runs in the background; polling ends when the page offers accept=1.
		for (int i = 0; i < 100 && !page.contains("accept=1"); i++) {
			Thread.sleep(200);
			page = admin.get("deleteCustomer.do?confirm=1");
		}
		assertTrue(admin.get("deleteCustomer.do?confirm=1&accept=1").contains("id=\"deleted\""));
		// Deleting the customer also removes its users and its pool.
		assertEquals(0, jdbc().queryForInt("SELECT COUNT(*) FROM user WHERE customerId = ?", c.getId()));
		assertEquals(0, jdbc().queryForInt("SELECT COUNT(*) FROM jobpool WHERE id = ?", pool));
	}

	/** The customer's administrator saves the LDAP settings and sees them again. */
	@Test
	public void ldapSettingsAreSavedAndShownAgain() throws Exception {
		Customer c = TestData.customer("Ldap" + System.nanoTime());
		Browser browser = new Browser();
		browser.post("login.do", "username", c.getCode() + "-admin", "password", "secret", "code", c.getCode());
		assertTrue(browser.get("servlet/CustomerConfigServlet").contains("name=\"ldapHostname\""));
		String page = browser.post("servlet/CustomerConfigServlet", "action", "UpdateConfig", "ldapActive", "true",
				"ldapHostname", "127.0.0.1:3389", "ldapBase", "dc=example,dc=com", "ldapMapLogin", "uid");
		// A saved configuration answers with the window-closing page.
		assertTrue(page, page.contains("id=\"winclose\""));
		page = browser.get("servlet/CustomerConfigServlet");
		// Reloading must show the stored host and base and the active box checked.
		assertTrue(page, page.contains("value=\"127.0.0.1:3389\"") && page.contains("value=\"dc=example,dc=com\"")
				&& page.contains("name=\"ldapActive\" value=\"true\" checked"));
	}
}
