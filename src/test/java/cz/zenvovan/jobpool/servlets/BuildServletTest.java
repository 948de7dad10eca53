package cz.zenvovan.jobpool.servlets;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cz.zenvovan.jobpool.TestApplication.Browser;
import cz.zenvovan.jobpool.actions.CustomerScreensTest;
import cz.zenvovan.jobpool.actions.IndexActionTest;

/**
 * rebuild.html: the build script WEB-INF/build/build, run here with the Maven goal "validate"
 * (BUILD_GOALS in pom.xml) instead of a whole build.
 */
public class BuildServletTest {

	/**
	 * The page asks first; ?start=start runs the script for the administrator of the application and shows what
	 * it printed. Signed out, it shows the login page and runs nothing.
	 */
	@Test
	public void runsBuildScriptAndShowsItsOutput() throws Exception {
		String page = new Browser().get("rebuild.html?start=start");
		assertTrue(page, page.contains("action=\"login.do\"") && !page.contains("WEB-INF/build/build"));
		Browser browser = CustomerScreensTest.root(IndexActionTest.firstRun());
		assertTrue(browser.get("rebuild.html").contains("href=\"./rebuild.html?start=start\""));
		page = browser.get("rebuild.html?start=start");
		assertTrue(page, page.contains("WEB-INF/build/build") && page.contains("bin/database.sh && mvn -B validate"));
		assertTrue(page, page.contains("exit status 0") && page.contains("BUILD SUCCESS"));
	}
}
