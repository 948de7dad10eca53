package cz.zenvovan.helpdesk.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.jobpool.TestApplication;
import cz.zenvovan.jobpool.TestApplication.Browser;
import cz.zenvovan.jobpool.TestData;
import cz.zenvovan.jobpool.TestMail;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.util.LinkEncoder;

/**
 * The helpdesk extranet: the customer's helpdesk pools and their settings, an inquiry, the task view and
 * overview, the task's contact, the ABC rules.
 */
public class HelpdeskPoolsTest {

	private static Browser login(Customer c) throws Exception {
		Browser b = new Browser();
		b.post("login.do", "username", c.getCode() + "-admin", "password", "secret", "code", c.getCode());
		return b;
	}

	/** Posts the settings of the pool as editPool.jsp does, with the given fields. */
	private static String savePool(Browser b, int jpid, String... fields) throws Exception {
		b.get("helpdesk/editPool.jsp?jpid=" + jpid);
		List<String> form = new ArrayList<String>(Arrays.asList("event", "saveHelpdeskPool", "ref", "editPoolComponent", "jpid", "" + jpid,
				"hdAuthenticationOrder", "anonym", "hdAuthenticationOrder", "ldap", "hdAuthenticationOrder", "database"));
		form.addAll(Arrays.asList(fields));
		return b.post("servlet/Helpdesk", form.toArray(new String[0]));
	}

	/**
	 * The customer's administrator opens his helpdesk pools from the menu and activates one with its
	 * inquiry form in Czech and English; a second one is past the licence's helpdesk pools and stays inactive.
	 */
	@Test
	public void administratorActivatesPoolWithinLicence() throws Exception {
		Customer c = TestData.customer("Hd" + System.nanoTime());
		int first = TestData.pool(c, "First", false, c.getUser(), 4);
		int second = TestData.pool(c, "Second", false, c.getUser(), 4);
		Browser admin = login(c);
		assertTrue(admin.get("list?xsl=lf.xsl&format=html").contains("href=\"helpdesk/listPools.jsp\""));
		String page = admin.get("helpdesk/listPools.jsp");
		assertTrue(page, page.contains("editPool.jsp?jpid=" + first + "\"") && page.contains("editPool.jsp?jpid=" + second + "\""));
		Matcher inquiries = Pattern.compile("(poolInquiries.jsp\\?id=\\d+)").matcher(page);
		assertTrue(page, inquiries.find() && admin.get("helpdesk/" + inquiries.group(1)).contains("<p id=\"inquiries\">"));

		page = savePool(admin, first, "wwwActive", "1", "defaultLang", "en", "allowedCz", "on", "allowedEn", "on",
				"depoformcz", "<body>Dotaz <#hd_subject></body>", "depoformen", "<body>Inquiry <#hd_subject></body>");
		assertTrue(page, page.contains("id=\"saved\"") && page.contains("name=\"wwwActive\" value=\"1\" checked")
				&& page.contains("<body>Inquiry <#hd_subject></body></textarea>") && page.contains("value=\"en\" selected"));
		assertTrue(page, page.contains("servlet/HelpdeskDynamic?eid="));

		page = savePool(admin, second, "wwwActive", "1", "allowedCz", "on");
		assertTrue(page, page.contains("id=\"cannotActivate\"") && !page.contains("name=\"wwwActive\" value=\"1\" checked"));
	}

	/**
	 * The administrator saves the settings of a pool in a session that has not opened them (he has logged
	 * in again): they are saved as from editPool.jsp.
	 */
	@Test
	public void poolSavedFromNewSession() throws Exception {
		Customer c = TestData.customer("Again" + System.nanoTime());
		int jpid = TestData.pool(c, "Again", false, c.getUser(), 4);
		String page = login(c).post("servlet/Helpdesk", "event", "saveHelpdeskPool", "ref", "editPoolComponent", "jpid", "" + jpid,
				"hdAuthenticationOrder", "anonym", "hdAuthenticationOrder", "ldap", "hdAuthenticationOrder", "database",
				"wwwActive", "1", "defaultLang", "en", "allowedEn", "on", "depoformen", "<body>Inquiry <#hd_subject></body>");
		assertTrue(page, page.contains("id=\"saved\"") && page.contains("name=\"wwwActive\" value=\"1\" checked")
				&& page.contains("<body>Inquiry <#hd_subject></body></textarea>") && page.contains("value=\"en\" selected"));
	}

	/**
	 * Czech texts: the pool's Czech inquiry form and confirmation with accents are shown again as typed; on
	 * the Czech public page they show so, and an inquiry with accents becomes a task that keeps them.
	 */
	@Test
	public void czechTemplatesAndInquiryKeepAccents() throws Exception {
		Customer c = TestData.customer("Cz" + System.nanoTime());
		int jpid = TestData.pool(c, "Dotazy", false, c.getUser(), 4);
		Browser admin = login(c);
		String form = "<body>Jméno: <#hd_name> Předmět: <#hd_subject> <#hd_description> <#hd_submit></body>";
		String page = savePool(admin, jpid, "wwwActive", "1", "defaultLang", "cs", "allowedCz", "on", "depoformcz", form,
				"wwwHtmlCz", "<p id=\"stored\">Děkujeme, žádost přijata</p>");
		assertTrue(page, page.contains(form + "</textarea>") && page.contains(">Děkujeme, žádost přijata</p></textarea>"));
		Matcher eid = Pattern.compile("servlet/HelpdeskDynamic\\?eid=(\\d+)&(amp;)?lang=cs").matcher(page);
		assertTrue(page, eid.find());

		Browser visitor = new Browser();
		page = visitor.get("servlet/HelpdeskDynamic?lang=cs&eid=" + eid.group(1));
		assertTrue(page, page.contains("Jméno: ") && page.contains("Předmět: "));
		page = visitor.postMultipart("servlet/Helpdesk", "event", "saveHelpdeskInquiry", "pool", "" + LinkEncoder.decodeId(Long.parseLong(eid.group(1))),
				"lang", "cs", "hd_name", "Jiří Dvořák", "hd_subject", "Tiskárna hlásí chybu", "hd_description", "Größe A4, papír uvízl.");
		assertTrue(page, page.contains("<p id=\"stored\">Děkujeme, žádost přijata</p>"));
		JdbcTemplate jdbc = new JdbcTemplate((DataSource) TestApplication.context().getBean("dataSource"));
		assertEquals("Jiří Dvořák: Größe A4, papír uvízl.", jdbc.queryForObject("SELECT CONCAT(helpdeskUserName, ': ', description) FROM job "
				+ "WHERE jobpoolId = ? AND name = 'Tiskárna hlásí chybu'", String.class, jpid));
	}

	/**
	 * A developer of the pool edits the contact of a helpdesk task in its pop-up window (the link of the
	 * task's detail); the customer's administrator, who is no member of the pool, gets no form.
	 */
	@Test
	public void operatorEditsTaskContact() throws Exception {
		Customer c = TestData.customer("Contact" + System.nanoTime());
		User dev = TestData.user(c.getCode() + "-dev");
		JdbcTemplate jdbc = new JdbcTemplate((DataSource) TestApplication.context().getBean("dataSource"));
		jdbc.update("UPDATE user SET customerId = ? WHERE id = ?", c.getId(), dev.getId());
		int task = TestData.task(TestData.pool(c, "Calls", false, dev, 8), dev, "Call me", "1.1.2030", 1).getId();
		jdbc.update("UPDATE job SET createdBy = 0, helpdeskUserName = 'Eva', helpdeskPrefLang = 'de' WHERE id = ?", task);
		assertTrue(login(c).get("helpdesk/editContact.jsp?taskId=" + task).contains("id=\"noRight\""));

		Browser b = new Browser();
		b.post("login.do", "username", dev.getUsername(), "password", "secret", "code", c.getCode());
		String page = b.get("helpdesk/editContact.jsp?taskId=" + task);
		assertTrue(page, page.contains("name=\"hdName\" value=\"Eva\"") && page.contains("value=\"de\" selected"));
		page = b.post("SaveHelpdeskContact", "taskId", "" + task, "hdName", "Eva Nová", "hdCompany", "Acme", "hdPhone", "555",
				"hdEmail", "eva@acme.example", "hdNote", "VIP", "hdPrefLang", "en");
		assertTrue(page, page.contains("id=\"winclose\""));
		assertEquals("Eva Nová Acme 555 eva@acme.example VIP en", jdbc.queryForObject("SELECT CONCAT_WS(' ', helpdeskUserName, "
				+ "helpdeskCompany, helpdeskPhone, helpdeskEmail, helpdeskNote, helpdeskPrefLang) FROM job WHERE id = ?", String.class, task));
	}

	/**
	 * ABC rules: a rule saved on editAbc.jsp is listed as active; "check now" runs it, and the task that meets
	 * its condition gets the rule's mail and comment, the other task neither; a rule without a condition is
	 * refused with what was entered; another customer's administrator does not save over a rule; a deleted rule
	 * no longer runs.
	 */
	@Test
	public void abcRuleMailsMatchingTask() throws Exception {
		TestMail.server();
		Customer c = TestData.customer("Abc" + System.nanoTime());
		int jobpool = TestData.pool(c, "Rules", false, c.getUser(), 4);
		Browser admin = login(c);
		assertTrue(admin.get("helpdesk/listPools.jsp").contains("href=\"editAbc.jsp\""));
		String to = c.getCode() + "@example.com";
		JdbcTemplate jdbc = new JdbcTemplate((DataSource) TestApplication.context().getBean("dataSource"));
		jdbc.update("UPDATE user SET email = ? WHERE id = ?", to, c.getUser().getId());
		String[] rule = { "objectid", "0", "cname", "Jams", "condition", "task.name = \"Jammed printer\"", "custom1", "<#serviceManagers>", "custom2",
				"About <#task.name>", "custom3", "Look at it.", "custom4", "", "custom5", "", "langId", "1", "active", "0", "commentType", "0",
				"redirect", "../helpdesk/editAbc.jsp" };
		String page = admin.postMultipart("servlet/SaveAbc", rule);
		Matcher saved = Pattern.compile("<table id=\"active\".*editAbc.jsp\\?id=(\\d+)\">Jams</a>.*id=\"inactive\"", Pattern.DOTALL).matcher(page);
		assertTrue(page, saved.find() && admin.get("helpdesk/editAbc.jsp?id=" + saved.group(1)).contains(">Jams</textarea>"));
		// another customer's administrator cannot save over the rule
		String[] stolen = rule.clone();
		stolen[1] = saved.group(1);
		stolen[3] = "Stolen";
		login(TestData.customer("Abc" + System.nanoTime())).postMultipart("servlet/SaveAbc", stolen);
		assertTrue(admin.get("helpdesk/editAbc.jsp").contains(">Jams</a>"));

		int hit = TestData.task(jobpool, c.getUser(), "Jammed printer", "1.1.2030", 1).getId();
		int miss = TestData.task(jobpool, c.getUser(), "Broken screen", "1.1.2030", 1).getId();
		admin.get("servlet/SaveAbc?action=check&redirect=../helpdesk/editAbc.jsp");
		HelpdeskExtranetTest.assertMail(to, "About Jammed printer: Look at it.");
		String comments = "SELECT COUNT(*) FROM historystate WHERE jobId = ? AND stateId = -5 AND comments LIKE 'About Jammed printer%'";
		// the agent comments the task after it has sent the mail
		for (int i = 0; i < 100 && jdbc.queryForInt(comments, hit) == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(1, jdbc.queryForInt(comments, hit));
		assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM historystate WHERE jobId = ? AND stateId = -5", miss));
		// and at its end stores the tasks it has applied the rule to, the rule with them
		int id = Integer.parseInt(saved.group(1));
		for (int i = 0; i < 100 && !HelpdeskFactory.newInstance().getComponentBuilder().getAbcComponent(id).getTasks().contains("" + hit); i++) {
			Thread.sleep(100);
		}

		rule[5] = "";
		page = admin.postMultipart("servlet/SaveAbc", rule);
		assertTrue(page, page.contains("<p id=\"error\">A value is missing.</p>") && page.contains(">Jams</textarea>"));

		admin.get("servlet/SaveAbc?action=delete&id=" + saved.group(1) + "&redirect=../helpdesk/editAbc.jsp");
		assertTrue(!admin.get("helpdesk/editAbc.jsp").contains(">Jams</a>"));
		int again = TestData.task(jobpool, c.getUser(), "Jammed printer", "1.1.2030", 1).getId();
		admin.get("servlet/SaveAbc?action=check&redirect=../helpdesk/editAbc.jsp");
		Thread.sleep(3000);
		assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM historystate WHERE jobId = ? AND stateId = -5", again));
	}
}
