package cz.zenvovan.jobpool.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import cz.zenvovan.jobpool.TestApplication;
import cz.zenvovan.jobpool.TestApplication.Browser;
import cz.zenvovan.jobpool.TestData;
import cz.zenvovan.jobpool.TestMail;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

/**
 * Notification rules of a customer: its administrator writes them, a changed task that meets a rule's
 * condition sends the rule's mail.
 */
public class NotificationScreensTest {

	/**
	 * Every test user logs in with the password "secret" and the customer's code.
	 */
	public static Browser login(User u, Customer c) throws Exception {
		Browser browser = new Browser();
		browser.post("login.do", "username", u.getUsername(), "password", "secret", "code", c.getCode());
		return browser;
	}

	/** The user creates a task in the pool through the task editor, of the priority "not specified". */
	public static void newTask(Browser b, int pool, String name) throws Exception {
		// The editor is opened first, as a browser would, before saveJob.do is posted.
		b.get("editJob.do?action=Create&jobpoolId=" + pool);
		// A saved task answers with the page that closes the window.
		assertTrue(b.postMultipart("saveJob.do", "action", "Create", "id", "0", "jobpoolid", "" + pool, "createByHd", "false",
				"name", name, "description", "About " + name, "deadline", "1.1.2031", "priority", "0", "uploadDesc", "", "url", "",
				"comment", "").contains("id=\"winclose\""));
	}

	/**
	 * Each rule mails the pool's implementers, which in these tests is the developer.
	 */
	private static void rule(Browser admin, Customer c, String condition, String subject, String body) throws Exception {
		assertTrue(admin.get("editNotification.do").contains("action=\"/saveNotification.do\""));
		admin.post("saveNotification.do", "customerId", "" + c.getId(), "status", "1", "conditions", condition,
				"mailTo", "<#implementers>", "mailSubject", subject, "mailBody", body);
	}

	/**
	 * A rule whose condition the new task meets sends its mail with the task's values to the pool's developer;
	 * a task that does not meet it sends none (another rule's mail shows that it was checked); once the rule
	 * is deactivated it sends nothing more. A later rule is judged on the task itself, not on the task as the
	 * earlier rule's recipient sees it (the developer does not see deadlines here).
	 */
	@Test
	public void ruleMailsMatchingTasksUntilDeactivated() throws Exception {
		// Started before any task exists, so that every rule mail is caught.
		TestMail.server();
		Customer c = TestData.customer("Rules" + System.nanoTime());
		User cust = TestData.member(c, "cust");
		User dev = TestData.member(c, "dev");
		int pool = TestData.pool(c, "Rules", false, cust, 2, dev, 8);
		// Hides the deadline from role 8 in this pool, so the "Undated" rule checks that a rule is
		// judged on the task, not on what the developer sees.
		TaskpoolLowLevelDomain.getInstance().getJobpools().saveDeadlineSettings(pool, 8, Collections.singletonMap(-2, Boolean.FALSE));
		Browser admin = login(c.getUser(), c);
		assertTrue(admin.get("list?xsl=lf.xsl&format=html").contains("href=\"listNotifications.do\""));
		rule(admin, c, "task.name = 'Printer'", "Rule: <#task.name>", "<#task.desc> from <#task.createdBy.lastname>");
		rule(admin, c, "true", "Any: <#task.name>", "");
		// Never met: every task here gets the deadline 1.1.2031, so no "Undated" mail may come.
		rule(admin, c, "task.deadline = null", "Undated: <#task.name>", "");
		int id = new JdbcTemplate((DataSource) TestApplication.context().getBean("dataSource"))
				.queryForInt("SELECT id FROM notification WHERE customerId = ? AND mailSubject = 'Rule: <#task.name>'", c.getId());
		assertTrue(admin.get("editNotification.do?id=" + id).contains("task.name = 'Printer'"));

		Browser b = login(cust, c);
		newTask(b, pool, "Printer");
		List<String> mails = TestMail.mails(dev.getEmail(), "Rule: Printer", 1);
		assertEquals(1, mails.size());
		assertTrue(mails.get(0), mails.get(0).contains("About Printer from " + cust.getLastname()));
		newTask(b, pool, "Scanner");
		// The "Any" mail shows the rules were checked for Scanner, so the missing "Rule" mail
		// means no match, not no processing.
		assertEquals(1, TestMail.mails(dev.getEmail(), "Any: Scanner", 1).size());
		assertEquals(0, TestMail.mails(dev.getEmail(), "Rule: Scanner", 0).size());

		String page = admin.get("editActionNotification.do?action=deactive&id=" + id);
		// The deactivated rule is listed after the inactive marker.
		assertTrue(page, page.indexOf("editNotification.do?id=" + id) > page.indexOf("id=\"inactive\""));
		newTask(b, pool, "Printer");
		assertEquals(2, TestMail.mails(dev.getEmail(), "Any: Printer", 2).size());
		// Still one: only the first Printer task, created before deactivation, sent it.
		assertEquals(1, TestMail.mails(dev.getEmail(), "Rule: Printer", 0).size());
		assertEquals(0, TestMail.mails(dev.getEmail(), "Undated", 0).size());
		assertTrue(!admin.get("editActionNotification.do?action=delete&id=" + id).contains("editNotification.do?id=" + id));
	}
}
