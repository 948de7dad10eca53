package cz.zenvovan.jobpool.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
 * Users: self-registration, the customer's administrator's user screens, switching identity and pool.
 */
public class UserScreensTest {

	/**
	 * A new template over the application's "dataSource" bean on each call, so the asserts read
	 * what the screens wrote.
	 */
	private static JdbcTemplate jdbc() throws Exception {
		return new JdbcTemplate((DataSource) TestApplication.context().getBean("dataSource"));
	}

	private static Browser login(String username, String code) throws Exception {
		Browser browser = new Browser();
		// Logs in with the password "secret" and the given customer code; the returned browser
		// keeps the session for later requests.
		browser.post("login.do", "username", username, "password", "secret", "code", code);
		return browser;
	}

	/** A new customer registers itself with its first user, who then logs in (no licence date: the smallest limits). */
	@Test
	public void registeredCustomerLogsIn() throws Exception {
		// System.nanoTime() keeps the username and customer name unique when the tests run again
		// against the same database.
		String name = "reg" + System.nanoTime();
		Browser browser = new Browser();
		assertTrue(browser.get("index.do").contains("href=\"editRegister.do\""));
		assertTrue(browser.get("editRegister.do").contains("action=\"/register.do\""));
		String page = browser.post("register.do", "name", "Registered " + name, "username", name, "password", "pw",
				"firstname", "Eva", "lastname", name, "email", name + "@example.com", "langid", "1");
		assertTrue(page, page.contains("action=\"login.do\""));
		// The self-registered user logs in with an empty customer code.
		page = browser.post("login.do", "username", name, "password", "pw", "code", "");
		assertTrue(page, browser.location.contains("/list") && page.contains("Registered " + name));
		// After registration the customer counts only its first user.
		assertEquals(1, jdbc().queryForInt("SELECT users FROM customer WHERE name = ?", "Registered " + name));
	}

	/**
	 * The customer's administrator creates users up to the limit (the editor closes at the last one), then
	 * ends on the licence page; edits a
	 * user; deactivating a logged-in user ends his session; the user's pools pop-up lists his pool.
	 */
	@Test
	public void administratorManagesUsersUpToLimit() throws Exception {
		Customer c = TestData.customer("Users" + System.nanoTime());
		// A limit of 3 users: the administrator, Eva and Jan. Jan's save closes the editor, and a
		// further Create shows the licence page.
		c.setUsers(3);
		c.setDevUsers(1);
		TaskpoolLowLevelDomain.getInstance().getCustomers().update(c);
		Browser admin = login(c.getCode() + "-admin", c.getCode());
		assertTrue(admin.get("listUsers.do").contains(c.getCode() + "-admin"));

		String name = c.getCode() + "-eva";
		assertTrue(admin.get("editUser.do?action=Create").contains("action=\"/saveUser.do\""));
		// Later steps rewrite this array by index: 1 action, 3 id, 5 username, 7 password, 9
		// password2, 13 lastname, 17 statusid.
		String[] form = { "action", "Create", "id", "0", "username", name, "password", "secret", "password2", "secret",
				"firstname", "Eva", "lastname", "Nova", "email", "eva@example.com", "statusid", "1", "langid", "1",
				"notifType", "2", "notifInterval", "1", "timeOfRememberMe", "3600" };
		String page = admin.post("saveUser.do", form);
		assertTrue(page, page.contains("id=\"saved\""));
		int eva = jdbc().queryForInt("SELECT id FROM user WHERE username = ?", name);
		// The second new user reaches the limit of 3.
		form[5] = c.getCode() + "-jan";
		assertTrue(admin.post("saveUser.do", form).contains("id=\"winclose\""));
		assertTrue(admin.get("editUser.do?action=Create").contains("id=\"license\""));

		form[1] = "Edit";
		form[3] = "" + eva;
		form[5] = name;
		// An Edit with both password fields empty still saves.
		form[7] = "";
		form[9] = "";
		form[13] = "Novakova";
		assertTrue(admin.post("saveUser.do", form).contains("id=\"saved\""));
		assertEquals("Novakova", jdbc().queryForObject("SELECT lastname FROM user WHERE id = ?", String.class, eva));

		// The administrator takes role 4 in the pool and Eva role 2.
		TestData.pool(c, "Evas pool", false, c.getUser(), 4, new User(eva), 2);
		page = admin.get("ShowUserInPoolsServlet?id=" + eva);
		assertTrue(page, page.contains("Evas pool"));

		Browser evaBrowser = login(name, c.getCode());
		assertTrue(evaBrowser.get("list?xsl=lf.xsl&format=html").contains("href=\"logout.do\""));
		// Status 2 deactivates Eva; her next request gets the login form.
		form[17] = "2";
		admin.post("saveUser.do", form);
		assertTrue(evaBrowser.get("list?xsl=lf.xsl&format=html").contains("action=\"login.do\""));
		// reactivated: a submitter takes no developer of the licence, whatever the administrator's role in her pool
		form[17] = "1";
		page = login(c.getCode() + "-admin", c.getCode()).post("saveUser.do", form);
		assertTrue(page, page.contains("id=\"saved\""));
	}

	/** The administrator of the application is offered "Switch to this user" only on the users of his customer, as the switch accepts. */
	@Test
	public void applicationAdministratorSwitchesWithinHisCustomer() throws Exception {
		// firstRun gives the code of the application administrator's customer.
		String code = IndexActionTest.firstRun();
		int admin = jdbc().queryForInt("SELECT userId FROM customer WHERE code = ?", code);
		Customer other = TestData.customer("Other" + System.nanoTime());
		Browser root = CustomerScreensTest.root(code);
		String page = root.get("listUsers.do");
		// The other customer's administrator is listed but has no switch link; the own customer's
		// administrator has one.
		assertTrue(page, page.contains(other.getCode() + "-admin") && !page.contains("switchIdentity.do?id=" + other.getUser().getId() + "\"")
				&& page.contains("switchIdentity.do?id=" + admin + "\""));
		page = root.get("switchIdentity.do?id=" + admin);
		assertTrue(page, page.contains("editCustomer.do?action=Edit&id="));
	}

	/** A user switches to another user of his customer and back; the active pool changes. */
	@Test
	public void switchIdentityAndBackAndChangePool() throws Exception {
		Customer c = TestData.customer("Switch" + System.nanoTime());
		User other = TestData.user(c.getCode() + "-other");
		int pool = TestData.pool(c, "Shared", false, c.getUser(), 4, other, 2);
		jdbc().update("UPDATE user SET customerId = ? WHERE id = ?", c.getId(), other.getId());
		TestData.filter(c.getUser(), "All", "1=1");
		TestData.filter(other, "All", "1=1");
		Browser browser = login(c.getCode() + "-admin", c.getCode());

		String page = browser.get("switchIdentity.do?id=" + other.getId());
		assertTrue(page, page.contains(c.getCode() + "-other") && page.contains("switchIdentity.do?id=" + c.getUser().getId()));
		page = browser.get("switchIdentity.do?id=" + c.getUser().getId());
		assertTrue(page, page.contains("Jan " + c.getCode() + "-admin"));

		assertTrue(page, page.contains("changeJobpool.do?archiv=0&id=" + pool));
		browser.get("changeJobpool.do?archiv=0&id=" + pool);
		assertEquals(pool, jdbc().queryForInt("SELECT activeJobpoolId FROM user WHERE id = ?", c.getUser().getId()));
	}
}
