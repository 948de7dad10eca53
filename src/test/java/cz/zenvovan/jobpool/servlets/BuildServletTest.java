package cz.zenvovan.jobpool.servlets;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cz.zenvovan.jobpool.TestApplication.Browser;

/**
 * rebuild.html: the build script WEB-INF/build/build, run here with the Maven goal "validate"
 * (BUILD_GOALS in pom.xml) instead of a whole build.
 */
public class BuildServletTest {

	/** The page asks first; ?start=start runs the script and shows what it printed. */
	@Test
	public void runsBuildScriptAndShowsItsOutput() throws Exception {
		Browser browser = new Browser();
		// The first request only offers the start link and does not run the script.
		assertTrue(browser.get("rebuild.html").contains("href=\"./rebuild.html?start=start\""));
		String page = browser.get("rebuild.html?start=start");
		// The page echoes the command the script ran, as well as its output.
		assertTrue(page, page.contains("WEB-INF/build/build") && page.contains("bin/database.sh && mvn -B validate"));
		assertTrue(page, page.contains("exit status 0") && page.contains("BUILD SUCCESS"));
	}
}
