package cz.zenvovan.helpdesk.tags;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cz.zenvovan.jobpool.TaskpoolProperties;
import cz.zenvovan.jobpool.TestApplication;
import cz.zenvovan.jobpool.TestApplication.Browser;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

/**
 * The update page (update.jsp with its tag initUpdateDB).
 */
public class InitUpdateDBTest {

	/** A wrong password of the update user is refused; the right one runs the update, whose output the page lists until it is done. */
	@Test
	public void updateUserRunsTheUpdate() throws Exception {
		// Starts the application and its database before the update user's properties are read.
		TestApplication.context();
		Browser b = new Browser();
		String user = TaskpoolProperties.getUpdateUsername();
		String page = b.post("update.jsp", "usernameupdate", user, "passwordupdate", "wrong", "version", "");
		assertTrue(page, page.contains("Access denied") && page.contains("name=\"passwordupdate\""));

		// Counts the output lines already there, so the loop waits for new ones.
		int lines = TaskpoolLowLevelDomain.getInstance().getDbUpdates().getOut().size();
		page = b.post("update.jsp", "usernameupdate", user, "passwordupdate", TaskpoolProperties.getUpdatePassword(), "version", "");
		// split gives one more piece than there are <li> items, so the loop waits up to ten
		// seconds for an item beyond those counted.
		for (int i = 0; i < 100 && page.split("<li>").length <= lines + 1; i++) {
			Thread.sleep(100);
			page = b.get("update.jsp");
		}
		assertTrue(page, page.contains("<li>Update 1 done</li></ul>"));
		// With done=1 the page offers the login form again.
		assertTrue(b.get("update.jsp?done=1").contains("name=\"passwordupdate\""));
	}
}
