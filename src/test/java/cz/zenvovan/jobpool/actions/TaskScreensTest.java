package cz.zenvovan.jobpool.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.HelpdeskFilter;
import cz.zenvovan.jobpool.TestApplication;
import cz.zenvovan.jobpool.TestApplication.Browser;
import cz.zenvovan.jobpool.TestData;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.User;

/**
 * Tasks: the editor, the workflow, the detail with the inline changes and the comment view, the task list
 * with its sorting, paging, archive and full-text search, the statistics.
 */
public class TaskScreensTest {

	/** A pool of a customer with a submitter (role 2) and a developer (role 8); its tasks can be taken and
	 * the submitter confirms finished ones (short loop). */
	public static class Pool {
		public Customer c;
		public User cust, dev;
		public int id, devFilter;
	}

	public static JdbcTemplate jdbc() throws Exception {
		return new JdbcTemplate((DataSource) TestApplication.context().getBean("dataSource"));
	}

	public static Pool pool() throws Exception {
		Pool p = new Pool();
		p.c = TestData.customer("Tasks" + System.nanoTime());
		p.cust = member(p.c, "cust");
		p.dev = member(p.c, "dev");
		p.id = TestData.pool(p.c, "Work", false, p.cust, 2, p.dev, 8);
		TestData.filter(p.cust, "All", "1=1");
		p.devFilter = TestData.filter(p.dev, "All", "1=1");
		jdbc().update("UPDATE jobpool SET canBeTaken = 1, shortLoop = 1 WHERE id = ?", p.id);
		return p;
	}

	/** A user of the customer. */
	static User member(Customer c, String name) throws Exception {
		User u = TestData.user(c.getCode() + "-" + name);
		jdbc().update("UPDATE user SET customerId = ? WHERE id = ?", c.getId(), u.getId());
		return u;
	}

	public static Browser login(Pool p, User u) throws Exception {
		Browser browser = new Browser();
		browser.post("login.do", "username", u.getUsername(), "password", "secret", "code", p.c.getCode());
		return browser;
	}

	/** Opens the task's editor and saves it (saveEditJob.do) with a comment, the button of the target state and more fields. */
	public static String save(Browser b, Pool p, Job j, String stateId, String comment, String... more) throws Exception {
		assertTrue(b.get("editJob.do?id=" + j.getId()).contains("action=\"/saveEditJob.do\""));
		String[] form = { "action", "Edit", "id", "" + j.getId(), "jobpoolid", "" + p.id, "priority", "1", "comment", comment,
				"uploadDesc", "", "url", "", "stateId", stateId };
		String[] all = new String[form.length + more.length];
		System.arraycopy(form, 0, all, 0, form.length);
		System.arraycopy(more, 0, all, form.length, more.length);
		return b.postMultipart("saveEditJob.do", all);
	}

	static String find(String regex, String page) {
		Matcher m = Pattern.compile(regex).matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	/** The submitter creates a task with an attachment (a nameless one is refused); the developer's list shows it and its attachment downloads. */
	@Test
	public void submitterCreatesTaskDeveloperSeesIt() throws Exception {
		Pool p = pool();
		Browser cust = login(p, p.cust);
		assertTrue(cust.get("list?xsl=lf.xsl&format=html").contains("editJob.do?action=Create&jobpoolId=" + p.id));
		assertTrue(cust.get("editJob.do?action=Create&jobpoolId=" + p.id).contains("action=\"/saveJob.do\""));
		assertTrue(cust.get("editJob.do?action=Create&init=1&jobpoolId=0").contains("name=\"jobpoolId\""));
		assertTrue(cust.get("editJob.do?action=Create&init=1&jobpoolId=" + pool().id).contains("id=\"winclose\""));
		String[] form = { "action", "Create", "id", "0", "jobpoolid", "" + p.id, "createByHd", "false", "name", "",
				"description", "It jams", "deadline", "1.1.2031", "priority", "1", "uploadDesc", "", "url", "", "comment", "See the photo",
				"@theFile", "photo bytes" };
		String page = cust.postMultipart("saveJob.do", form);
		assertTrue(page, page.contains("The task name is required."));
		form[9] = "Printer";
		assertTrue(cust.postMultipart("saveJob.do", form).contains("id=\"winclose\""));

		Browser dev = login(p, p.dev);
		page = dev.get("list?xsl=lf.xsl&format=html");
		assertTrue(page, page.contains(">Printer</a>") && page.contains("See the photo"));
		assertEquals("photo bytes", dev.get(find("href=\"(file\\.do\\?id=\\d+)\"", page)));
	}

	/**
	 * "Next task" takes the oldest free task; the developer finishes it with a comment, the submitter confirms it;
	 * the detail shows each step. Finishing is not offered before the task is taken.
	 */
	@Test
	public void developerFinishesSubmitterConfirms() throws Exception {
		Pool p = pool();
		Job first = TestData.task(p.id, p.cust, "First", "1.1.2031", 1);
		Job second = TestData.task(p.id, p.cust, "Second", "1.1.2031", 1);
		Browser dev = login(p, p.dev);
		assertFalse(dev.get("editJob.do?id=" + first.getId()).contains("name=\"stateId\" value=\"20\""));
		assertTrue(dev.get("showJob.do?id=" + second.getId()).contains("href=\"takeJob.do?id=" + second.getId()));
		assertTrue(dev.get("list?xsl=lf.xsl&format=html").contains("href=\"takeJob.do?pid=" + p.id));
		dev.get("takeJob.do?pid=" + p.id);
		assertTrue(dev.location, dev.location.endsWith("showJob.do?id=" + first.getId()));
		assertTrue(dev.get("editJob.do?id=" + first.getId()).contains("name=\"stateId\" value=\"20\""));
		assertTrue(save(dev, p, first, "20", "Toner replaced").contains("id=\"winclose\""));

		Browser cust = login(p, p.cust);
		assertTrue(cust.get("editJob.do?id=" + first.getId()).contains("name=\"stateId\" value=\"30\""));
		save(cust, p, first, "30", "Works again");
		String page = cust.get("showJob.do?id=" + first.getId());
		for (String step : new String[] { "Task taken", "Task finished", "Toner replaced", "Task confirmed", "Works again" }) {
			assertTrue(step + page, page.contains(step));
		}
		assertEquals(30, jdbc().queryForInt("SELECT stateId FROM job WHERE id = ?", first.getId()));
	}

	/**
	 * Name and description are changed inline and recorded in the history; a comment shows alone in the comment view,
	 * which opens for every row of the history.
	 */
	@Test
	public void nameAndDescriptionChangedInlineCommentShown() throws Exception {
		Pool p = pool();
		Job j = TestData.task(p.id, p.cust, "Old name", "1.1.2031", 1);
		Browser cust = login(p, p.cust);
		String page = cust.get("showJob.do?id=" + j.getId());
		assertTrue(page, page.contains("action=\"servlet/SaveJobNameServlet\"") && page.contains("action=\"servlet/SaveJobDescriptionServlet\""));
		assertTrue(cust.post("servlet/SaveJobNameServlet", "jobId", "" + j.getId(), "name", "New name").contains(">OK<"));
		assertTrue(cust.post("servlet/SaveJobDescriptionServlet", "jobId", "" + j.getId(), "description", "New text").contains(">OK<"));
		Pool other = pool();
		Browser stranger = login(other, other.cust);
		assertFalse(stranger.post("servlet/SaveJobNameServlet", "jobId", "" + j.getId(), "name", "Other name").contains(">OK<"));
		assertFalse(stranger.post("servlet/SaveJobDescriptionServlet", "jobId", "" + j.getId(), "description", "Other text").contains(">OK<"));
		save(cust, p, j, "-1", "Just a remark");
		page = cust.get("showJob.do?id=" + j.getId());
		assertTrue(page, page.contains("New name") && page.contains("New text") && page.contains("Task name changed")
				&& page.contains("Task description changed"));
		int remark = jdbc().queryForInt("SELECT id FROM historystate WHERE jobId = ? AND comments = 'Just a remark'", j.getId());
		assertTrue(page, page.contains("showComment.do?id=" + remark));
		assertTrue(cust.get("showComment.do?id=" + remark).contains("Just a remark"));
		for (Matcher row = Pattern.compile("href=\"(showComment\\.do\\?id=\\d+)\"").matcher(page); row.find();) {
			assertTrue(cust.get(row.group(1)).contains("window.close()"));
		}
	}

	/** The submitter sets a deadline, by changing the conditions, on a task that has none. */
	@Test
	public void deadlineSetOnTaskWithoutOne() throws Exception {
		Pool p = pool();
		Job j = TestData.task(p.id, p.cust, "Someday", null, 1);
		Browser cust = login(p, p.cust);
		assertTrue(cust.get("editJob.do?id=" + j.getId()).contains("name=\"stateId\" value=\"60\""));
		cust.postMultipart("saveEditJob.do", "action", "Edit", "id", "" + j.getId(), "jobpoolid", "" + p.id, "priority", "1",
				"comment", "Needed by then", "uploadDesc", "", "url", "", "stateId", "60", "deadline", "1.2.2031");
		assertEquals("2031-02-01", jdbc().queryForObject("SELECT DATE(deadline) FROM job WHERE id = ?", String.class, j.getId()));
	}

	/** The list sorts by name both ways, pages, shows a cancelled task only in the archive and finds a task by a word of its comment. */
	@Test
	public void listSortsPagesArchivesAndSearches() throws Exception {
		Pool p = pool();
		// the developer's filter keeps the archive apart (its "archive" box ticked)
		HelpdeskFilter f = HelpdeskFactory.newInstance().getComponentBuilder().getHelpdeskFilter(p.devFilter);
		f.setArchive("true");
		f.store();
		f.close();
		TestData.task(p.id, p.cust, "Alpha", "1.1.2031", 1);
		Job beta = TestData.task(p.id, p.cust, "Beta", "1.1.2031", 1);
		Job gamma = TestData.task(p.id, p.cust, "Gamma", "1.1.2031", 1);
		Browser dev = login(p, p.dev);
		String page = dev.get("showJobpool.do?sort1=4&sort1ord=A&tasksToShow=2");
		assertTrue(page, page.indexOf(">Alpha<") < page.indexOf(">Beta<") && !page.contains(">Gamma<") && page.contains("1 / 2"));
		assertTrue(dev.get(find("href=\"(list[^\"]*page=2)\"", page)).contains(">Gamma<"));
		page = dev.get("showJobpool.do?sort1=4&sort1ord=D&tasksToShow=10");
		assertTrue(page, page.indexOf(">Gamma<") < page.indexOf(">Beta<") && page.indexOf(">Beta<") < page.indexOf(">Alpha<"));

		jdbc().update("UPDATE job SET stateId = 40 WHERE id = ?", gamma.getId());
		assertFalse(dev.get("list?xsl=lf.xsl&format=html").contains(">Gamma<"));
		page = dev.get("list?xsl=lf.xsl&format=html&ar=1");
		assertTrue(page, page.contains(">Gamma<") && !page.contains(">Alpha<") && page.contains("showArchiv.do?sort1=4"));

		String word = "zebra" + System.nanoTime();
		save(dev, p, beta, "-1", "Striped like a " + word);
		page = dev.get("list?xsl=lf.xsl&format=html&fsw=" + word);
		assertTrue(page, page.contains(">Beta<") && !page.contains(">Alpha<"));
	}

	/** The statistics of the developer's list count the task he works on. */
	@Test
	public void statisticsCountTasksByState() throws Exception {
		Pool p = pool();
		Job j = TestData.task(p.id, p.cust, "Counted", "1.1.2031", 1);
		TestData.task(p.id, p.cust, "Free", "1.1.2031", 1);
		Browser dev = login(p, p.dev);
		dev.get("takeJob.do?id=" + j.getId());
		String list = dev.get("list?xsl=lf.xsl&format=html");
		String page = dev.post("servlet/AjaxHtmlStatistics", "dynamicFieldIds", find("value=\"([^\"]*)\" name=\"dynamicFieldIds\"", list),
				"useArchive", find("value=\"([^\"]*)\" name=\"useArchive\"", list), "where", find("value=\"([^\"]*)\" name=\"where\"", list),
				"role", "8");
		assertEquals(page, "1", find("<th>In work</th>(?:<td>\\d+</td>){12}<td>(\\d+)</td>", page));
	}

	/** A user without a role in the pool gets neither the task's editor, its detail nor its attachment. */
	@Test
	public void outsiderCannotReachTask() throws Exception {
		Pool p = pool();
		User outsider = member(p.c, "out");
		Job j = TestData.task(p.id, p.cust, "Secret", "1.1.2031", 1);
		save(login(p, p.cust), p, j, "-1", "Attached", "@theFile", "secret bytes");
		int file = jdbc().queryForInt("SELECT id FROM historystate WHERE jobId = ? AND uploadPath IS NOT NULL", j.getId());

		Browser browser = login(p, outsider);
		assertTrue(browser.get("editJob.do?id=" + j.getId()).contains("id=\"winclose\""));
		assertTrue(browser.get("showJob.do?id=" + j.getId()).contains("id=\"notfound\""));
		String page = browser.get("file.do?id=" + file);
		assertTrue(page, !page.contains("secret bytes") && page.contains("action=\"login.do\""));
	}
}
