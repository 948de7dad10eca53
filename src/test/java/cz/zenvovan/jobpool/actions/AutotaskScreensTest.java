package cz.zenvovan.jobpool.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import cz.zenvovan.jobpool.TestApplication;
import cz.zenvovan.jobpool.TestApplication.Browser;
import cz.zenvovan.jobpool.TestData;
import cz.zenvovan.jobpool.apps.BackgroundThreadsTest;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.utils.Str;

/**
 * Autotasks: the editor opened from the main page saves them, the list shows them, and the autotask
 * thread that the application starts creates the tasks of those that are due.
 */
public class AutotaskScreensTest {

	private static JdbcTemplate jdbc() throws Exception {
		return new JdbcTemplate((DataSource) TestApplication.context().getBean("dataSource"));
	}

	/** d.M.yyyy of today plus the days given */
	private static String day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return Str.formatDate(c.getTime());
	}

	/** Saves a new daily autotask of the pool from the editor, with the start and the end given (rangeType, its count) and more fields. */
	private static String save(Browser b, int pool, String name, String start, String rangeType, String... more) throws Exception {
		// The extra pairs are appended after the defaults, so naming a default field again posts
		// it twice.
		return b.post("saveAutotask.do", CustomerScreensTest.concat(new String[] { "action", "Create", "id", "", "pool", "" + pool, "name", name,
				"description", "About " + name, "priority", "1", "startDate", start, "freqType", "1", "freqDailyDayStr", "1",
				"rangeType", rangeType, "rangeLimitCountStr", "1", "rangeLimitDate", "", "deadlineStr", "3", "active", "1" }, more));
	}

	/**
	 * The service manager saves three daily autotasks from the editor: one without an end that assigns its task
	 * to him and a one-off one, both due today, and one that starts in five days. Woken, the autotask thread
	 * creates the tasks of the due ones: the first moves its next run to tomorrow, the one-off one is done,
	 * the third creates nothing.
	 */
	@Test
	public void dueAutotasksCreateTheirTasks() throws Exception {
		// The nanoTime suffix gives each run a new customer, so queries by customer ignore data of
		// earlier runs in the same database.
		Customer c = TestData.customer("Auto" + System.nanoTime());
		User sm = TestData.member(c, "sm");
		int pool = TestData.pool(c, "Routine", false, sm, 4);
		TestData.filter(sm, "All", "1=1");
		Browser b = NotificationScreensTest.login(sm, c);
		String page = b.get("list?xsl=lf.xsl&format=html");
		assertTrue(page, page.contains("href=\"listAutotask.do\"") && page.contains("editAutotask.do?action=Create&pool=" + pool));
		page = b.get("editAutotask.do?action=Create&pool=" + pool);
		assertTrue(page, page.contains("action=\"/saveAutotask.do\"") && page.contains("<option value=\"" + pool + "\" selected"));
		assertTrue(save(b, pool, "Daily check", day(0), "1", "taken", "" + sm.getId()).contains("id=\"winclose\""));
		save(b, pool, "Once", day(0), "2");
		save(b, pool, "Later", day(5), "1");
		String id = "" + jdbc().queryForInt("SELECT id FROM autotask WHERE customer = ? AND name = 'Daily check'", c.getId());
		assertTrue(b.get("editAutotask.do?id=" + id).contains("value=\"Daily check\""));

		((Thread) TestApplication.context().getBean("autotaskThread")).interrupt();
		// Waits up to 100 × 100 ms, 10 s, until both due autotasks have fired once. On timeout the
		// assertions below fail.
		for (int i = 0; i < 100 && jdbc().queryForInt("SELECT COUNT(*) FROM autotask WHERE customer = ? AND triggerCount = 1", c.getId()) < 2; i++) {
			Thread.sleep(100);
		}
		// "Later" is missing: it starts in five days.
		assertEquals(Arrays.asList("Daily check", "Once"), jdbc().queryForList("SELECT name FROM job WHERE jobpoolId = ? ORDER BY name", String.class, pool));
		assertEquals(sm.getId(), jdbc().queryForInt("SELECT takenBy FROM job WHERE jobpoolId = ? AND name = 'Daily check' AND stateId = 16", pool));
		page = b.get("listAutotask.do").replace("\n", "");
		// The next run is tomorrow, day(1). The deadline is deadlineStr 3 days after it: day(1) +
		// 3 = day(4).
		assertTrue(page, page.contains("Daily check</a></td><td>Routine</td><td>" + day(1) + "</td><td>" + day(4) + "</td>"));
		// Checks that each autotask is listed in its section: "Once" after the done marker,
		// "Later" before the inactive one.
		assertTrue(page, page.indexOf(">Once</a>") > page.indexOf("id=\"done\"") && page.indexOf(">Later</a>") < page.indexOf("id=\"inactive\""));
		assertTrue(page, page.contains("Later</a></td><td>Routine</td><td>" + day(5) + "</td>"));

		// a weekly autotask shows its weekday ticked again
		save(b, pool, "Mondays", day(5), "1", "freqWeeklyMo", "1");
		id = "" + jdbc().queryForInt("SELECT id FROM autotask WHERE customer = ? AND name = 'Mondays'", c.getId());
		assertTrue(b.get("editAutotask.do?id=" + id).contains("name=\"freqWeeklyMo\" value=\"1\" checked"));
	}

	/**
	 * An autotask due when the application starts makes its task then, whose mail goes into the summary of the
	 * developer: the mail form is read before the threads start. The application is started anew on a copy of the database.
	 */
	@Test
	public void autotaskAtStartMailsItsTask() throws Exception {
		Customer c = TestData.customer("Start" + System.nanoTime());
		User sm = TestData.member(c, "sm"), dev = TestData.member(c, "dev");
		int pool = TestData.pool(c, "Start", false, sm, 4, dev, 8);
		assertTrue(save(NotificationScreensTest.login(sm, c), pool, "At start", day(0), "2").contains("id=\"winclose\""));
		BackgroundThreadsTest.settings(NotificationScreensTest.login(c.getUser(), c), dev, pool, "4");
		// Started only after the autotask and the mail settings are saved, so the copied database
		// holds them.
		Process copy = TestApplication.startCopy();
		JdbcTemplate db = new JdbcTemplate(new DriverManagerDataSource("jdbc:mysql://127.0.0.1:3306/" + System.getProperty("test.db", "jobpool_test")
				+ "_copy?useSSL=false", "jobpool", "jobpool"));
		try {
			// Up to 600 × 100 ms, 60 s. The copy is destroyed in finally so it never outlives a
			// failing wait.
			for (int i = 0; i < 600 && db.queryForInt("SELECT COUNT(*) FROM emaillog WHERE userId = ?", dev.getId()) == 0; i++) {
				Thread.sleep(100);
			}
		} finally {
			copy.destroy();
		}
		assertEquals(1, db.queryForInt("SELECT COUNT(*) FROM job WHERE jobpoolId = ? AND name = 'At start'", pool));
		assertEquals(1, db.queryForInt("SELECT COUNT(*) FROM emaillog WHERE userId = ? AND title LIKE '%At start%'", dev.getId()));
	}

	/** A developer of a pool whose developers may not create tasks gets neither the link nor the editor, nor the notification rules. */
	@Test
	public void developerWithoutTheRightGetsNoEditor() throws Exception {
		Customer c = TestData.customer("NoAuto" + System.nanoTime());
		User dev = TestData.member(c, "dev");
		int pool = TestData.pool(c, "Closed", false, dev, 8);
		// Set directly in the database, because TestData.pool always allows developers to create.
		jdbc().update("UPDATE jobpool SET devCanCreate = 0 WHERE id = ?", pool);
		TestData.filter(dev, "All", "1=1");
		Browser b = NotificationScreensTest.login(dev, c);
		String page = b.get("list?xsl=lf.xsl&format=html");
		assertTrue(page, page.contains("listAutotask.do") && !page.contains("editAutotask.do") && !page.contains("listNotifications.do"));
		// Instead of the editor form, the developer gets the page that closes the window.
		assertTrue(b.get("editAutotask.do?action=Create&pool=" + pool).contains("id=\"winclose\""));
	}
}
