/*
 * Requests error.do without logging in and checks for the Error heading and the message about the
 * unreachable database.
 */
package cz.zenvovan.jobpool.actions;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cz.zenvovan.jobpool.TestApplication.Browser;

/**
 * error.do: the error page.
 */
public class ErrorActionTest {

	@Test
	public void showsErrorPage() throws Exception {
		String page = new Browser().get("error.do");
		assertTrue(page, page.contains("<h1>Error</h1>") && page.contains("cannot reach its database"));
	}
}
