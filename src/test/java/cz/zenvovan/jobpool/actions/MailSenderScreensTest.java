/*
 * Drives the running web application through `Browser` sessions to check two screens that map
 * sender e-mail addresses to users: a customer's own mapping list and a helpdesk pool's mapping of
 * directory users. Each test builds a fresh customer and its users with `TestData`, named with
 * `System.nanoTime()`, so runs do not collide with rows left by earlier runs. Pages are checked by
 * searching their HTML, and the stored result is read back from the `taskpoolpop3mapping` and
 * `pop3mapping` tables through a `JdbcTemplate` on the context's `dataSource` bean. Both tests
 * also plant a row of another customer or pool and check that this customer's administrator cannot
 * change it.
 */
package cz.zenvovan.jobpool.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.HelpdeskPool;
import cz.zenvovan.jobpool.TestApplication;
import cz.zenvovan.jobpool.TestApplication.Browser;
import cz.zenvovan.jobpool.TestData;
import cz.zenvovan.jobpool.TestDirectory;
import cz.zenvovan.jobpool.TestMail;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.User;

/**
 * The e-mail senders: the customer's sender addresses of its users (listTaskpoolPop3Mapping.do) and a
 * helpdesk pool's sender addresses of directory users (servlet/Pop3mappingServlet).
 */
public class MailSenderScreensTest {

	/**
	 * Builds a new `JdbcTemplate` on each call over the shared `dataSource` bean, so the
	 * assertions read the same database the screens write to.
	 */
	private static JdbcTemplate jdbc() throws Exception {
		return new JdbcTemplate((DataSource) TestApplication.context().getBean("dataSource"));
	}

	/**
	 * The customer's administrator maps an address to a user from the menu's list, changes and deletes it,
	 * maps all users by their e-mail; a mapped address is refused again with its message; a developer
	 * does not get the list.
	 */
	@Test
	public void administratorMapsSendersToUsers() throws Exception {
		Customer c = TestData.customer("Senders" + System.nanoTime());
		User dev = PoolScreensTest.member(c, "dev");
		Browser admin = PoolScreensTest.login(c.getUser(), c);
		assertTrue(admin.get("list?xsl=lf.xsl&format=html").contains("href=\"listTaskpoolPop3Mapping.do\""));
		assertTrue(admin.get("listTaskpoolPop3Mapping.do").contains("<option value=\"" + dev.getId() + "\">"));
		// An `id` of 0 asks for a new mapping, and the answer page shows the saved address again.
		String page = admin.post("saveTaskpoolPop3Mapping.do", "id", "0", "email", "dev@example.com", "userId", "" + dev.getId());
		assertTrue(page, page.contains("value=\"dev@example.com\""));
		// The same address for a different user must be refused, which leaves exactly one mapping
		// row for the customer. The lookup below depends on that.
		page = admin.post("saveTaskpoolPop3Mapping.do", "id", "0", "email", "dev@example.com", "userId", "" + c.getUser().getId());
		assertTrue(page, page.contains("This e-mail address already belongs to a user."));

		int id = jdbc().queryForInt("SELECT id FROM taskpoolpop3mapping WHERE customerId = ?", c.getId());
		page = admin.post("saveTaskpoolPop3Mapping.do", "id", "" + id, "email", "boss@example.com", "userId", "" + c.getUser().getId());
		assertTrue(page, page.contains("<option value=\"" + c.getUser().getId() + "\" selected>"));
		assertEquals(c.getUser().getId(), jdbc().queryForInt("SELECT userId FROM taskpoolpop3mapping WHERE email = 'boss@example.com'"));
		// A post that carries only the `id` deletes that mapping, as the count of 0 below
		// confirms.
		admin.post("saveTaskpoolPop3Mapping.do", "id", "" + id);
		assertEquals(0, jdbc().queryForInt("SELECT COUNT(*) FROM taskpoolpop3mapping WHERE customerId = ?", c.getId()));
		Customer other = TestData.customer("OtherSenders" + System.nanoTime());
		// A mapping of another customer is inserted directly so the next post can try to delete it
		// across customers. The count stays at 1.
		jdbc().update("INSERT INTO taskpoolpop3mapping (customerId, userId, email) VALUES (?, ?, 'other@example.com')", other.getId(), other.getUser().getId());
		admin.post("saveTaskpoolPop3Mapping.do", "id", "" + jdbc().queryForInt("SELECT id FROM taskpoolpop3mapping WHERE customerId = ?", other.getId()));
		assertEquals(1, jdbc().queryForInt("SELECT COUNT(*) FROM taskpoolpop3mapping WHERE customerId = ?", other.getId()));

		jdbc().update("UPDATE user SET email = CONCAT(username, '@example.com') WHERE customerId = ?", c.getId());
		// An `id` of -1 maps all of the customer's users by their e-mail. The administrator and
		// `dev` are its two users, hence the count of 2.
		admin.post("saveTaskpoolPop3Mapping.do", "id", "-1");
		assertEquals(2, jdbc().queryForInt("SELECT COUNT(*) FROM taskpoolpop3mapping WHERE customerId = ?", c.getId()));
		// Repeating the automatic mapping finds the addresses already taken and answers with the
		// message instead of adding rows.
		page = admin.post("saveTaskpoolPop3Mapping.do", "id", "-1");
		assertTrue(page, page.contains("This e-mail address is already mapped."));

		// A developer asking for the list gets the page that closes the window.
		assertTrue(PoolScreensTest.login(dev, c).get("listTaskpoolPop3Mapping.do").contains("id=\"winclose\""));
	}

	/**
	 * A helpdesk pool's sender of a directory user is created, refused a second time, updated and deleted;
	 * mail from the updated address becomes a task with the directory user as its contact; automapping
	 * maps the directory's users by their e-mail.
	 */
	@Test
	public void helpdeskSendersOfDirectoryUsers() throws Exception {
		Customer c = TestData.customer("HdSenders" + System.nanoTime());
		// Creates a pool with the customer's own user in role 4, to serve as the helpdesk pool
		// whose mailbox and senders are tested.
		int jp = TestData.pool(c, "Helpdesk senders", false, c.getUser(), 4);
		String box = TestMail.mailbox(jp, "senders" + jp, "secret", false);
		HelpdeskPool pool = HelpdeskFactory.newInstance().getComponentBuilder().getHelpdeskPoolByJpid(jp);
		// Alternating metatag ids and values that point the pool at the test directory (URL,
		// manager login, search base, filter and attribute names). The ids are used as the
		// helpdesk expects them.
		Object[] metatags = { 300, "1", 301, TestDirectory.url(), 302, TestDirectory.MANAGER, 303, "password",
				304, "ou=people," + TestDirectory.BASE, 305, "uid={0}", 326, "(objectClass=inetOrgPerson)", 328, "uid",
				306, "givenName", 307, "sn", 308, "mail", 309, "telephoneNumber", 310, "o", 17, "cz" };
		// Steps by two because the array holds id/value pairs. An odd length would end in an
		// `ArrayIndexOutOfBoundsException`.
		for (int i = 0; i < metatags.length; i += 2) {
			pool.setMetatag((Integer) metatags[i], (String) metatags[i + 1]);
		}
		// Stores the metatags before the servlet is asked for the directory's users. Without this,
		// the `show` page would have no directory to list.
		pool.storeAndClose();
		// Common prefix of every servlet request; each call appends the action name.
		String servlet = "servlet/Pop3mappingServlet?authId=ldap&pool=" + jp + "&action=";
		Browser admin = PoolScreensTest.login(c.getUser(), c);
		assertTrue(admin.get("helpdesk/editPool.jsp?jpid=" + jp).contains("href=\"../servlet/Pop3mappingServlet?action=show&amp;authId=ldap&amp;pool=" + jp + "\""));
		// The `show` page must list the directory user `mkral`, offer the `create` action and link
		// back to the pool's editor.
		String page = admin.get(servlet + "show");
		assertTrue(page, page.contains("<option value=\"mkral\">") && page.contains("name=\"action\" value=\"create\"")
				&& page.contains("href=\"../helpdesk/editPool.jsp?jpid=" + jp + "\""));
		page = admin.post(servlet + "create", "ldapUserId", "mkral", "email", "marie@example.com", "langId", "cs");
		assertTrue(page, page.contains("id=\"created\""));
		page = admin.post(servlet + "create", "ldapUserId", "jnovak", "email", "marie@example.com", "langId", "cs");
		assertTrue(page, page.contains("This e-mail address is already mapped in this pool."));

		// The refused create left only one mapping in this pool, so this single-row query finds
		// the created one.
		int id = jdbc().queryForInt("SELECT id FROM pop3mapping WHERE pool = ?", jp);
		page = admin.post(servlet + "update", "id", "" + id, "ldapUserId", "jnovak", "email", "marie@example.com", "langId", "cs");
		assertTrue(page, page.contains("id=\"saved\""));
		assertEquals("jnovak", jdbc().queryForObject("SELECT ldapUserId FROM pop3mapping WHERE id = ?", String.class, id));
		page = admin.post(servlet + "update", "id", "" + id, "ldapUserId", "mkral", "email", "kral@example.com", "langId", "en");
		assertTrue(page, page.contains("id=\"saved\""));
		TestMail.send(box, "kral@example.com", "Mouse broken", "Left button.", null);
		// An anonymous request to `HelpdeskGetMail` collects the pool's mailbox and turns the
		// message into a task.
		assertTrue(new Browser().get("servlet/HelpdeskGetMail?id=" + jp).contains("OK"));
		Map<String, Object> task = jdbc().queryForMap("SELECT helpdeskUserId, helpdeskEmail, helpdeskPrefLang FROM job WHERE jobpoolid = ?", jp);
		assertEquals("mkral|mkral@example.com|en", task.get("helpdeskUserId") + "|" + task.get("helpdeskEmail") + "|" + task.get("helpdeskPrefLang"));

		int otherPool = TestData.pool(TestData.customer("OtherHdSenders" + System.nanoTime()), "Other senders", false);
		jdbc().update("INSERT INTO pop3mapping (pool, email, ldapUserId, langId, authenticationId, status) VALUES (?, 'other@example.com', 'other', 'cs', 'ldap', 0)", otherPool);
		int other = jdbc().queryForInt("SELECT id FROM pop3mapping WHERE pool = ?", otherPool);
		// The update and delete aim at a mapping of another customer's pool, and the assertion
		// below shows the row still holds `other`.
		admin.post(servlet + "update", "id", "" + other, "ldapUserId", "mkral", "email", "other@example.com", "langId", "cs");
		admin.post(servlet + "delete", "id", "" + other);
		assertEquals("other", jdbc().queryForObject("SELECT ldapUserId FROM pop3mapping WHERE pool = ?", String.class, otherPool));
		assertTrue(admin.post(servlet + "delete", "id", "" + id).contains("id=\"deleted\""));
		assertEquals(0, jdbc().queryForInt("SELECT COUNT(*) FROM pop3mapping WHERE pool = ?", jp));
		// Automapping answers with a form that posts to the Helpdesk servlet. It fills this pool,
		// emptied just before, with three mappings of directory users, all with `ldap` and `cs`.
		assertTrue(admin.get(servlet + "automapping").contains("action=\"../servlet/Helpdesk\""));
		assertEquals(3, jdbc().queryForInt("SELECT COUNT(*) FROM pop3mapping WHERE pool = ? AND authenticationId = 'ldap' AND langId = 'cs'", jp));
	}
}
