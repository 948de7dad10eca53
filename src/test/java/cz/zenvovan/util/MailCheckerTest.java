package cz.zenvovan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.HelpdeskPool;
import cz.zenvovan.jobpool.TaskpoolProperties;
import cz.zenvovan.jobpool.TestApplication;
import cz.zenvovan.jobpool.TestApplication.Browser;
import cz.zenvovan.jobpool.TestData;
import cz.zenvovan.jobpool.TestMail;
import cz.zenvovan.jobpool.actions.PoolScreensTest;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.TaskpoolPop3Mapping;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

/**
 * The e-mail intake: mails of a pool's GreenMail mailbox become tasks and comments when the
 * application's PeriodicalMailChecker or servlet/HelpdeskGetMail reads it; the notification of a
 * new task goes out over GreenMail's SMTP; a wrong POP3 password is reported and loses nothing.
 */
public class MailCheckerTest {

	private static JdbcTemplate jdbc() throws Exception {
		return new JdbcTemplate((DataSource) TestApplication.context().getBean("dataSource"));
	}

	/** Wakes the checker thread that the application started, as its period would. */
	private static void check() throws Exception {
		((Thread) TestApplication.context().getBean("periodicalMailChecker")).interrupt();
	}

	/** @return the rows of the query once there are some (at most 30 s) */
	private static List<Map<String, Object>> await(String sql, Object... args) throws Exception {
		List<Map<String, Object>> rows = jdbc().queryForList(sql, args);
		// Waits up to 300 × 100 ms = 30 s, because the checker and the servlets store rows
		// asynchronously.
		for (int i = 0; i < 300 && rows.isEmpty(); i++) {
			Thread.sleep(100);
			rows = jdbc().queryForList(sql, args);
		}
		// If the rows never appear, the failure message is the query itself.
		assertTrue(sql, !rows.isEmpty());
		return rows;
	}

	/** @return the messages GreenMail holds for the address */
	private static int count(String address) throws Exception {
		int n = 0;
		for (MimeMessage m : TestMail.server().getReceivedMessages()) {
			// Only the first To recipient is compared, and as a whole string, so "Name <address>"
			// forms do not count as a match.
			n += address.equals(m.getRecipients(Message.RecipientType.TO)[0].toString()) ? 1 : 0;
		}
		return n;
	}

	/** @return the first message GreenMail holds for the address (waits at most 10 s) */
	private static MimeMessage mailTo(String address) throws Exception {
		// Waits up to 100 × 100 ms = 10 s for the mail to arrive.
		for (int i = 0; i < 100; i++) {
			for (MimeMessage m : TestMail.server().getReceivedMessages()) {
				if (address.equals(m.getRecipients(Message.RecipientType.TO)[0].toString())) {
					return m;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no mail to " + address);
	}

	private static User withEmail(User u, String email) throws Exception {
		// Both the row and the bean are updated, so code that reads either one sees the same
		// address.
		jdbc().update("UPDATE user SET email = ? WHERE id = ?", email, u.getId());
		u.setEmail(email);
		return u;
	}

	/**
	 * A mail from a mapped sender becomes a task of the pool in the name of the mapped user, with its
	 * attachment, when the application's checker runs; a reply naming the task becomes its comment.
	 */
	@Test
	public void checkerMakesTaskOfMappedSenderAndCommentOfReply() throws Exception {
		Customer c = TestData.customer("Intake" + System.nanoTime());
		int pool = TestData.pool(c, "Mailbox", false, c.getUser(), 4);
		String box = TestMail.mailbox(pool, "intake" + pool, "secret", false);
		// The mapping ties the sender's address to the user, in whose name the mail's task is
		// created.
		TaskpoolLowLevelDomain.getInstance().getPop3mappings().insertTaskpoolMapping(
				new TaskpoolPop3Mapping(c.getUser().getId(), "boss" + pool + "@example.com", c.getId()));
		TestMail.send(box, "boss" + pool + "@example.com", "Printer broken", "It jams.", "printer.log");
		check();
		Map<String, Object> task = await("SELECT id, name, description, createdby, componentId FROM job WHERE jobpoolid = ?", pool).get(0);
		assertEquals("Printer broken|It jams.|" + c.getUser().getId(),
				task.get("name") + "|" + task.get("description").toString().trim() + "|" + task.get("createdby"));
		String path = (String) await("SELECT uploadPath FROM historystate WHERE jobId = ? AND uploadPath <> ''", task.get("id")).get(0).get("uploadPath");
		File file = new File(TaskpoolProperties.getLogosPatch(), path);
		// The deletes succeed only if the file exists and is the only entry in its folder, and
		// they clean up the upload.
		assertTrue(path, path.endsWith("/printer.log") && file.delete() && file.getParentFile().delete());

		// The encoded componentId between ## marks in the subject tells the checker which task the
		// reply belongs to.
		String id = "##" + LinkEncoder.encodeId((Integer) task.get("componentId")) + "##";
		// Everything from the "-----Original Message-----" line down is the quoted original, and
		// only "Fixed." becomes the comment.
		TestMail.send(box, "boss" + pool + "@example.com", "Re: " + id, "Fixed.\n-----Original Message-----\nIt jams.", null);
		check();
		// The empty-comment rows are excluded, so the row found is the reply's comment.
		Map<String, Object> comment = await("SELECT comments, createdBy FROM historystate WHERE jobId = ? AND stateId = -4 AND comments <> ''",
				task.get("id")).get(0);
		assertEquals("Fixed.|" + c.getUser().getId(), comment.get("comments").toString().trim() + "|" + comment.get("createdBy"));
		// The reply added a comment, not a second task.
		assertEquals(1, jdbc().queryForInt("SELECT COUNT(*) FROM job WHERE jobpoolid = ?", pool));
	}

	/** A mapped sender's mail without a Subject header still becomes a task. */
	@Test
	public void mailWithoutSubjectBecomesTask() throws Exception {
		Customer c = TestData.customer("NoSubject" + System.nanoTime());
		int pool = TestData.pool(c, "Mailbox", false, c.getUser(), 4);
		String box = TestMail.mailbox(pool, "nosubject" + pool, "secret", false);
		TaskpoolLowLevelDomain.getInstance().getPop3mappings().insertTaskpoolMapping(
				new TaskpoolPop3Mapping(c.getUser().getId(), "boss" + pool + "@example.com", c.getId()));
		// A null subject sends the mail with no Subject header at all.
		TestMail.send(box, "boss" + pool + "@example.com", null, "Forgot the subject.", null);
		check();
		assertEquals("Forgot the subject.", await("SELECT description FROM job WHERE jobpoolid = ?", pool).get(0).get("description").toString().trim());
	}

	/** An attachment named by two encoded words (RFC 2047) is saved under the decoded name without diacritics. */
	@Test
	public void attachmentNameOfTwoEncodedWordsIsDecoded() throws Exception {
		Customer c = TestData.customer("Encoded" + System.nanoTime());
		int pool = TestData.pool(c, "Mailbox", false, c.getUser(), 4);
		String box = TestMail.mailbox(pool, "encoded" + pool, "secret", false);
		TaskpoolLowLevelDomain.getInstance().getPop3mappings().insertTaskpoolMapping(
				new TaskpoolPop3Mapping(c.getUser().getId(), "boss" + pool + "@example.com", c.getId()));
		// Under RFC 2047 the whitespace between the two adjacent encoded words is dropped, so they
		// decode to a single name.
		TestMail.send(box, "boss" + pool + "@example.com", "Scan", "See attached.", "=?UTF-8?Q?P=C5=99=C3=ADloha?= =?UTF-8?Q?_1.pdf?=");
		check();
		Object id = await("SELECT id FROM job WHERE jobpoolid = ?", pool).get(0).get("id");
		String path = (String) await("SELECT uploadPath FROM historystate WHERE jobId = ? AND uploadPath <> ''", id).get(0).get("uploadPath");
		File file = new File(TaskpoolProperties.getLogosPatch(), path);
		assertTrue(path, path.endsWith("/Priloha_1.pdf") && file.delete() && file.getParentFile().delete());
	}

	/**
	 * HelpdeskGetMail reads a helpdesk pool's mailbox: an unknown sender's mail becomes a task with the
	 * sender as its helpdesk contact; where the pool denies anonymous access, it is refused and deleted.
	 */
	@Test
	public void unknownSenderIsHelpdeskContactOrRefused() throws Exception {
		Customer c = TestData.customer("Anonym" + System.nanoTime());
		int pool = TestData.pool(c, "Helpdesk", false, c.getUser(), 4);
		String box = TestMail.mailbox(pool, "anonym" + pool, "secret", true);
		TestMail.send(box, "Anna Bila <anna@example.com>", "Server down", "No answer.", null);
		// The servlet reads the mailbox on request, so no check() is needed here.
		String page = new Browser().get("servlet/HelpdeskGetMail?id=" + pool);
		assertTrue(page, page.contains("Pool ID " + pool) && page.contains("OK"));
		Map<String, Object> task = await("SELECT name, createdby, helpdeskUserName, helpdeskEmail FROM job WHERE jobpoolid = ?", pool).get(0);
		// createdby is 0 because no user is mapped to the sender; the name and address are split
		// from the From header.
		assertEquals("Server down|0|Anna Bila|anna@example.com",
				task.get("name") + "|" + task.get("createdby") + "|" + task.get("helpdeskUserName") + "|" + task.get("helpdeskEmail"));

		HelpdeskPool hp = HelpdeskFactory.newInstance().getComponentBuilder().getHelpdeskPoolByJpid(pool);
		hp.setMetatag(335, "1");
		// The pool setting is stored before the next read of the mailbox.
		hp.storeAndClose();
		TestMail.send(box, "eve@example.com", "Spam", "Buy.", null);
		assertTrue(new Browser().get("servlet/HelpdeskGetMail?id=" + pool).contains("OK"));
		// The refused mail is deleted, not left in the mailbox for the next read.
		assertEquals(0, count(box));
		assertEquals(1, jdbc().queryForInt("SELECT COUNT(*) FROM job WHERE jobpoolid = ?", pool));
	}

	/**
	 * A task made from a mail notifies the pool's members over SMTP: the service manager by a mail
	 * with the task's subject and link (url.login + /showJob.do?id=), the developer who takes a digest
	 * through the mail log.
	 */
	@Test
	public void newTaskIsMailedAndLogged() throws Exception {
		Customer c = TestData.customer("Notify" + System.nanoTime());
		User manager = withEmail(c.getUser(), "manager" + c.getId() + "@example.com");
		User dev = withEmail(TestData.user(c.getCode() + "-dev"), "dev" + c.getId() + "@example.com");
		int pool = TestData.pool(c, "Notified", false, manager, 4, dev, 8);
		// The developer's notification settings decide that it gets no mail of its own, only an
		// entry in the mail log.
		jdbc().update("INSERT INTO jobpooluser (userId, jobpoolId, notifBy, notifType) VALUES (?, ?, 4, 4)", dev.getId(), pool);
		String box = TestMail.mailbox(pool, "notify" + pool, "secret", false);
		TaskpoolLowLevelDomain.getInstance().getPop3mappings().insertTaskpoolMapping(new TaskpoolPop3Mapping(dev.getId(), dev.getEmail(), c.getId()));
		TestMail.send(box, dev.getEmail(), "Disk full", "Clean it.", null);
		assertTrue(new Browser().get("servlet/HelpdeskGetMail?id=" + pool).contains("OK"));
		// The id comes back boxed. Its hashCode equals its value for a non-negative int id, for
		// example 42 gives 42.
		int id = await("SELECT id FROM job WHERE jobpoolid = ?", pool).get(0).get("id").hashCode();

		MimeMessage mail = mailTo(manager.getEmail());
		assertTrue(mail.getSubject(), mail.getSubject().contains("Notified") && mail.getSubject().contains("Disk full"));
		String link = TaskpoolProperties.getResourceBundle().getString("url.login") + "/showJob.do?id=" + id;
		assertTrue(TestMail.text(mail), TestMail.text(mail).contains(link));
		// The developer got no direct mail; the notification went to the mail log instead.
		assertEquals(0, count(dev.getEmail()));
		assertTrue(await("SELECT title FROM emaillog WHERE userId = ? AND jobId = ?", dev.getId(), id).get(0).get("title").toString().contains("Disk full"));
	}

	/**
	 * A wrong POP3 password saved on the pool's page: the checker's error is shown there and mailed to
	 * the customer's administrator, the mail stays in the mailbox and becomes a task once the right
	 * password is saved.
	 */
	@Test
	public void wrongPasswordIsReportedAndMailKept() throws Exception {
		Customer c = TestData.customer("Pop3" + System.nanoTime());
		User admin = withEmail(c.getUser(), "admin" + c.getId() + "@example.com");
		int pool = TestData.pool(c, "Locked", false, admin, 4);
		String box = TestMail.mailbox(pool, "locked" + pool, "right", false);
		TaskpoolLowLevelDomain.getInstance().getPop3mappings().insertTaskpoolMapping(new TaskpoolPop3Mapping(admin.getId(), admin.getEmail(), c.getId()));
		Browser b = PoolScreensTest.login(admin, c);
		b.get("editJobpool.do?action=Edit&id=" + pool);
		// pop3Password must stay the last element, because the second save replaces only that
		// element.
		String[] settings = PoolScreensTest.pool("Edit", pool, "Locked", "statusId", "1", "manager", "" + admin.getId(), "pop3Active", "1",
				"pop3Host", "127.0.0.1", "pop3Login", "locked" + pool, "pop3Password", "wrong");
		assertTrue(b.postMultipart("saveJobpool.do", settings).contains("id=\"saved\""));
		TestMail.send(box, admin.getEmail(), "Keep me", "Important.", null);
		// The checker fails to log in with the wrong password and mails the error to the
		// administrator.
		check();
		assertTrue(TestMail.text(mailTo(admin.getEmail())).contains("Locked"));
		String page = b.get("editJobpool.do?action=Edit&id=" + pool);
		assertTrue(page, page.contains("id=\"pop3Error\""));
		// The failed login left the mail in the mailbox.
		assertEquals(1, count(box));

		settings[settings.length - 1] = "right";
		b.postMultipart("saveJobpool.do", settings);
		check();
		assertEquals("Keep me", await("SELECT name FROM job WHERE jobpoolid = ?", pool).get(0).get("name"));
		// A successful check clears the error shown on the pool's page.
		assertTrue(!b.get("editJobpool.do?action=Edit&id=" + pool).contains("id=\"pop3Error\""));
	}
}
