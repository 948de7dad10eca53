package cz.zenvovan.jobpool.actions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.HttpCookie;
import java.net.URI;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import cz.zenvovan.jobpool.TestApplication;
import cz.zenvovan.jobpool.TestApplication.Browser;
import cz.zenvovan.jobpool.TestData;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.utils.LoginUtils;
import cz.zenvovan.marktime.utils.TripleDES;

/**
 * Logging in and out of the web application.
 */
public class LoginActionTest {

	private static final String MISMATCH = "Wrong user name or password.";
	private static final String EXPIRED = "The licence of your company is not valid or has expired.";

	/** Right password: an administrator of a licensed customer comes to the task list (forward "admin"). */
	@Test
	public void administratorComesToTaskList() throws Exception {
		Customer c = TestData.customer("Admin" + System.nanoTime());
		TaskpoolLowLevelDomain.getInstance().getAccessLists().setRight(0, new int[] { c.getUser().getId() }, 1);
		Browser browser = new Browser();
		String page = browser.post("login.do", "username", c.getCode() + "-admin", "password", "secret", "code", c.getCode());
		assertTrue(page, browser.location.contains("/list"));
		assertTrue(page, page.contains("href=\"logout.do\""));
	}

	/**
	 * The first run's customer carries no licence date (the smallest limits): its administrator comes to the main
	 * page with the menu of his customer, the administrator of the application (root) with the customers' menu.
	 */
	@Test
	public void firstAdministratorsSeeMenu() throws Exception {
		String code = IndexActionTest.firstRun();
		Browser browser = new Browser();
		String page = browser.post("login.do", "username", "admin", "password", "admin", "code", code);
		assertTrue(page, browser.location.contains("/list"));
		assertTrue(page, !page.contains("href=\"listCustomer.do\"") && page.contains("href=\"listUsers.do\"")
				&& page.contains("editCustomer.do?action=Edit&id=") && page.contains("servlet/CustomerConfigServlet"));
		page = CustomerScreensTest.root(code).get("list?xsl=lf.xsl&format=html");
		assertTrue(page, page.contains("href=\"listCustomer.do\"") && !page.contains("editCustomer.do?action=Edit&id="));
	}

	/** A licence date in the past, or a licence whose key does not match its limits, ends at the licence check. */
	@Test
	public void expiredOrTamperedLicenceIsRefused() throws Exception {
		Customer expired = TestData.customer("Expired" + System.nanoTime());
		expired.setExpirationDate(System.currentTimeMillis() - 86400000L);
		TaskpoolLowLevelDomain.getInstance().getCustomers().update(expired);
		Browser browser = new Browser();
		String page = browser.post("login.do", "username", expired.getCode() + "-admin", "password", "secret", "code", expired.getCode());
		assertTrue(page, page.contains(EXPIRED) && page.contains("action=\"login.do\""));

		Customer tampered = TestData.customer("Tampered" + System.nanoTime());
		new JdbcTemplate((DataSource) TestApplication.context().getBean("dataSource"))
				.update("UPDATE customer SET users = 500 WHERE id = ?", tampered.getId());
		page = browser.post("login.do", "username", tampered.getCode() + "-admin", "password", "secret", "code", tampered.getCode());
		assertTrue(page, page.contains(EXPIRED) && page.contains("action=\"login.do\""));
	}

	/** Wrong password, or an empty one: the login page again with error.password.mismatch. */
	@Test
	public void wrongOrEmptyPasswordIsRefused() throws Exception {
		String code = TestData.customer("Refused" + System.nanoTime()).getCode();
		Browser browser = new Browser();
		String page = browser.post("login.do", "username", code + "-admin", "password", "wrong", "code", code);
		assertTrue(page, page.contains(MISMATCH) && page.contains("action=\"login.do\""));
		page = browser.post("login.do", "username", code + "-admin", "password", "", "code", code);
		assertTrue(page, page.contains(MISMATCH) && page.contains("action=\"login.do\""));
		assertFalse(browser.get("list?xsl=lf.xsl&format=html").contains("href=\"logout.do\""));
	}

	/** Log in as a user, then log out: the session ends and the task list leads to the login page. */
	@Test
	public void logoutEndsSession() throws Exception {
		String code = TestData.customer("Logout" + System.nanoTime()).getCode();
		Browser browser = new Browser();
		String page = browser.post("login.do", "username", code + "-admin", "password", "secret", "code", code);
		assertTrue(page, page.contains("href=\"logout.do\""));
		assertTrue(browser.get("logout.do").contains("action=\"login.do\""));
		page = browser.get("list?xsl=lf.xsl&format=html");
		assertTrue(page, page.contains("action=\"login.do\""));
	}

	/** Remember me: a new session with only the cookie of the login is logged in again; the cookie holds no password. */
	@Test
	public void rememberMeLogsInAgainFromCookie() throws Exception {
		String code = TestData.customer("Remember" + System.nanoTime()).getCode();
		Browser browser = new Browser();
		browser.post("login.do", "username", code + "-admin", "password", "secret", "code", code, "rememberMe", "true");
		Browser later = new Browser();
		URI uri = new URI(TestApplication.url());
		for (HttpCookie cookie : browser.cookies.getCookieStore().get(uri)) {
			if (cookie.getName().equals(LoginUtils.COOKIE_NAME)) {
				assertTrue(cookie.isHttpOnly() && !TripleDES.decode(cookie.getValue()).contains("secret"));
				later.cookies.getCookieStore().add(uri, cookie);
			}
		}
		String page = later.get("index.do");
		assertTrue(later.location, later.location.contains("/list"));
		assertTrue(page, page.contains("href=\"logout.do\""));
	}
}
