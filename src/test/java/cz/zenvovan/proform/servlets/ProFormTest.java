package cz.zenvovan.proform.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import cz.zenvovan.jobpool.TestApplication;
import cz.zenvovan.jobpool.TestApplication.Browser;
import cz.zenvovan.jobpool.TestData;

/**
 * The ProForm order form of WEB-INF/proform/dscript/roche.ds: predicateToXml renders it, dataToPredicate
 * takes it.
 */
public class ProFormTest {

	private static Browser login() throws Exception {
		// Each login uses a new customer, so its code and its "-admin" user are unique to this
		// test.
		String code = TestData.customer("ProForm" + System.nanoTime()).getCode();
		Browser browser = new Browser();
		String page = browser.post("login.do", "username", code + "-admin", "password", "secret", "code", code);
		// The main page menu offers the order form only to a logged-in user.
		assertTrue(page, page.contains("href=\"predicateToXml?inputId=0&inputAction=order\""));
		return browser;
	}

	private static int stored(String customer) throws Exception {
		return new JdbcTemplate((DataSource) TestApplication.context().getBean("dataSource")).queryForInt(
				"SELECT COUNT(*) FROM fields WHERE category = 'order' AND field = 'customer' AND content = ?", "'" + customer + "'");
	}

	/** From the menu of the main page: the form with valid values stores the order, which the view lists. */
	@Test
	public void validOrderIsStoredAndListed() throws Exception {
		Browser browser = login();
		String page = browser.get("predicateToXml?inputId=0&inputAction=order");
		// The rendered form posts to dataToPredicate, offers product A3, marks customer as
		// required, and passes the action back as a hidden value.
		assertTrue(page, page.contains("<form action=\"dataToPredicate\" method=\"post\">") && page.contains("<option value=\"A3\">")
				&& page.contains("name=\"customer\" type=\"text\" required") && page.contains("value=\"order\" name=\"inputAction\""));
		String customer = "Firm" + System.nanoTime();
		page = browser.post("dataToPredicate", "inputId", "0", "inputAction", "order", "customer", customer, "product", "A3", "quantity", "12");
		// After a valid post, the response is the view listing the new order.
		assertTrue(page, page.contains("<td>" + customer + "</td><td>A3</td><td>12</td>"));
		assertEquals(1, stored(customer));
	}

	/** A quantity out of 1 to 99 comes back with the error message and the values given; nothing is stored. */
	@Test
	public void invalidQuantityComesBackWithMessage() throws Exception {
		String customer = "Firm" + System.nanoTime();
		// The value 0 is below the range of 1 to 99.
		String page = login().post("dataToPredicate", "inputId", "0", "inputAction", "order", "customer", customer, "product", "A3", "quantity", "0");
		// The form comes back filled with the submitted customer, so nothing typed is lost.
		assertTrue(page, page.contains("The quantity must be a number from 1 to 99.") && page.contains("value=\"" + customer + "\""));
		assertFalse(page, page.contains("<td>" + customer));
		assertEquals(0, stored(customer));
	}

	/** Without a login the form leads to the login page; a quote in the submitted action stores nothing. */
	@Test
	public void noLoginOrQuotedActionEndsAtIndex() throws Exception {
		Browser browser = new Browser();
		assertTrue(browser.get("predicateToXml?inputId=0&inputAction=order").contains("action=\"login.do\""));
		String customer = "Firm" + System.nanoTime();
		// Without a login, even an action containing a quote ends at the login page, and nothing
		// is stored.
		String page = browser.post("dataToPredicate", "inputId", "0", "inputAction", "order'", "customer", customer, "product", "A3", "quantity", "5");
		assertTrue(page, page.contains("action=\"login.do\""));
		assertEquals(0, stored(customer));
	}
}
