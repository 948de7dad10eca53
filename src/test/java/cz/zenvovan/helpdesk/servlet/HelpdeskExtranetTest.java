package cz.zenvovan.helpdesk.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;
import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.icegreen.greenmail.util.GreenMailUtil;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicField;
import cz.zenvovan.helpdesk.middle.HelpdeskOptionDynamicField;
import cz.zenvovan.helpdesk.middle.HelpdeskPool;
import cz.zenvovan.jobpool.TestApplication;
import cz.zenvovan.jobpool.TestApplication.Browser;
import cz.zenvovan.jobpool.TestData;
import cz.zenvovan.jobpool.TestDirectory;
import cz.zenvovan.jobpool.TestMail;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.util.LinkEncoder;

/**
 * The helpdesk extranet of an active helpdesk pool whose visitors sign in against the directory: an
 * inquiry with an attachment and a dynamic field, the confirmation, the task view with its history, a
 * comment, the overview of the visitor's tasks.
 */
public class HelpdeskExtranetTest {
	private static JdbcTemplate jdbc;
	private static int jobpool;
	private static int pool;
	private static User developer;
	private static int severity;

	@BeforeClass
	public static void helpdeskPool() throws Exception {
		jdbc = new JdbcTemplate((DataSource) TestApplication.context().getBean("dataSource"));
		TestMail.server();
		Customer c = TestData.customer("Extranet" + System.nanoTime());
		c.setUrl(TestApplication.url().substring(0, TestApplication.url().length() - 1));
		TaskpoolLowLevelDomain.getInstance().getCustomers().update(c);
		developer = TestData.user(c.getCode() + "-dev");
		jdbc.update("UPDATE user SET customerId = ?, email = ? WHERE id = ?", c.getId(), c.getCode() + "-dev@example.com", developer.getId());
		jobpool = TestData.pool(c, "Printers", false, c.getUser(), 4, developer, 8);

		ComponentBuilder builder = HelpdeskFactory.newInstance().getComponentBuilder();
		// a text, a date and radio buttons whose first option is inactive
		String[] names = { "Severity", "Due", "Pick" };
		int[] types = { 5, 9, 1 };
		for (int f = 0; f < names.length; f++) {
			HelpdeskDynamicField field = builder.getHelpdeskDynamicField();
			field.setName(names[f]);
			field.setIdCustomer(c.getId());
			field.setType(types[f]);
			field.store();
			// visible (-2) to every role and editable in the states of a new task (2) and of an approved one (0)
			for (int role : new int[] { 2, 4, 8, 16 }) {
				for (int state : new int[] { -2, 0, 2 }) {
					jdbc.update("INSERT INTO useddynamicfield VALUES (?, ?, ?, ?, 1, 0)", jobpool, field.getComponentId(), role, state);
				}
			}
			for (int i = 1; types[f] == 1 && i <= 2; i++) {
				HelpdeskOptionDynamicField option = builder.getHelpdeskOptionDynamicField();
				option.setIdDynamicField(field.getComponentId());
				option.setOptionIdent(String.valueOf(i));
				option.setSort(i);
				option.setActive(i - 1);
				option.store();
			}
			if (f == 0) {
				severity = field.getComponentId();
			}
		}

		HelpdeskPool hp = builder.getHelpdeskPoolByJpid(jobpool);
		Object[] metatags = { 52, "" + jobpool, 18, "1", 16, "on", 26, "on", 17, "cs",
				6, "<body><#hd_name> <#hd_e_mail> <#hd_subject> <#hd_description> <#hd_attachment> <#hd_filedesc> <#dynamicFields.Severity> <#dynamicFields.Due> <#dynamicFields.Pick> <#hd_submit></body>",
				10, "<p id=\"stored\">Saved: <#hd_link></p>", 70, "E-mail missing",
				39, "<h1><#hd_subject></h1><#dynamicFields.Severity> <#dynamicFields.Due>", 42, "<p class=\"comment\"><#hd_comment> <#hd_attachment></p>", 45, "<#hd_comment> <#hd_submit></form>",
				315, "<ul>", 318, "<li><#hd_subject></li>", 321, "</ul>",
				300, "1", 301, TestDirectory.url(), 302, TestDirectory.MANAGER, 303, "password", 304, "ou=people," + TestDirectory.BASE,
				305, "uid={0}", 326, "(objectClass=inetOrgPerson)", 327, "1", 306, "givenName", 307, "sn", 308, "mail", 309, "telephoneNumber",
				310, "o", 328, "uid", 334, "Directory", 331, "<form method=\"post\"><input name=\"hd_username\"></form>" };
		for (int i = 0; i < metatags.length; i += 2) {
			hp.setMetatag((Integer) metatags[i], (String) metatags[i + 1]);
		}
		pool = hp.getComponentId();
		hp.storeAndClose();
		int old = TestData.task(jobpool, c.getUser(), "Old toner", "1.1.2030", 1).getId();
		jdbc.update("UPDATE job SET helpdeskUserId = 'mkral', helpdeskAuthentication = 'ldap', stateId = 50 WHERE id = ?", old);
	}

	/** The visitor signs in as mkral on the pool's inquiry page and sends the form. @return the page he ends on */
	private static String inquire(Browser b, String subject, String email) throws Exception {
		String page = b.post("servlet/HelpdeskDynamic", "eid", "" + LinkEncoder.encodeId(pool), "lang", "cs", "hd_submit", "1",
				"hd_authentication", "ldap", "hd_username", "mkral", "hd_password", "dirpass3");
		assertTrue(page, page.contains("action=\"../servlet/Helpdesk\"") && page.contains("name=\"dynamicFields.Severity\"")
				&& page.contains("name=\"hd_user_id_extern\""));
		// the first active option of the radio buttons is a whole input tag
		assertTrue(page, !page.contains("<dynamicFields.Pick") && page.contains("<input name=\"dynamicFields.Pick\" type = \"radio\""));
		return b.postMultipart("servlet/Helpdesk", "event", "saveHelpdeskInquiry", "pool", "" + pool, "lang", "cs", "hd_name", "Marie Kral",
				"hd_e_mail", email, "hd_subject", subject, "hd_description", "It jams.", "@hd_attachment", "paper log", "hd_filedesc", "log",
				"dynamicFields.Severity", "high", "hd_user_id_extern", "mkral");
	}

	/**
	 * An inquiry makes a task of the pool with the helpdesk contact; the confirmation links to the task
	 * view and the pool's developer gets a mail; without the e-mail the pool requires it ends on the error page.
	 */
	@Test
	public void inquiryMakesTaskAndNotifiesPool() throws Exception {
		Browser b = new Browser();
		String page = inquire(b, "Printer jams", "marie@example.com");
		int task = jdbc.queryForInt("SELECT id FROM job WHERE jobpoolId = ? AND name = 'Printer jams'", jobpool);
		int component = jdbc.queryForInt("SELECT componentId FROM job WHERE id = ?", task);
		Matcher link = Pattern.compile("<p id=\"stored\">Saved: <a href=\"" + TestApplication.url() + "servlet/HelpdeskView\\?lang=cs&id=(\\d+)\">").matcher(page);
		assertTrue(page, link.find() && LinkEncoder.decodeId(Long.parseLong(link.group(1))) == component);
		// another visitor given the same address is not shown the inquiry
		assertFalse(new Browser().get(b.location.substring(TestApplication.url().length())).contains("id=\"stored\""));
		assertEquals("0 marie@example.com mkral ldap", jdbc.queryForObject("SELECT CONCAT_WS(' ', createdBy, helpdeskEmail, helpdeskUserId, "
				+ "helpdeskAuthentication) FROM job WHERE id = ?", String.class, task));
		assertEquals("high", jdbc.queryForObject("SELECT valueString FROM dynamicfieldvalue WHERE jobId = ? AND dynamicFieldId = ?", String.class, task, severity));
		assertMail(developer.getUsername() + "@example.com", "Printer jams");

		page = inquire(b, "No e-mail", "");
		assertTrue(page, b.location.contains("/helpdesk/inquiryError.jsp") && page.contains("E-mail missing"));
		assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM job WHERE name = 'No e-mail'"));
	}

	/**
	 * The visitor opens the confirmation's link: the task's public history with its attachment, which he
	 * downloads; his comment reaches the pool's developer; the overview lists his open and archived tasks.
	 */
	@Test
	public void visitorReadsTaskAndComments() throws Exception {
		Browser b = new Browser();
		String page = inquire(b, "Toner empty", "marie@example.com");
		Matcher link = Pattern.compile("href=\"" + TestApplication.url() + "(servlet/HelpdeskView\\?lang=cs&id=\\d+)\"").matcher(page);
		assertTrue(page, link.find());
		page = b.get(link.group(1));
		// the date field is an input
		assertTrue(page, page.contains("<input name=\"dynamicFields.Due\""));
		Matcher file = Pattern.compile("<h1>Toner empty</h1>.*name=\"jpid\" value=\"(\\d+)\">.*name=\"jid\" value=\"(\\d+)\">"
				+ ".*name=\"id\" value=\"(\\d+)\">.*href='\\.\\./(file\\.do\\?hd=true&id=\\d+)'>log</a>.*name='comment'", Pattern.DOTALL).matcher(page);
		assertTrue(page, file.find());
		assertEquals("paper log", b.get(file.group(4)));

		page = b.postMultipart("servlet/Helpdesk", "event", "saveHelpdeskComment", "jpid", file.group(1), "jid", file.group(2),
				"id", file.group(3), "lang", "cs", "comment", "Still empty.");
		assertTrue(page, b.location.contains("servlet/HelpdeskView") && page.contains("Still empty."));
		assertMail(developer.getUsername() + "@example.com", "Still empty.");
		// another visitor, not shown the task, cannot comment on it
		new Browser().postMultipart("servlet/Helpdesk", "event", "saveHelpdeskComment", "jpid", file.group(1), "jid", file.group(2),
				"id", file.group(3), "lang", "cs", "comment", "Not mine.");
		assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM historystate WHERE comments = 'Not mine.'"));

		String overview = "servlet/HelpdeskOverview?lang=cs&eid=" + LinkEncoder.encodeId(pool) + "&archive=";
		page = b.get(overview + "0");
		assertTrue(page, page.contains("<li>Toner empty</li>") && !page.contains("<li>Old toner</li>"));
		page = b.get(overview + "1");
		assertTrue(page, page.contains("<li>Old toner</li>") && !page.contains("<li>Toner empty</li>"));
	}

	/** Waits up to 10 s for a mail to the address whose "subject: body" contains the text. */
	static void assertMail(String address, String text) throws Exception {
		String bodies = "";
		for (int i = 0; i < 100 && !bodies.contains(text); i++) {
			Thread.sleep(100);
			bodies = "";
			for (MimeMessage m : TestMail.server().getReceivedMessagesForDomain(address)) {
				bodies += m.getSubject() + ": " + GreenMailUtil.getBody(m) + "\n";
			}
		}
		assertTrue(bodies, bodies.contains(text));
	}
}
