package cz.zenvovan.helpdesk.servlet;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import cz.zenvovan.jobpool.TestApplication.Browser;
import cz.zenvovan.jobpool.TestData;
import cz.zenvovan.jobpool.beans.Customer;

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

		page = savePool(admin, first, "wwwActive", "1", "defaultLang", "en", "allowedCz", "on", "allowedEn", "on",
				"depoformcz", "<body>Dotaz <#hd_subject></body>", "depoformen", "<body>Inquiry <#hd_subject></body>");
		assertTrue(page, page.contains("id=\"saved\"") && page.contains("name=\"wwwActive\" value=\"1\" checked")
				&& page.contains("<body>Inquiry <#hd_subject></body></textarea>") && page.contains("value=\"en\" selected"));
		assertTrue(page, page.contains("servlet/HelpdeskDynamic?eid="));

		page = savePool(admin, second, "wwwActive", "1", "allowedCz", "on");
		assertTrue(page, page.contains("id=\"cannotActivate\"") && !page.contains("name=\"wwwActive\" value=\"1\" checked"));
	}
}
