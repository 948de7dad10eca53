package cz.zenvovan.jobpool.actions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import cz.zenvovan.jobpool.TestApplication.Browser;
import cz.zenvovan.jobpool.TestData;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.User;

/**
 * Filters of the task list: a user's own filter with a condition and a sorting, the administrator's filter
 * given to users, hidden by one of them and deleted.
 */
public class FilterScreensTest {

	/** Posts the filter editor: a new filter (where "user", or "admin" with its type "typea"). */
	private static String create(Browser b, String where, String name, String condition, String sorting, String... type) throws Exception {
		assertTrue(b.get("editFilter.jsp?action=Create&where=" + where).contains("action=\"/servlet/FilterStoredServlet\""));
		return b.postMultipart("servlet/FilterStoredServlet", CustomerScreensTest.concat(new String[] { "action", "Create", "id_filtru", "",
				"where", where, "name", name, "firstItemOfListTasks", "comment", "condition", condition, "sorting", sorting,
				"featureStructure", "" }, type));
	}

	/**
	 * A user makes a filter of the tasks of priority 3 sorted by name backwards: the list with it shows only
	 * them, in that order. A condition that does not parse comes back with its error, and nothing is saved; so
	 * too when he edits his filter. A quoted name is searched as written.
	 */
	@Test
	public void ownFilterSelectsAndSortsTasks() throws Exception {
		Customer c = TestData.customer("Filter" + System.nanoTime());
		User u = PoolScreensTest.member(c, "user");
		int pool = TestData.pool(c, "Work", false, u, 2);
		TestData.task(pool, u, "Alpha", "1.1.2031", 3);
		TestData.task(pool, u, "Beta", "1.1.2031", 1);
		TestData.task(pool, u, "Gamma", "1.1.2031", 3);
		Browser b = PoolScreensTest.login(u, c);
		String page = b.get("list?xsl=lf.xsl&format=html");
		assertTrue(page, page.contains("href=\"listUserFilters.jsp\"") && !page.contains("listFilters.jsp") && !page.contains("listDynamicFields.jsp"));
		assertTrue(b.get("listUserFilters.jsp").contains("editFilter.jsp?action=Create&amp;where=user"));

		page = create(b, "user", "Broken", "task.priority = (", "obj1.name > obj2.name");
		assertTrue(page, page.contains("The condition is wrong.") && page.contains("value=\"Broken\""));
		page = create(b, "user", "Urgent", "task.priority = 3", "obj1.name > obj2.name");
		assertTrue(page, page.contains("id=\"saved\""));
		String id = TaskScreensTest.find("name=\"id_filtru\" value=\"(\\d+)\"", page);
		// edited with a wrong condition, the form as the editor shows it to the user
		page = b.postMultipart("servlet/FilterStoredServlet", "action", "Edit", "id_filtru", id, "where", "user", "name", "Urgent",
				"typea", TaskScreensTest.find("name=\"typea\" value=\"(\\d)\"", page), "firstItemOfListTasks", "comment",
				"condition", "task.priority = (", "sorting", "obj1.name > obj2.name", "featureStructure", "");
		assertTrue(page, page.contains("The condition is wrong.") && page.contains("value=\"Urgent\""));
		page = b.get("listUserFilters.jsp");
		assertTrue(page, page.contains(">Urgent<") && !page.contains("Broken"));
		page = b.get("list?xsl=lf.xsl&format=html&filter=" + id);
		assertTrue(page, page.indexOf(">Gamma<") > 0 && page.indexOf(">Gamma<") < page.indexOf(">Alpha<") && !page.contains(">Beta<"));
		// a name with an apostrophe, which the list's reading of the condition ends at: refused, not cut to "Alpha"
		page = create(b, "user", "Quoted", "task.name = \"Alpha's\"", "obj1.name > obj2.name");
		page = b.get("list?xsl=lf.xsl&format=html&filter=" + TaskScreensTest.find("name=\"id_filtru\" value=\"(\\d+)\"", page));
		assertTrue(page, page.contains("The tasks of the filter cannot be listed") && !page.contains(">Alpha<"));
		// a name with a dot, parentheses, signs and a tab is searched as written
		TestData.task(pool, u, "Delta 1.0 (a|b)&c!=d<e>\tf", "1.1.2031", 1);
		page = create(b, "user", "Signs", "task.name = 'Delta 1.0 (a|b)&c!=d<e>\tf'", "obj1.name > obj2.name");
		page = b.get("list?xsl=lf.xsl&format=html&filter=" + TaskScreensTest.find("name=\"id_filtru\" value=\"(\\d+)\"", page));
		assertTrue(page, page.contains(">Delta 1.0 (a|b)") && !page.contains(">Alpha<"));
	}

	/** The administrator gives his filter to two users; one hides it from his list; deleting it takes it from both. */
	@Test
	public void adminFilterGivenHiddenDeleted() throws Exception {
		Customer c = TestData.customer("Given" + System.nanoTime());
		User one = PoolScreensTest.member(c, "one"), two = PoolScreensTest.member(c, "two");
		TestData.pool(c, "Work", false, one, 2, two, 2);
		Browser admin = PoolScreensTest.login(c.getUser(), c);
		assertTrue(admin.get("list?xsl=lf.xsl&format=html").contains("href=\"listFilters.jsp\""));
		String page = create(admin, "admin", "Everything", "1=1", "obj1.sequenceId > obj2.sequenceId", "typea", "1");
		String id = TaskScreensTest.find("name=\"id_filtru\" value=\"(\\d+)\"", page);
		page = admin.get("listFilters.jsp");
		assertTrue(page, page.contains("listUserForFilter.jsp?id_filtru=" + id) && page.contains("href=\"DeleteFilterServlet?id_filtru=" + id));

		// the page's rows as the browser posts them, the two users ticked
		page = admin.get("listUserForFilter.jsp?id_filtru=" + id);
		List<String> form = new ArrayList<String>();
		form.add("idFilter");
		form.add(id);
		Matcher row = Pattern.compile("name=\"idUserFilterActive(\\d+)\" value=\"(\\d+)\"><input type=\"hidden\" name=\"idUserActive\\d+\" value=\"(\\d+)\"").matcher(page);
		while (row.find()) {
			String i = row.group(1), user = row.group(3);
			form.addAll(Arrays.asList("idUserFilterActive" + i, row.group(2), "idUserActive" + i, user));
			if (user.equals("" + one.getId()) || user.equals("" + two.getId())) {
				form.addAll(Arrays.asList("accessActive" + i, "on", "visibleActive" + i, "on"));
			}
		}
		page = admin.postMultipart("servlet/UserFilterStoredServlet?action=access", form.toArray(new String[0]));
		assertTrue(page, page.contains("name=\"accessActive") && page.split("\" checked>").length == 5);

		Browser b1 = PoolScreensTest.login(one, c), b2 = PoolScreensTest.login(two, c);
		// one, who administers nothing, neither takes two's access to it, nor edits it, nor deletes it
		b1.postMultipart("servlet/UserFilterStoredServlet?action=access", "idFilter", id, "idUserActive0", "" + two.getId(), "idUserFilterActive0",
				TaskScreensTest.find("value=\"(\\d+)\"><input type=\"hidden\" name=\"idUserActive\\d+\" value=\"" + two.getId() + "\"", page));
		b1.postMultipart("servlet/FilterStoredServlet", "action", "Edit", "id_filtru", id, "where", "user", "name", "Mine", "typea", "2",
				"firstItemOfListTasks", "comment", "condition", "1=1", "sorting", "obj1.sequenceId > obj2.sequenceId", "featureStructure", "");
		b1.get("DeleteFilterServlet?id_filtru=" + id);
		assertTrue(b2.get("list?xsl=lf.xsl&format=html").contains(">Everything</"));
		page = b1.get("listUserFilters.jsp");
		String given = TaskScreensTest.find("action=visible&amp;id=(\\d+)&amp;data=1", page);
		page = b1.get(TaskScreensTest.find("href=\"/(servlet/UserFilterStoredServlet\\?action=visible&amp;id=\\d+&amp;data=1)\"", page).replace("&amp;", "&"));
		assertTrue(page, page.contains("Hidden"));
		// two cannot show it again in one's list
		b2.get("servlet/UserFilterStoredServlet?action=visible&id=" + given + "&data=0");
		assertFalse(b1.get("list?xsl=lf.xsl&format=html").contains(">Everything</"));
		assertTrue(b2.get("list?xsl=lf.xsl&format=html").contains(">Everything</"));

		page = admin.get("DeleteFilterServlet?id_filtru=" + id);
		assertTrue(page, admin.location.endsWith("listFilters.jsp") && !page.contains(">Everything<"));
		assertFalse(b1.get("listUserFilters.jsp").contains("Everything"));
		assertFalse(b2.get("listUserFilters.jsp").contains("Everything"));
	}
}
