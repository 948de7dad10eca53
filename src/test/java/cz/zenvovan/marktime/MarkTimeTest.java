package cz.zenvovan.marktime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.util.TimerTask;

import org.junit.Test;

import cz.zenvovan.jobpool.TestApplication;
import cz.zenvovan.jobpool.TestApplication.Browser;
import cz.zenvovan.jobpool.TestData;
import cz.zenvovan.jobpool.actions.TaskScreensTest;
import cz.zenvovan.jobpool.actions.TaskScreensTest.Pool;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.marktime.utils.TripleDES;

/**
 * MarkTime: tasks of a pool with a MarkTime template get their MarkTime task from the stand-in (at once or
 * through the retry queue), the servlets that look it up and open its page, and MarkTime's calls back.
 */
public class MarkTimeTest {

	/** The MarkTime stand-in on the port of the application's setting marktime.url, with the template 1. */
	private static MarkTimeServer markTime() throws Exception {
		// Runs before marktime.url is read, and the server must listen on that URL's port because
		// the application calls MarkTime there.
		TestApplication.url();
		MarkTimeServer server = new MarkTimeServer(new URL(System.getProperty("marktime.url")).getPort());
		// The first task added is the template, so it gets the id 1 that createTask writes into
		// marktimeTemplateId.
		server.addTask("Template", "", "");
		server.start();
		return server;
	}

	/** A pool synchronized with MarkTime (template 1) and a task its submitter creates in it through the editor. */
	private static int createTask(Pool p) throws Exception {
		// The pool is switched to MarkTime before the task exists, so the save below is what
		// triggers the MarkTime call.
		TaskScreensTest.jdbc().update("UPDATE jobpool SET marktimeSyncState = 1, marktimeTemplateId = '1' WHERE id = ?", p.id);
		Browser cust = TaskScreensTest.login(p, p.cust);
		cust.get("editJob.do?action=Create&jobpoolId=" + p.id);
		// The saved page contains winclose only after a successful save; any other page means the
		// task was not created.
		assertTrue(cust.postMultipart("saveJob.do", "action", "Create", "id", "0", "jobpoolid", "" + p.id, "createByHd", "false",
				"name", "Printer", "description", "It jams", "deadline", "1.1.2031", "priority", "1", "comment", "", "uploadDesc", "", "url", "").contains("id=\"winclose\""));
		// The pool is new, so its single job row is the task just created; a second row would make
		// queryForInt fail.
		return TaskScreensTest.jdbc().queryForInt("SELECT id FROM job WHERE jobpoolId = ?", p.id);
	}

	private static String marktimeId(int job) throws Exception {
		return TaskScreensTest.jdbc().queryForObject("SELECT marktimeTaskId FROM job WHERE id = ?", String.class, job);
	}

	/**
	 * The arguments are name/value pairs: an odd count throws ArrayIndexOutOfBoundsException. The
	 * values are written unescaped, so they must not contain XML markup.
	 */
	private static String soap(String operation, String... nameValues) throws Exception {
		StringBuffer body = new StringBuffer("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><")
				.append(operation).append(" xmlns=\"https://www.taskpool.net\">");
		for (int i = 0; i < nameValues.length; i += 2) {
			body.append('<').append(nameValues[i]).append('>').append(nameValues[i + 1]).append("</").append(nameValues[i]).append('>');
		}
		body.append("</").append(operation).append("></s:Body></s:Envelope>");
		return new Browser().send("services/MarkTimeTaskpoolWebService", body.toString(), "text/xml; charset=UTF-8");
	}

	/** The new task gets a MarkTime task cloned from the template; its history, both look-ups and the detail's MarkTime form show it. */
	@Test
	public void newTaskGetsMarkTimeTask() throws Exception {
		MarkTimeServer server = markTime();
		try {
			Pool p = TaskScreensTest.pool();
			int job = createTask(p);
			String id = marktimeId(job);
			assertEquals("Printer", server.task(id).get("j06name"));
			assertEquals("" + job, server.task(id).get("j06taskpooltaskid"));
			// The creation is recorded once in the history as state 102, with the MarkTime id in
			// the comment ("ID: " + id).
			assertEquals(1, TaskScreensTest.jdbc().queryForInt("SELECT COUNT(*) FROM historystate WHERE jobId = ? AND stateId = 102 AND comments = ?",
					job, "ID: " + id));

			Browser dev = TaskScreensTest.login(p, p.dev);
			String task = "<MarktimeTaskId>" + id + "</MarktimeTaskId><MarktimeTaskName>Printer</MarktimeTaskName>";
			assertTrue(dev.get("servlet/AjaxMarktimeServlet?action=MTTASK_FOR_TASK&taskId=" + job).contains(task));
			assertTrue(dev.get("servlet/AjaxMarktimeServlet?action=MTTASK_FOR_POOL&poolId=" + p.id).contains(task));
			String page = dev.get("showJob.do?id=" + job);
			assertTrue(page, page.contains("<form action=\"" + System.getProperty("marktime.url") + "/taskpool.aspx\" name=\"marktimeForm\"")
					&& page.contains("name=\"pid\" value=\"" + id + "\"") && page.contains("name=\"company\" value=\"" + p.c.getCode() + "\""));
		} finally {
			server.stop();
		}
	}

	/**
	 * While MarkTime is down the call waits in the queue (state 2); the queue task sends it when MarkTime is back,
	 * past a queued call before it whose parameters cannot be read.
	 */
	@Test
	public void callWaitsInQueueUntilMarkTimeIsBack() throws Exception {
		Pool p = TaskScreensTest.pool();
		// This queued row comes ahead of the real call and its params cannot be read. Its company
		// is unique to this pool, so only this test sees it, and the queue task must go past it.
		TaskScreensTest.jdbc().update("INSERT INTO marktimequeue (company, username, date, callId, count, params) VALUES (?, 'x', 0, 1, 1, 'junk')",
				"junk" + p.id);
		int job = createTask(p);
		// No MarkTime server runs yet, so the call fails and is queued: the task is in state 2
		// with exactly one row for its company.
		assertEquals(2, TaskScreensTest.jdbc().queryForInt("SELECT marktimeTaskState FROM job WHERE id = ?", job));
		assertEquals(1, TaskScreensTest.jdbc().queryForInt("SELECT COUNT(*) FROM marktimequeue WHERE company = ?", p.c.getCode()));

		MarkTimeServer server = markTime();
		try {
			((TimerTask) TestApplication.context().getBean("marktimeQueueTask")).run();
			assertEquals("" + job, server.task(marktimeId(job)).get("j06taskpooltaskid"));
			// Once the queued call succeeds, the task is in state 1 and its queue row is gone.
			assertEquals(1, TaskScreensTest.jdbc().queryForInt("SELECT marktimeTaskState FROM job WHERE id = ?", job));
			assertEquals(0, TaskScreensTest.jdbc().queryForInt("SELECT COUNT(*) FROM marktimequeue WHERE company = ?", p.c.getCode()));
		} finally {
			server.stop();
			// The junk row is removed even if an assertion fails, so it never reaches later runs
			// of the queue task.
			TaskScreensTest.jdbc().update("DELETE FROM marktimequeue WHERE company = ?", "junk" + p.id);
		}
	}

	/** MarkTime reports its task id and the task's state through the web service; unknown logins, companies and tasks are refused. */
	@Test
	public void markTimeCallsWebService() throws Exception {
		assertTrue(new Browser().get("services/MarkTimeTaskpoolWebService?wsdl").contains("name=\"updateStateForTask\""));
		// The expected text is the service's greeting exactly as it returns it.
		assertTrue(soap("sayHello", "name", "MarkTime").contains("MarkTime say hello word."));
		Pool p = TaskScreensTest.pool();
		Job j = TestData.task(p.id, p.cust, "Reported", "1.1.2031", 1);
		// MarkTime sends the submitter's login TripleDES-encoded.
		String login = TripleDES.encode(p.cust.getUsername());
		assertTrue(soap("saveMarktimeIdForTask", "login", login, "company", p.c.getCode(), "taskpoolTaskId", "" + j.getId(),
				"marktimeTaskId", "77").contains(">true<"));
		assertTrue(soap("updateStateForTask", "login", login, "company", p.c.getCode(), "taskpoolTaskId", "" + j.getId(),
				"stateId", "3").contains(">true<"));
		assertEquals("77", marktimeId(j.getId()));
		assertEquals(3, TaskScreensTest.jdbc().queryForInt("SELECT marktimeTaskState FROM job WHERE id = ?", j.getId()));
		assertEquals(1, TaskScreensTest.jdbc().queryForInt("SELECT COUNT(*) FROM historystate WHERE jobId = ? AND comments = ?",
				j.getId(), "The MarkTime task was created."));

		Pool other = TaskScreensTest.pool();
		// The login belongs to the first pool's company, so it is unknown under the other company.
		assertTrue(soap("updateStateForTask", "login", login, "company", other.c.getCode(), "taskpoolTaskId", "" + j.getId(),
				"stateId", "1").contains("Unknown marktimeLogin"));
		// A valid login of the other company still cannot reach a task of a different company.
		assertTrue(soap("saveMarktimeIdForTask", "login", TripleDES.encode(other.c.getUser().getUsername()), "company", other.c.getCode(),
				"taskpoolTaskId", "" + j.getId(), "marktimeTaskId", "78").contains("Unknown task Id"));
		assertTrue(soap("updateStateForTask", "login", login, "company", "nobody", "taskpoolTaskId", "" + j.getId(),
				"stateId", "1").contains("Unknown company"));
		// The refused calls left the MarkTime id saved earlier unchanged.
		assertEquals("77", marktimeId(j.getId()));
	}
}
