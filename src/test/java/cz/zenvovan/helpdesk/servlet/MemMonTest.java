package cz.zenvovan.helpdesk.servlet;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cz.zenvovan.jobpool.TestApplication.Browser;
import cz.zenvovan.jobpool.TestData;

/**
 * The memory monitor servlet/MemMon.
 */
public class MemMonTest {

	/** It lists the names of the session's attributes and of the context's, each list with its count. */
	@Test
	public void listsSessionAndContextAttributes() throws Exception {
		String code = TestData.customer("MemMon" + System.nanoTime()).getCode();
		Browser browser = new Browser();
		browser.post("login.do", "username", code + "-admin", "password", "secret", "code", code);
		String page = browser.get("servlet/MemMon");
		// "S:" lines name session attributes and "A:" lines context attributes. Signing in puts
		// "user" in the session.
		assertTrue(page, page.contains("S: user\n") && page.contains("A: org.springframework.web.context.WebApplicationContext.ROOT\n"));
		// The whole page must be the session lines, their count, then the context lines and their
		// count.
		assertTrue(page, page.matches("(?s)(S: [^\n]*\n)+# \\d+\n(A: [^\n]*\n)+# \\d+\n"));
	}
}
