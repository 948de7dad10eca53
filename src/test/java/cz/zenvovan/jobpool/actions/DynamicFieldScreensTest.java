package cz.zenvovan.jobpool.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import cz.zenvovan.jobpool.TestApplication.Browser;
import cz.zenvovan.jobpool.TestData;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.User;

/**
 * Dynamic fields: the customer's administrator makes a list field with its options, a pool uses it, tasks
 * show and edit it; its value-to-value transitions and its workflow rules; the list's quick filter on a text field.
 */
public class DynamicFieldScreensTest {

	/** A customer with a submitter and a developer, a list field "severity" (1 Low, 2 Medium, 3 High) and a
	 * pool made with the pool editor that uses it. */
	static class Setup {
		Customer c;
		User cust, dev;
		Browser admin;
		int field, pool;
	}

	/** The editor's fields of the list field "severity" with the given name, default value 1. */
	private static String[] field(String action, int id, String name) {
		return new String[] { "action", action, "idField", "" + id, "name", name, "1lang", "Severity", "2lang", "Závažnost",
				"3lang", "Schwere", "type", "2", "defaultValue", "1", "limit1", "-1", "limit2", "-1" };
	}

	/** The administrator creates the field from the menu (a nameless one is refused first) and a pool that uses it. */
	private static Setup setup() throws Exception {
		Setup s = new Setup();
		// the developer first, so that no id of the customer equals its administrator's
		s.dev = TestData.user("dev" + System.nanoTime());
		s.c = TestData.customer("Fields" + System.nanoTime());
		PoolScreensTest.jdbc().update("UPDATE user SET customerId = ? WHERE id = ?", s.c.getId(), s.dev.getId());
		s.cust = PoolScreensTest.member(s.c, "cust");
		s.admin = PoolScreensTest.login(s.c.getUser(), s.c);
		assertTrue(s.admin.get("list?xsl=lf.xsl&format=html").contains("href=\"listDynamicFields.jsp\""));
		assertTrue(s.admin.get("listDynamicFields.jsp").contains("href=\"editDynamicField.jsp?action=Create&amp;new=1\""));
		assertTrue(s.admin.get("editDynamicField.jsp?action=Create&new=1").contains("editOptionDynamicField.jsp?action=Create"));
		String[] labels = { "Low", "Medium", "High" };
		for (int i = 1; i <= 3; i++) {
			assertTrue(s.admin.get("editOptionDynamicField.jsp?action=Create").contains("name=\"optionIdent\""));
			String page = s.admin.postMultipart("servlet/OptionDynamicFieldStoredServlet", "action", "Create", "idOptionField", "0",
					"oldSort", "0", "label1", labels[i - 1], "label2", labels[i - 1], "label3", labels[i - 1], "extendedLabel", "",
					"optionIdent", "" + i, "sort", "" + i, "active", "on");
			assertTrue(page, page.contains("id=\"saved\""));
		}
		String page = s.admin.postMultipart("servlet/DynamicFieldStoredServlet", field("Create", -1, ""));
		assertTrue(page, page.contains("The name is missing."));
		page = s.admin.postMultipart("servlet/DynamicFieldStoredServlet", field("Create", -1, "severity"));
		assertTrue(page, page.contains("id=\"saved\"") && page.contains(">High</a>"));
		s.field = Integer.parseInt(TaskScreensTest.find("name=\"idField\" value=\"(\\d+)\"", page));

		page = s.admin.get("editJobpool.do?action=Create");
		assertTrue(page, page.contains("name=\"dynamicFieldId[0]\" value=\"" + s.field + "\""));
		List<String> form = new ArrayList<String>();
		for (String access : new String[] { "accessZad", "accessManZad", "accessSerMan", "accessReal" }) {
			for (int i = 0; i < 13; i++) {
				form.add(access + "[" + i + "]");
				form.add("true");
			}
		}
		String name = "Fields of " + s.c.getCode();
		page = s.admin.postMultipart("saveJobpool.do", PoolScreensTest.pool("Create", 0, name, CustomerScreensTest.concat(form.toArray(new String[0]),
				"statusId", "1", "manager", "" + s.c.getUser().getId(), "developer", "" + s.dev.getId(), "jobmaster", "" + s.cust.getId(),
				"dynamicFieldId[0]", "" + s.field, "usedDynamicFieldId[0]", "0", "dynamicFieldUsedCheckBox[0]", "on", "dynamicFieldSort[0]", "1")));
		assertTrue(page, page.contains("id=\"saved\""));
		s.pool = PoolScreensTest.jdbc().queryForInt("SELECT id FROM jobpool WHERE name = ?", name);
		assertTrue(s.admin.get("listDynamicFields.jsp").contains(name));
		return s;
	}

	/** The developer saves the task with a value of the field. */
	private static String save(Browser dev, Setup s, Job j, String value) throws Exception {
		return dev.postMultipart("saveEditJob.do", "action", "Edit", "id", "" + j.getId(), "jobpoolid", "" + s.pool, "priority", "1",
				"comment", "Severity set", "uploadDesc", "", "url", "", "stateId", "-1", "dynamicFieldId[0]", "" + s.field,
				"dynamicFieldValue[0]", value);
	}

	/** A list field with three options is used by a pool, set on a task and shown, by its option's label, in its detail and in the list. */
	@Test
	public void listFieldIsSetOnTaskAndShown() throws Exception {
		Setup s = setup();
		Job j = TestData.task(s.pool, s.cust, "Printer", "1.1.2031", 1);
		Browser dev = PoolScreensTest.login(s.dev, s.c);
		String page = dev.postMultipart("servlet/DynamicFieldStoredServlet", field("Create", -1, "other"));
		assertTrue(page, !page.contains("id=\"saved\"") && !dev.get("list?xsl=lf.xsl&format=html").contains("listDynamicFields.jsp"));
		Customer other = TestData.customer("OtherFields" + System.nanoTime());
		Browser otherAdmin = PoolScreensTest.login(other.getUser(), other);
		otherAdmin.get("editDynamicField.jsp?action=Create&new=1");
		String[] form = field("Edit", s.field, "other");
		form[13] = "3";
		otherAdmin.postMultipart("servlet/DynamicFieldStoredServlet", form);
		assertTrue(s.admin.get("listDynamicFields.jsp").contains("<td>severity</td>"));
		page = dev.get("editJob.do?id=" + j.getId());
		assertTrue(page, page.contains("<option value=\"3\">High</option>"));
		assertTrue(save(dev, s, j, "3").contains("id=\"winclose\""));
		page = dev.get("showJob.do?id=" + j.getId());
		assertTrue(page, page.contains("<td>Severity</td><td>High</td>"));
		page = dev.get("list?xsl=lf.xsl&format=html");
		assertTrue(page, page.contains("Severity: High"));
	}

	/**
	 * Radio buttons, then a date, a date and time and a number field, without a default value (a drop-down list
	 * needs one), left unset on a task: the task stays in the developer's list.
	 */
	@Test
	public void fieldWithoutValueKeepsTaskListed() throws Exception {
		Setup s = setup();
		String[] form = field("Edit", s.field, "severity");
		form[13] = "1";
		form[15] = "";
		assertTrue(s.admin.get("editDynamicField.jsp?action=Edit&idField=" + s.field + "&new=1").contains("name=\"defaultValue\""));
		String page = s.admin.postMultipart("servlet/DynamicFieldStoredServlet", form);
		assertTrue(page, page.contains("id=\"saved\""));
		TestData.task(s.pool, s.cust, "Unrated", "1.1.2031", 1);
		page = PoolScreensTest.login(s.dev, s.c).get("list?xsl=lf.xsl&format=html");
		assertTrue(page, page.contains(">Unrated</a>"));
		// a date, a date and time and a number field need none either; the number left unset keeps the task listed too
		for (String type : new String[] { "9", "11", "10" }) {
			form[13] = type;
			page = s.admin.postMultipart("servlet/DynamicFieldStoredServlet", form);
			assertTrue(type + page, page.contains("id=\"saved\""));
		}
		page = PoolScreensTest.login(s.dev, s.c).get("list?xsl=lf.xsl&format=html");
		assertTrue(page, page.contains(">Unrated</a>"));
	}

	/** The field made a text field: the list's quick filter on a task's text finds that task only. */
	@Test
	public void quickFilterFindsText() throws Exception {
		Setup s = setup();
		String[] form = field("Edit", s.field, "severity");
		form[13] = "5";
		form[17] = form[19] = "50";
		s.admin.get("editDynamicField.jsp?action=Edit&idField=" + s.field + "&new=1");
		String page = s.admin.postMultipart("servlet/DynamicFieldStoredServlet", form);
		assertTrue(page, page.contains("id=\"saved\""));
		Browser dev = PoolScreensTest.login(s.dev, s.c);
		for (String[] task : new String[][] { { "Printer", "paper jam" }, { "Screen", "dark" } }) {
			Job j = TestData.task(s.pool, s.cust, task[0], "1.1.2031", 1);
			assertTrue(dev.get("editJob.do?id=" + j.getId()).contains("name=\"dynamicFieldValue[0]\""));
			save(dev, s, j, task[1]);
		}
		page = dev.get("list?xsl=lf.xsl&format=html");
		assertTrue(page, page.contains("<input value=\"text\" name=\"task.dynamicFields.severity_DataType\""));
		dev.post("list", "method", "processQuickFilter", "format", "html", "qf", "1", "task.dynamicFields.severityCheck", "true",
				"task.dynamicFields.severity_DataType", "text", "task.dynamicFields.severity", "paper jam");
		page = dev.get("list?source=tp.sbs&method=lf&xsl=lf.xsl&format=html&qf=2");
		assertTrue(page, page.contains(">Printer</a>") && !page.contains(">Screen</a>"));
	}

	/**
	 * With the transition 1 to 3 on, a task at 1 is offered 1 and 3 only; the rule "3 moves the task to
	 * Waiting for information" moves it when the developer sets 3.
	 */
	@Test
	public void transitionsLimitValuesAndValueMovesTask() throws Exception {
		Setup s = setup();
		assertTrue(s.admin.get("editDynamicField.jsp?action=Edit&idField=" + s.field + "&new=1").contains("href=\"/transitionsDynamicField.jsp\""));
		assertTrue(s.admin.get("transitionsDynamicField.jsp").contains("name=\"transition[1][3]\""));
		assertTrue(s.admin.postMultipart("servlet/TransitionsDfOnDFValueStoredServlet", "active", "1", "transition[1][3]", "on").contains("id=\"winclose\""));
		assertTrue(s.admin.get("workflowDynamicField.jsp").contains("name=\"WfOnDf_0_2\""));
		assertTrue(s.admin.postMultipart("servlet/WorkflowGovernedByDFStoredServlet", "WfOnDf_0_1", "3", "WfOnDf_0_2", "201").contains("id=\"winclose\""));
		assertTrue(s.admin.postMultipart("servlet/DynamicFieldStoredServlet", field("Edit", s.field, "severity")).contains("id=\"saved\""));

		Job j = TestData.task(s.pool, s.cust, "Scanner", "1.1.2031", 1);
		Browser dev = PoolScreensTest.login(s.dev, s.c);
		String page = dev.get("editJob.do?id=" + j.getId());
		assertTrue(page, page.contains("<option value=\"3\">High</option>") && !page.contains(">Medium</option>"));
		save(dev, s, j, "3");
		assertEquals(201, PoolScreensTest.jdbc().queryForInt("SELECT stateId FROM job WHERE id = ?", j.getId()));
	}
}
