/*
 * Drives the web application's pool screens as a logged-in customer administrator or developer. It
 * covers creating and editing a pool, the licence's developer limit, per-member notification
 * settings, closing and exporting, and what a developer is denied. It also provides the static
 * helpers `login`, `member` and `pool`, which `MailSenderScreensTest` reuses to build users,
 * sessions and pool form posts. Each test creates its own customer with a `System.nanoTime()`
 * suffix. Results are checked in the returned HTML, in the rights reported by
 * `TaskpoolLowLevelDomain`, and in the database through `jdbc()`.
 */
package cz.zenvovan.jobpool.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
 * Pools: the customer's administrator creates and edits pools, the licence's developer limit, the
 * notification settings per pool and per user, closing and exporting a pool.
 */
public class PoolScreensTest {

	/**
	 * Package-visible so other tests here can query the same database. Each call wraps the
	 * context's `dataSource` bean in a new `JdbcTemplate`.
	 */
	static JdbcTemplate jdbc() throws Exception {
		return new JdbcTemplate((DataSource) TestApplication.context().getBean("dataSource"));
	}

	/**
	 * Posts the login form with the user's name, the password `secret` and the customer's code.
	 * The tests then use the same `Browser` for the pages that need that login.
	 */
	public static Browser login(User u, Customer c) throws Exception {
		Browser browser = new Browser();
		browser.post("login.do", "username", u.getUsername(), "password", "secret", "code", c.getCode());
		return browser;
	}

	/** A user of the customer. */
	public static User member(Customer c, String name) throws Exception {
		// The user is created apart from the customer and then attached to it by updating
		// `customerId` directly in the user table.
		User u = TestData.user(c.getCode() + "-" + name);
		jdbc().update("UPDATE user SET customerId = ? WHERE id = ?", c.getId(), u.getId());
		return u;
	}

	/** The fields of the pool's page as a browser posts them, the switches and members given. */
	public static String[] pool(String action, int id, String name, String... more) {
		// Default name/value pairs of the pool form, alternating as a browser would post them. The
		// `more` pairs are appended after them by `CustomerScreensTest.concat`, so repeated names
		// such as two `developer` entries are posted as several values.
		String[] form = { "action", action, "id", "" + id, "name", name, "type", "2", "days", "3",
				"canBeTaken", "1", "returnTo", "0", "propZad", "1", "propDev", "1", "propDevS", "0", "showStatJbm", "1",
				"showStatDev", "1", "notifType", "2", "notifInterval", "1", "marktimeSyncState", "0",
				"formatPriorityOverview", "number", "formatPriorityDetail", "number", "firstItemOfListTasks", "comment" };
		return CustomerScreensTest.concat(form, more);
	}

	/**
	 * The customer's administrator creates a pool with a service manager, a developer and a submitter from
	 * the menu's pool list, then edits its rights and priorities: they come back, the members' access
	 * follows their roles.
	 */
	@Test
	public void administratorCreatesAndEditsPool() throws Exception {
		Customer c = TestData.customer("Pools" + System.nanoTime());
		User dev = member(c, "dev");
		User cust = member(c, "cust");
		Browser admin = login(c.getUser(), c);
		assertTrue(admin.get("list?xsl=lf.xsl&format=html").contains("href=\"listJobpools.do\""));
		assertTrue(admin.get("listJobpools.do").contains("editJobpool.do?action=Create"));
		String page = admin.get("editJobpool.do?action=Create");
		assertTrue(page, page.contains("<option value=\"" + dev.getId() + "\">"));

		String name = "Pool of " + c.getCode();
		// The `@theFile` pair is posted as the logo upload. The end of the test finds the stored
		// file and removes it.
		page = admin.postMultipart("saveJobpool.do", pool("Create", 0, name, "statusId", "1", "manager", "" + c.getUser().getId(),
				"developer", "" + dev.getId(), "jobmaster", "" + cust.getId(), "maxPriority", "5", "@theFile", "GIF89a"));
		assertTrue(page, page.contains("id=\"saved\""));
		int id = jdbc().queryForInt("SELECT id FROM jobpool WHERE name = ?", name);
		// Rights as the access lists report them after the save: 8 for the developer and 2 for the
		// user posted as `jobmaster`.
		assertEquals(8, TaskpoolLowLevelDomain.getInstance().getAccessLists().getAccessList(dev.getId()).getJobpoolRight(id));
		assertEquals(2, TaskpoolLowLevelDomain.getInstance().getAccessLists().getAccessList(cust.getId()).getJobpoolRight(id));

		// The edit posts the submitter as a second developer, sets comment and price rights,
		// lowers `maxPriority` to 4 with a label for level 4, and turns on `pop3Active`.
		page = admin.postMultipart("saveJobpool.do", pool("Edit", id, name, "statusId", "1", "manager", "" + c.getUser().getId(),
				"developer", "" + dev.getId(), "developer", "" + cust.getId(), "canHiddenCommentD", "on", "defaultCommentD", "-3",
				"priceRightCustomerIndexed[11]", "true", "maxPriority", "4", "englishPriorityLabel[4]", "Urgent", "pop3Active", "1"));
		assertTrue(page, page.contains("id=\"saved\""));
		page = admin.get("editJobpool.do?action=Edit&id=" + id);
		// Only index 11 of `priceRightCustomerIndexed` was posted, so index 0 must come back
		// unchecked. This shows the checkboxes reflect what was saved.
		assertTrue(page, page.contains("value=\"Urgent\"") && page.contains("name=\"maxPriority\" size=\"3\" value=\"4\"")
				&& page.contains("name=\"canHiddenCommentD\" value=\"on\" checked")
				&& page.contains("name=\"priceRightCustomerIndexed[11]\" value=\"true\" checked")
				&& !page.contains("name=\"priceRightCustomerIndexed[0]\" value=\"true\" checked")
				&& page.contains("<option value=\"" + cust.getId() + "\" selected>") && page.contains("name=\"pop3Active\" value=\"1\" checked"));
		// After being posted as a developer, the former submitter now has right 8.
		assertEquals(8, TaskpoolLowLevelDomain.getInstance().getAccessLists().getAccessList(cust.getId()).getJobpoolRight(id));
		Matcher logo = Pattern.compile("<img src=\"(logos/\\d+theFile.txt)\"").matcher(page);
		// Deleting the uploaded logo from the webapp directory also proves it was stored under
		// `logos/` with the name shown in the page.
		assertTrue(page, logo.find() && new File(TestApplication.WEBAPP, logo.group(1)).delete());
	}

	/** A pool without a name is refused with the form's message; developers past the customer's limit end on the licence page. */
	@Test
	public void namelessPoolAndTooManyDevelopersAreRefused() throws Exception {
		Customer c = TestData.customer("Limit" + System.nanoTime());
		// Lowers the customer's developer limit to 1 and stores it, so the second create below
		// ends on the licence page.
		c.setDevUsers(1);
		TaskpoolLowLevelDomain.getInstance().getCustomers().update(c);
		User dev = member(c, "dev");
		Browser admin = login(c.getUser(), c);
		admin.get("editJobpool.do?action=Create");
		// An empty name is refused with the form's message before any limit applies.
		String page = admin.postMultipart("saveJobpool.do", pool("Create", 0, "", "statusId", "1", "manager", "" + c.getUser().getId()));
		assertTrue(page, page.contains("The pool name is required."));
		page = admin.postMultipart("saveJobpool.do", pool("Create", 0, "Too big", "statusId", "1", "manager", "" + c.getUser().getId(),
				"developer", "" + dev.getId()));
		assertTrue(page, page.contains("id=\"license\""));
		// Neither refused create stored a pool for this customer.
		assertEquals(0, jdbc().queryForInt("SELECT COUNT(*) FROM jobpool WHERE customerId = ?", c.getId()));
	}

	/** A member's notification settings are saved from the pool's page (a summary without its start is refused) and from the user's page and shown again. */
	@Test
	public void notificationSettingsAreSavedAndShownAgain() throws Exception {
		Customer c = TestData.customer("Notif" + System.nanoTime());
		User dev = member(c, "dev");
		// Creates the pool with the administrator in role 4 and the developer in role 8.
		int pool = TestData.pool(c, "Notified", false, c.getUser(), 4, dev, 8);
		Browser admin = login(c.getUser(), c);
		String page = admin.get("editJobpoolUserJ.do?jobpoolId=" + pool + "&userId=" + dev.getId());
		assertTrue(page, page.contains("<option value=\"" + dev.getId() + "\" selected"));
		// An empty `notifStart` together with a given `notifStop` is refused with the
		// required-start message.
		page = admin.post("saveJobpoolUserU.do", "action", "Edit", "userId", "" + dev.getId(), "jobpoolId", "" + pool, "notifBy", "4",
				"notifType", "4", "notifInterval", "2", "notifStart", "", "notifStop", "16:30");
		assertTrue(page, page.contains("The start of notifications is required."));
		page = admin.post("saveJobpoolUserU.do", "action", "Edit", "userId", "" + dev.getId(), "jobpoolId", "" + pool, "notifBy", "4",
				"notifType", "4", "notifInterval", "2", "notifStart", "8:00", "notifStop", "16:30");
		assertTrue(page, page.contains("id=\"winclose\""));
		page = admin.get("editJobpoolUserJ.do?jobpoolId=" + pool + "&userId=" + dev.getId());
		// The member's page shows the saved start time and the `notifBy` choice 4 checked.
		assertTrue(page, page.contains("value=\"8:00\"") && page.contains("name=\"notifBy\" value=\"4\" checked"));

		// The same settings are reached from the user's side, with the pool preselected in the
		// list.
		page = admin.get("editJobpoolUserU.do?userId=" + c.getUser().getId() + "&jobpoolId=" + pool);
		assertTrue(page, page.contains("<option value=\"" + pool + "\" selected"));
		admin.post("saveJobpoolUserU.do", "action", "Edit", "userId", "" + c.getUser().getId(), "jobpoolId", "" + pool,
				"notifBy", "2", "notifType", "1", "notifInterval", "1");
		page = admin.get("editJobpoolUserU.do?userId=" + c.getUser().getId() + "&jobpoolId=" + pool);
		assertTrue(page, page.contains("name=\"notifBy\" value=\"2\" checked"));
	}

	/**
	 * Closing a pool moves it to the closed list; the pool's export gives its settings as XML to the customer's
	 * administrator, nothing to another customer's administrator nor to a visitor.
	 */
	@Test
	public void closedPoolIsListedAsClosedAndExported() throws Exception {
		Customer c = TestData.customer("Close" + System.nanoTime());
		int pool = TestData.pool(c, "Closing", false, c.getUser(), 4);
		Browser admin = login(c.getUser(), c);
		assertTrue(admin.get("editJobpool.do?action=Edit&id=" + pool).contains("servlet/ExportPool?id=" + pool));
		// `statusId` 2 closes the pool; the export below reports the same value.
		String page = admin.postMultipart("saveJobpool.do", pool("Edit", pool, "Closing", "statusId", "2", "manager", "" + c.getUser().getId()));
		assertTrue(page, page.contains("id=\"saved\""));
		page = admin.get("listJobpools.do");
		// The pool's link must appear after the `closed` marker, that is, in the list of closed
		// pools.
		assertTrue(page, page.indexOf("id=" + pool + "\"") > page.indexOf("id=\"closed\""));
		page = admin.get("servlet/ExportPool?id=" + pool);
		assertTrue(page, page.contains("<Name>Closing</Name>") && page.contains("<StatusID>2</StatusID>"));
		Customer other = TestData.customer("Other" + System.nanoTime());
		// Another customer's administrator and a visitor without a login both get an empty body
		// from the export.
		assertEquals("", login(other.getUser(), other).get("servlet/ExportPool?id=" + pool));
		assertEquals("", new Browser().get("servlet/ExportPool?id=" + pool));
	}

	/**
	 * A developer gets neither the pool list nor a pool's page; where the pool forbids developers to change
	 * their notifications, his own change is not saved.
	 */
	@Test
	public void developerCannotManagePoolsNorChangeForbiddenNotifications() throws Exception {
		Customer c = TestData.customer("Dev" + System.nanoTime());
		User dev = member(c, "dev");
		Browser admin = login(c.getUser(), c);
		admin.get("editJobpool.do?action=Create");
		admin.postMultipart("saveJobpool.do", pool("Create", 0, "Strict", "statusId", "1", "manager", "" + c.getUser().getId(),
				"developer", "" + dev.getId(), "canRealChangeNotif", "true"));
		// The customer has only this one pool, so the single-row query finds it.
		int pool = jdbc().queryForInt("SELECT id FROM jobpool WHERE customerId = ?", c.getId());
		String[] settings = { "action", "Edit", "userId", "" + dev.getId(), "jobpoolId", "" + pool, "notifBy", "4", "notifType", "2",
				"notifInterval", "1" };
		// The administrator first stores the developer's settings with `notifType` 2, the value
		// checked at the end.
		admin.post("saveJobpoolUserU.do", settings);

		Browser developer = login(dev, c);
		assertTrue(!developer.get("list?xsl=lf.xsl&format=html").contains("listJobpools.do"));
		// A developer asking for the pool list is sent to the login form.
		assertTrue(developer.get("listJobpools.do").contains("action=\"login.do\""));
		assertTrue(developer.get("editJobpool.do?action=Edit&id=" + pool).contains("id=\"winclose\""));
		assertTrue(developer.get("editJobpoolUserU.do?userId=" + dev.getId() + "&jobpoolId=" + pool).contains("id=\"noRight\""));
		// Index 9 holds the value of `notifType`, so the developer now asks for 1 instead of 2.
		settings[9] = "1";
		// The page still closes as after a save, but the row keeps `notifType` 2.
		assertTrue(developer.post("saveJobpoolUserU.do", settings).contains("id=\"winclose\""));
		assertEquals(2, jdbc().queryForInt("SELECT notifType FROM jobpooluser WHERE userId = ?", dev.getId()));
	}
}
