/*
 * Sets up one helpdesk pool whose extranet can sign users in both against the in-memory LDAP
 * directory and against a MariaDB table made by the test, then drives the helpdesk servlets
 * through a Browser. The @BeforeClass method builds the external database, a customer, a pool and
 * one task owned by the directory user mkral, and writes the pool's metatags. All four tests share
 * the static pool id, eid, task and customer it leaves behind. They check the login form, per-user
 * task visibility, the task detail's owner check, a client program's one-time token, and the
 * editor's user search.
 */
package cz.zenvovan.helpdesk.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.HelpdeskPool;
import cz.zenvovan.jobpool.TestApplication;
import cz.zenvovan.jobpool.TestApplication.Browser;
import cz.zenvovan.jobpool.TestData;
import cz.zenvovan.jobpool.TestDirectory;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.util.LinkEncoder;

/**
 * Sign-in to the helpdesk extranet against the directory (metatags 300-337 of the helpdesk pool)
 * and against an external database (400-437: a table in a MariaDB database of the test's own), the
 * token of a client program, the helpdesk user search.
 */
public class HelpdeskSignInTest {
	/**
	 * Served as the value of metatag 331; the tests spot a refused sign-in only by the <p
	 * id="error"> that the template shows when hd_login_error is set.
	 */
	private static final String LOGIN_PAGE = "<form method=\"post\"><input name=\"hd_username\" value=\"<#hd_username>\">"
			+ "<input type=\"password\" name=\"hd_password\"><select name=\"hd_authentication\"><#hd_authentication_options></select>"
			+ "<#if \"hd_login_error\"><p id=\"error\">Wrong</p></#endif></form>";
	/**
	 * Set once by helpdeskPool and read by every test, so the tests depend on it having run first.
	 */
	private static int jobpool;
	private static String eid;
	private static Job task;
	private static Customer customer;

	@BeforeClass
	public static void helpdeskPool() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate((DataSource) TestApplication.context().getBean("dataSource"));
		// With no test.db property the database is jobpool_test_ext.
		String db = System.getProperty("test.db", "jobpool_test") + "_ext";
		// Dropping first gives each run an empty contact table, so the two rows below are not
		// inserted twice.
		jdbc.execute("DROP DATABASE IF EXISTS " + db);
		jdbc.execute("CREATE DATABASE " + db);
		jdbc.execute("CREATE TABLE " + db + ".contact (login VARCHAR(20), pwd VARCHAR(20), firstname VARCHAR(20), "
				+ "lastname VARCHAR(20), email VARCHAR(40), phone VARCHAR(20), company VARCHAR(20), note VARCHAR(20))");
		// acme1 has the password dbpass; acme2 has dbpass2, which the overview test posts for
		// acme1 to show that query 411 checks the password per login.
		jdbc.execute("INSERT INTO " + db + ".contact VALUES ('acme1', 'dbpass', 'Eva', 'Acme', 'eva@acme.example', '555', 'Acme', 'VIP'),"
				+ " ('acme2', 'dbpass2', 'Adam', 'Bolt', 'adam@acme.example', '556', 'Acme', '')");

		// The nanoTime suffix keeps the customer name unique across runs.
		Customer c = customer = TestData.customer("Extranet" + System.nanoTime());
		jobpool = TestData.pool(c, "Extranet", false, c.getUser(), 4);
		task = TestData.task(jobpool, c.getUser(), "Printer is broken", "1.1.2030", 1);
		// Binding the task to the LDAP user mkral is why mkral sees it, while acme1 does not and
		// pdvorak is refused its detail.
		jdbc.update("UPDATE job SET helpdeskUserId = 'mkral', helpdeskAuthentication = 'ldap' WHERE id = ?", task.getId());

		HelpdeskPool pool = HelpdeskFactory.newInstance().getComponentBuilder().getHelpdeskPoolByJpid(jobpool);
		// Alternating Integer metatag numbers and String values; the loop below casts by position,
		// so an odd length or a swapped pair throws.
		Object[] metatags = { 300, "1", 301, TestDirectory.url(), 302, TestDirectory.MANAGER, 303, "password",
				304, "ou=people," + TestDirectory.BASE, 305, "uid={0}", 326, "(objectClass=inetOrgPerson)", 327, "1",
				306, "givenName", 307, "sn", 308, "mail", 309, "telephoneNumber", 310, "o", 328, "uid", 334, "Directory",
				400, "1", 401, "com.mysql.jdbc.Driver", 402, "jobpool", 403, "jobpool",
				404, "jdbc:mysql://127.0.0.1:3306/" + db + "?useSSL=false", 405, "select * from contact where login = '{0}'",
				411, "select count(*) from contact where login = '{0}' and pwd = '{1}'", 406, "firstname", 407, "lastname",
				408, "email", 409, "phone", 410, "company", 428, "login", 437, "note", 434, "Customers",
				52, "" + jobpool, 330, "1", 331, LOGIN_PAGE, 39, "<h1><#hd_subject></h1>", 315, "<p id=\"user\"><#hd_user_id_extern></p>", 318, "<p><#hd_subject></p>", 321, "", 18, "1", 6027, "4=true" };
		for (int i = 0; i < metatags.length; i += 2) {
			pool.setMetatag((Integer) metatags[i], (String) metatags[i + 1]);
		}
		// The encoded component id is the eid that every servlet call of these tests passes.
		eid = String.valueOf(LinkEncoder.encodeId(pool.getComponentId()));
		// Stores the metatags set above for the servlets to read.
		pool.storeAndClose();
	}

	/** Posts the login form of HelpdeskOverview (the pool's eid) or HelpdeskView (the task's id). */
	private static String signIn(Browser b, String servlet, String authentication, String username, String password) throws Exception {
		// HelpdeskView is addressed by the task's encoded component id as "id"; any other servlet
		// gets the pool's eid.
		boolean view = servlet.equals("HelpdeskView");
		return b.post("servlet/" + servlet, "lang", "cs", view ? "id" : "eid", view ? "" + LinkEncoder.encodeId(task.getComponentId()) : eid,
				"hd_submit", "1", "hd_authentication", authentication, "hd_username", username, "hd_password", password);
	}

	/** The overview's login form signs in a directory user and a database user, each to his own tasks; a wrong password is refused. */
	@Test
	public void overviewSignsInAgainstDirectoryAndDatabase() throws Exception {
		Browser b = new Browser();
		String page = b.get("servlet/HelpdeskOverview?lang=cs&eid=" + eid);
		// The select holds one option per authentication source, labelled by metatags 334 and 434.
		assertTrue(page, page.contains("<option value='ldap'>Directory</option>") && page.contains("<option value='database'>Customers</option>"));
		// mkral's wrong password is refused before his right one is tried.
		assertTrue(signIn(b, "HelpdeskOverview", "ldap", "mkral", "dirpass1").contains("<p id=\"error\">"));
		page = signIn(b, "HelpdeskOverview", "ldap", "mkral", "dirpass3");
		assertTrue(page, page.contains("<p id=\"user\">mkral</p>") && page.contains("<p>Printer is broken</p>"));

		// A fresh Browser drops mkral's session, so the database sign-in starts signed out.
		b = new Browser();
		assertTrue(signIn(b, "HelpdeskOverview", "database", "acme1", "dbpass2").contains("<p id=\"error\">"));
		page = signIn(b, "HelpdeskOverview", "database", "acme1", "dbpass");
		// acme1 signs in but owns no task, so the task subject must not appear.
		assertTrue(page, page.contains("<p id=\"user\">acme1</p>") && !page.contains("Printer is broken"));
	}

	/** A task's detail asks for its own user: another directory user is refused, its user sees the task. */
	@Test
	public void taskDetailSignsInItsOwnUser() throws Exception {
		Browser b = new Browser();
		// pdvorak is a valid directory user but not the task's helpdesk user, so the detail
		// refuses him.
		assertTrue(signIn(b, "HelpdeskView", "ldap", "pdvorak", "dirpass2").contains("<p id=\"error\">"));
		String page = signIn(b, "HelpdeskView", "ldap", "mkral", "dirpass3");
		assertTrue(page, page.contains("<h1>Printer is broken</h1>"));
	}

	/** A client program's token (encrypted data) signs its user in once through HelpdeskDynamic's lid. */
	@Test
	public void clientTokenSignsInOnce() throws Exception {
		Browser client = new Browser();
		// The sign-in data is encrypted the way the servlet decrypts it; a current time is sent
		// because the servlet receives a time field.
		String answer = client.post("servlet/HelpdeskLoginLDAP", "eid", eid, "data", TestDirectory.clientData("time=" + TestDirectory.now() + "&login=mkral&machine=pc9"));
		assertTrue(answer, answer.startsWith("OK: "));
		// Strips the "OK: " prefix, four characters, leaving the token.
		String token = answer.substring(4);
		Browser b = new Browser();
		b.get("servlet/HelpdeskDynamic?lang=cs&eid=" + eid + "&lid=" + token);
		// The lid visit on HelpdeskDynamic signed mkral into this Browser's session.
		assertTrue(b.get("servlet/HelpdeskOverview?lang=cs&eid=" + eid).contains("<p id=\"user\">mkral</p>"));
		b = new Browser();
		b.get("servlet/HelpdeskDynamic?lang=cs&eid=" + eid + "&lid=" + token);
		// A second use of the same token signs no one in, so the overview shows the login form
		// again.
		assertTrue(b.get("servlet/HelpdeskOverview?lang=cs&eid=" + eid).contains("name=\"hd_password\""));
	}

	/** The user search of the helpdesk task's editor finds directory and database users by the beginning of a name. */
	@Test
	public void userSearchFindsDirectoryAndDatabaseUsers() throws Exception {
		Browser b = new Browser();
		// Signs in as the customer's own administrator, who may open the task editor.
		b.post("login.do", "username", customer.getCode() + "-admin", "password", "secret", "code", customer.getCode());
		String editor = b.get("editJob.do?action=Create&helpdesk=true&jobpoolId=" + jobpool);
		assertTrue(editor, editor.contains("action=\"servlet/LoadHelpdeskAuthenticationUsers\""));
		String xml = b.get("servlet/LoadHelpdeskAuthenticationUsers?helpdeskAuthentication=ldap&query=Kr&jobpoolid=" + jobpool);
		// "Kr" matches the directory's mkral by surname; the expected XML is compared whole, so
		// attribute order and empty note matter.
		assertEquals("<root><user username=\"Marie Kral\" userid=\"mkral\" company=\"Other\" email=\"mkral@example.com\" phone=\"333\" note=\"\"/></root>", xml);
		xml = b.get("servlet/LoadHelpdeskAuthenticationUsers?helpdeskAuthentication=database&query=Ev&jobpoolid=" + jobpool);
		// "Ev" matches only acme1's first name; acme2 (Adam Bolt) is left out.
		assertEquals("<root><user username=\"Eva Acme\" userid=\"acme1\" company=\"Acme\" email=\"eva@acme.example\" phone=\"555\" note=\"VIP\"/></root>", xml);
	}
}
