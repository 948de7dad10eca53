package cz.zenvovan.jobpool.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import cz.zenvovan.jobpool.TestApplication;
import cz.zenvovan.jobpool.TestApplication.Browser;
import cz.zenvovan.jobpool.TestData;
import cz.zenvovan.jobpool.TestDirectory;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;

/**
 * A customer with LDAP active (its settings pointed at the test directory): sign-in with the
 * directory's password, the LDAP synchronization of its users, SSO tokens of a client program.
 */
public class LdapCustomerTest {

	private static final String MISMATCH = "Wrong user name or password.";

	private static JdbcTemplate jdbc() throws Exception {
		return new JdbcTemplate((DataSource) TestApplication.context().getBean("dataSource"));
	}

	private static Users users() throws Exception {
		TestApplication.context();
		return TaskpoolLowLevelDomain.getInstance().getUsers();
	}

	/** The customer's administrator saves LDAP settings pointing at the test directory. @return his browser */
	static Browser ldapCustomer(Customer c) throws Exception {
		Browser admin = new Browser();
		admin.post("login.do", "username", c.getCode() + "-admin", "password", "secret", "code", c.getCode());
		admin.post("servlet/CustomerConfigServlet", "action", "UpdateConfig", "ldapActive", "true", "ldapHostname", TestDirectory.url(),
				"ldapLogin", TestDirectory.MANAGER, "ldapPassword", "password", "ldapBase", "ou=people," + TestDirectory.BASE,
				"ldapSearch", "uid={0}", "ldapSearchUser", "(objectClass=inetOrgPerson)", "ldapUseDN", "true", "ldapMapLogin", "uid",
				"ldapMapFirstname", "givenName", "ldapMapLastname", "sn", "ldapMapPhone", "telephoneNumber", "ldapMapEmail", "mail");
		return admin;
	}

	/** A user of the customer, synchronized with the directory or not; his password in the database is "secret". */
	private static User user(Customer c, String username, boolean ldapSync) throws Exception {
		User u = TestData.user(username);
		jdbc().update("UPDATE user SET customerId = ?, ldapSync = ? WHERE id = ?", c.getId(), ldapSync, u.getId());
		return u;
	}

	/** A synchronized user logs in with the directory's password, not with a wrong one nor with the database's. */
	@Test
	public void userLogsInWithDirectoryPassword() throws Exception {
		Customer c = TestData.customer("Dir" + System.nanoTime());
		ldapCustomer(c);
		user(c, "jnovak", true);
		String page = new Browser().post("login.do", "username", "jnovak", "password", "dirpass1", "code", c.getCode());
		assertTrue(page, page.contains("href=\"logout.do\""));
		for (String wrong : new String[] { "dirpass2", "secret" }) {
			page = new Browser().post("login.do", "username", "jnovak", "password", wrong, "code", c.getCode());
			assertTrue(page, page.contains(MISMATCH) && page.contains("action=\"login.do\""));
		}
		// the administrator, not synchronized, keeps his own password
		page = new Browser().post("login.do", "username", c.getCode() + "-admin", "password", "secret", "code", c.getCode());
		assertTrue(page, page.contains("href=\"logout.do\""));
	}

	/**
	 * From the LDAP settings page: the automatic run updates a changed user; the manual steps create
	 * one directory user and skip the other; a user gone from the directory is deactivated.
	 */
	@Test
	public void synchronizationUpdatesCreatesAndDeactivates() throws Exception {
		Customer c = TestData.customer("Sync" + System.nanoTime());
		Browser admin = ldapCustomer(c);
		User jnovak = user(c, "jnovak", true);
		User gone = user(c, "gone" + System.nanoTime(), true);
		assertTrue(admin.get("servlet/CustomerConfigServlet").contains("href=\"LDAPSynchronizationServlet\""));
		String page = admin.get("servlet/LDAPSynchronizationServlet");
		assertTrue(page, page.contains("<td id=\"all\">3</td>"));

		page = admin.post("servlet/LDAPSynchronizationServlet", "action", "SyncAuto");
		User u = users().getUser(jnovak.getId());
		assertEquals("Novak jnovak@example.com 111", u.getLastname() + " " + u.getEmail() + " " + u.getPhone());
		String created = find("<td id=\"login\">(\\w+)</td>", page);
		page = admin.post("servlet/LDAPSynchronizationServlet", "action", "SyncManual", "subAction", "Create");
		String skipped = find("<td id=\"login\">(\\w+)</td>", page);
		page = admin.post("servlet/LDAPSynchronizationServlet", "action", "SyncManual", "subAction", "Skip");
		u = users().getUser(users().getUserIdLogin(c.getId(), created));
		assertTrue(u.isLdapSync() && u.getEmail().equals(created + "@example.com"));
		assertEquals(0, users().getUserIdLogin(c.getId(), skipped));

		assertTrue(page, page.contains("<td id=\"tpLogin\">" + gone.getUsername() + "</td>"));
		page = admin.post("servlet/LDAPSynchronizationServlet", "action", "SyncManualMissing", "subAction", "DeActivate");
		assertEquals(Users.CLOSED, users().getUser(gone.getId()).getStatusid());
		assertTrue(page, page.contains("id=\"done\""));
	}

	/** A directory user whose name an unsynchronized user has is not created anew but linked to that user. */
	@Test
	public void takenNameIsLinkedNotCreated() throws Exception {
		Customer c = TestData.customer("Link" + System.nanoTime());
		Browser admin = ldapCustomer(c);
		User mkral = user(c, "mkral", false);
		admin.get("servlet/LDAPSynchronizationServlet");
		String page = admin.post("servlet/LDAPSynchronizationServlet", "action", "SyncAuto");
		while (!find("<td id=\"login\">(\\w+)</td>", page).equals("mkral")) {
			page = admin.post("servlet/LDAPSynchronizationServlet", "action", "SyncManual", "subAction", "Skip");
		}
		page = admin.post("servlet/LDAPSynchronizationServlet", "action", "SyncManual", "subAction", "Create");
		assertTrue(page, page.contains("This user name is already taken.") && page.contains("<td id=\"login\">mkral</td>"));
		admin.post("servlet/LDAPSynchronizationServlet", "action", "SyncManual", "subAction", "Update", "userId", "" + mkral.getId());
		User u = users().getUser(mkral.getId());
		assertTrue(u.isLdapSync() && u.getLastname().equals("Kral"));
	}

	/** A client's encrypted data of now gets a token that logs its user in once; bad or old data gets no token. */
	@Test
	public void ssoTokenLogsInOnce() throws Exception {
		// the client names the customer by its code, read as a number
		Customer c = TestData.customer(String.valueOf(System.nanoTime() % 1000000000));
		ldapCustomer(c);
		user(c, "pdvorak", true);
		Browser client = new Browser();
		// data of an earlier day is not taken again
		String data = "&login=pdvorak&machine=pc7&customerID=" + c.getCode();
		assertEquals("ERR: Time not valid", client.post("servlet/LDAPLoginServlet", "data", TestDirectory.clientData("time=2024/1/1 8:0:0" + data)));
		String answer = client.post("servlet/LDAPLoginServlet", "data", TestDirectory.clientData("time=" + TestDirectory.now() + data));
		assertTrue(answer, answer.startsWith("OK: "));
		String token = answer.substring(4);
		String page = new Browser().get("login.do?id=" + token);
		assertTrue(page, page.contains("href=\"logout.do\""));
		page = new Browser().get("login.do?id=" + token);
		assertTrue(page, page.contains("action=\"login.do\"") && !page.contains("href=\"logout.do\""));
		assertEquals("ERR: Cannot decrypt data", client.post("servlet/LDAPLoginServlet", "data", "bm90IGVuY3J5cHRlZA=="));
	}

	private static String find(String regex, String page) {
		Matcher m = Pattern.compile(regex).matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}
}
