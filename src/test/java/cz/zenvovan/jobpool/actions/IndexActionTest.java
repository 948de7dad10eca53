package cz.zenvovan.jobpool.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import cz.zenvovan.jobpool.TestApplication;
import cz.zenvovan.jobpool.TestApplication.Browser;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.Customers;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

/**
 * The entry page: the first run on an empty database and the language of the login page.
 */
public class IndexActionTest {

	/**
	 * Makes a customer and its administrator "admin" by the first run on an emptied database and gives
	 * the customer a code of its own, for logging in as that administrator.
	 * @return the customer's code
	 */
	public static String firstRun() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate((DataSource) TestApplication.context().getBean("dataSource"));
		jdbc.execute("DELETE FROM customer");
		String code = "c" + System.nanoTime();
		new Browser().get("index.do?customer=" + code + "&email=admin%40" + code + ".example");
		Customers customers = TaskpoolLowLevelDomain.getInstance().getCustomers();
		Customer c = customers.getCustomer(jdbc.queryForInt("SELECT id FROM customer WHERE name = ?", code));
		c.setCode(code);
		customers.update(c);
		return code;
	}

	/** First run: on an empty database index.do with the customer and the e-mail makes them and shows the login page. */
	@Test
	public void firstRunCreatesCustomerAndAdministrator() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate((DataSource) TestApplication.context().getBean("dataSource"));
		jdbc.execute("DELETE FROM customer");
		Browser browser = new Browser();
		assertTrue(browser.get("index.do").contains("name=\"customer\""));

		String name = "First run " + System.nanoTime();
		String page = browser.get("index.do?customer=" + URLEncoder.encode(name, "UTF-8") + "&email=admin%40first.example");
		assertTrue(page, page.contains("action=\"login.do\""));
		assertFalse(page, page.contains("name=\"customer\""));
		Customer c = TaskpoolLowLevelDomain.getInstance().getCustomers().getCustomer(
				jdbc.queryForInt("SELECT id FROM customer WHERE name = ?", name));
		User admin = TaskpoolLowLevelDomain.getInstance().getUsers().getUser(c.getUser().getId());
		assertEquals("admin", admin.getUsername());
		assertEquals("admin@first.example", admin.getEmail());
	}

	/** Language: lang=2 shows the login page in Czech, lang=3 in German, lang=1 in English. */
	@Test
	public void loginPageInTheChosenLanguage() throws Exception {
		firstRun();
		Browser browser = new Browser();
		assertTrue(browser.get("index.do?lang=2").contains("<title>Taskpool - Přihlášení</title>"));
		assertTrue(browser.get("index.do?lang=3").contains("<title>Taskpool - Anmeldung</title>"));
		assertTrue(browser.get("index.do?lang=1").contains("<title>Taskpool - Log in</title>"));
	}
}
