package cz.zenvovan.jobpool.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import cz.zenvovan.helpdesk.access.ComponentAccess;
import cz.zenvovan.helpdesk.access.ContentAccess;
import cz.zenvovan.helpdesk.middle.RemoveUnpublishedThread;
import cz.zenvovan.jobpool.TestApplication;
import cz.zenvovan.jobpool.TestApplication.Browser;
import cz.zenvovan.jobpool.TestData;
import cz.zenvovan.jobpool.TestMail;
import cz.zenvovan.jobpool.actions.NotificationScreensTest;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

/**
 * The background threads that the Spring XML starts, each run once as the application runs it: the started
 * bean woken from its sleep, or a new one started and ended as the Spring XML does.
 */
public class BackgroundThreadsTest {

	/**
	 * A new template over the application's "dataSource" bean on each call.
	 */
	private static JdbcTemplate jdbc() throws Exception {
		return new JdbcTemplate((DataSource) TestApplication.context().getBean("dataSource"));
	}

	/** Wakes the started thread, which then runs once more, and waits up to 10 s until the query gives the value. */
	private static void wake(String bean, String query, int expected, Object... args) throws Exception {
		((Thread) TestApplication.context().getBean(bean)).interrupt();
		// 100 polls of 100 ms each give up after about 10 s; the query runs again on each poll.
		for (int i = 0; i < 100 && jdbc().queryForInt(query, args) != expected; i++) {
			Thread.sleep(100);
		}
		// After a timeout, the failing assert shows the last value read.
		assertEquals(expected, jdbc().queryForInt(query, args));
	}

	/** The notification settings of the user in the pool, saved by the customer's administrator: notifType 2 at each change, 4 a summary. */
	public static void settings(Browser admin, User u, int pool, String notifType) throws Exception {
		// notifBy 4, every hour, between 8:00 and 16:00. The editor closes on success.
		assertTrue(admin.post("saveJobpoolUserU.do", "action", "Edit", "userId", "" + u.getId(), "jobpoolId", "" + pool, "notifBy", "4",
				"notifType", notifType, "notifInterval", "1", "notifStart", "8:00", "notifStop", "16:00").contains("id=\"winclose\""));
	}

	/**
	 * The pool's notification settings: the developer, notified at each change, gets a mail on each new task
	 * (with the labels of his language, German);
	 * the service manager, with a summary every hour, gets none then, and one mail listing both tasks when
	 * the bulk mailer runs (English, as he reads).
	 */
	@Test
	public void memberIsNotifiedAtOnceOrInTheBulkMailersSummary() throws Exception {
		// The mail server must run before the tasks below trigger any mail.
		TestMail.server();
		Customer c = TestData.customer("Digest" + System.nanoTime());
		User cust = TestData.member(c, "cust");
		User dev = TestData.member(c, "dev");
		User sm = TestData.member(c, "sm");
		int pool = TestData.pool(c, "Digest", false, cust, 2, dev, 8, sm, 4);
		// Language 3 gives the developer the German labels checked below ("Aufgabe").
		jdbc().update("UPDATE user SET langid = 3 WHERE id = ?", dev.getId());
		Browser admin = NotificationScreensTest.login(c.getUser(), c);
		settings(admin, dev, pool, "2");
		settings(admin, sm, pool, "4");
		// the summary at each run of the bulk mailer, not only at the quarter hours of 8:00-16:00: the test need not wait for one
		jdbc().update("UPDATE jobpooluser SET notifStart = NULL WHERE userId = ?", sm.getId());
		Browser b = NotificationScreensTest.login(cust, c);
		NotificationScreensTest.newTask(b, pool, "Alpha");
		NotificationScreensTest.newTask(b, pool, "Beta");
		// Waits for the developer's two mails, one per task.
		List<String> mails = TestMail.mails(dev.getEmail(), "", 2);
		assertEquals(2, mails.size());
		assertTrue(mails.get(0), mails.get(0).contains("Pool: Digest") && mails.get(0).contains("Aufgabe: #"));
		// Waits up to 10 s until both tasks are logged for the service manager's summary, so the
		// next assert runs after the logging.
		for (int i = 0; i < 100 && jdbc().queryForInt("SELECT COUNT(*) FROM emaillog WHERE userId = ?", sm.getId()) < 2; i++) {
			Thread.sleep(100);
		}
		assertEquals(0, TestMail.mails(sm.getEmail(), "", 0).size());

		// a run sends what was logged before its minute
		jdbc().update("UPDATE emaillog SET created = created - INTERVAL 1 MINUTE WHERE userId = ?", sm.getId());
		((BulkMailer) TestApplication.context().getBean("bulkMailer")).doAction();
		List<String> summary = TestMail.mails(sm.getEmail(), "Pool: Digest", 1);
		assertEquals(1, summary.size());
		assertTrue(summary.get(0), summary.get(0).contains("Alpha") && summary.get(0).contains("Beta")
				&& summary.get(0).contains("Priority: Not specified"));
		// Sending the summary empties the service manager's log.
		assertEquals(0, jdbc().queryForInt("SELECT COUNT(*) FROM emaillog WHERE userId = ?", sm.getId()));
	}

	/** Two new tasks of a new pool, the first with the deadline given, the second with one in 2031. */
	private static Job[] tasks(boolean autoArchiv, String deadline) throws Exception {
		Customer c = TestData.customer("Threads" + System.nanoTime());
		int pool = TestData.pool(c, "Threads", autoArchiv, c.getUser(), 4);
		return new Job[] { TestData.task(pool, c.getUser(), "First", deadline, 1), TestData.task(pool, c.getUser(), "Second", "1.1.2031", 1) };
	}

	/** In a pool that archives, a task confirmed two days ago moves to the archive (state 50); one confirmed now stays. */
	@Test
	public void oldFinishedTaskMovesToArchive() throws Exception {
		Job[] t = tasks(true, "1.1.2031");
		// Both tasks in state 30. Only the first has a history entry older than a day, so only it
		// is archived.
		jdbc().update("UPDATE job SET stateId = 30 WHERE id IN (?, ?)", t[0].getId(), t[1].getId());
		jdbc().update("INSERT INTO historystate (jobId, stateId, created) VALUES (?, 30, NOW() - INTERVAL 2 DAY), (?, 30, NOW())",
				t[0].getId(), t[1].getId());
		wake("moveToArchiv", "SELECT stateId FROM job WHERE id = ?", 50, t[0].getId());
		assertEquals(30, jdbc().queryForInt("SELECT stateId FROM job WHERE id = ?", t[1].getId()));
		assertEquals(1, jdbc().queryForInt("SELECT COUNT(*) FROM historystate WHERE jobId = ? AND stateId = 50", t[0].getId()));
	}

	/** The order of the tasks is recounted from their state and deadline: a new task past its deadline comes first (10), one before it later (30). */
	@Test
	public void orderOfTasksIsRecounted() throws Exception {
		Job[] t = tasks(false, "1.1.2020");
		// The first task's deadline is past, which gives index 10. The second's deadline is ahead,
		// which gives 30.
		wake("changeOrder", "SELECT idx FROM job WHERE id = ?", 10, t[0].getId());
		assertEquals(30, jdbc().queryForInt("SELECT idx FROM job WHERE id = ?", t[1].getId()));
	}

	/** The administrator of a customer whose licence expires in five days gets the warning; one with a month left gets none. */
	@Test
	public void expiringLicenceIsWarnedOf() throws Exception {
		TestMail.server();
		// Fills empty addresses of every user with role 1 in accesslist.
		jdbc().update("UPDATE user u JOIN accesslist a ON a.userId = u.id AND a.roleId = 1 SET u.email = CONCAT(u.username, '@example.com')"
				+ " WHERE u.email IS NULL OR u.email = ''");
		Customer later = TestData.customer("Later" + System.nanoTime());
		Customer soon = TestData.customer("Soon" + System.nanoTime());
		for (Customer c : new Customer[] { later, soon }) {
			// 86400000 ms is one day: 5 days ahead gets a warning, 30 days ahead does not.
			c.setExpirationDate(System.currentTimeMillis() + (c == soon ? 5 : 30) * 86400000L);
			TaskpoolLowLevelDomain.getInstance().getCustomers().update(c);
			jdbc().update("UPDATE user SET email = CONCAT(username, '@example.com') WHERE id = ?", c.getUser().getId());
		}
		((Thread) TestApplication.context().getBean("dailyThread")).interrupt();
		List<String> warning = TestMail.mails(soon.getCode() + "-admin@example.com", "Taskpool administration", 1);
		assertEquals(1, warning.size());
		assertTrue(warning.get(0), warning.get(0).contains("The licence of the customer " + soon.getName() + " expires on"));
		assertEquals(0, TestMail.mails(later.getCode() + "-admin@example.com", "", 0).size());
	}

	/** An unpublished component whose values were left in its contents (a removal broken off) loses them to the old contents. */
	@Test
	public void unpublishedComponentsAreRemoved() throws Exception {
		// The filter is stored as a component whose contents hold "Left over".
		int id = TestData.filter(TestData.user("unpublished" + System.nanoTime()), "Left over", "1=1");
		jdbc().update("UPDATE components SET published = 0 WHERE componentId = ?", id);
		int object = jdbc().queryForInt("SELECT objectId FROM components WHERE componentId = ?", id);
		RemoveUnpublishedThread t = new RemoveUnpublishedThread();
		t.setComponentAccess((ComponentAccess) TestApplication.context().getBean("componentAccess"));
		t.setContentAccess((ContentAccess) TestApplication.context().getBean("contentAccess"));
		t.start();
		// The loop runs until the thread has finished all unpublished components.
		while (t.isAlive()) {
			t.interrupt(); // cuts its pause after each component
			t.join(100);
		}
		assertEquals(0, jdbc().queryForInt("SELECT COUNT(*) FROM contents WHERE objectId = ?", object));
		// The removal moves the contents into contents_old rather than dropping them.
		assertEquals(1, jdbc().queryForInt("SELECT COUNT(*) FROM contents_old WHERE objectId = ? AND largeContent = 'Left over'", object));
	}
}
