/*
 * Checks that the running web application has put a workflow graph into the servlet context, and
 * that the transitions out of the state "Taken" depend on the user's role in the pool. graph polls
 * the context attribute under WorkerServlet.GRAPH_CONTEXT_ADDRESS. targets builds a workflow
 * context from the access lists, task, user and pool, and collects the names of the reachable
 * target states into a sorted set, so the expected strings do not depend on the order of the
 * transitions.
 */
package cz.zenvovan.jobpool.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletContext;

import org.junit.Test;
import org.springframework.web.context.WebApplicationContext;

import cz.zenvovan.helpdesk.access.TaskpoolStatus;
import cz.zenvovan.helpdesk.workflow.Graph;
import cz.zenvovan.helpdesk.workflow.Transition;
import cz.zenvovan.helpdesk.workflow.tp.TaskpoolWFContext;
import cz.zenvovan.jobpool.TestApplication;
import cz.zenvovan.jobpool.TestApplication.Browser;
import cz.zenvovan.jobpool.TestData;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

/**
 * The start of the web application: the workflow graph of WEB-INF/xml/wf.xml in the context.
 */
public class WorkerServletTest {

	/**
	 * Waits up to 200 tries, 100 ms apart, for about 20 s in all. Once the attribute is there it
	 * stops at once, and it returns null if the attribute never appears.
	 */
	private static Graph graph() throws Exception {
		ServletContext sc = ((WebApplicationContext) TestApplication.context()).getServletContext();
		Graph graph = null;
		for (int i = 0; i < 200 && graph == null; i++) {
			graph = (Graph) sc.getAttribute(WorkerServlet.GRAPH_CONTEXT_ADDRESS);
			Thread.sleep(graph == null ? 100 : 0);
		}
		return graph;
	}

	/** Start: the graph holds every state of a task, the status is OK and index.do answers (no "servicesystem"). */
	@Test
	public void startsWithWorkflowGraph() throws Exception {
		Graph graph = graph();
		assertNotNull(graph);
		// Each of these state ids must be a source state in the graph.
		for (int id : new int[] { 0, 1, 3, 4, 10, 13, 16, 20, 23, 25, 30, 35, 40, 50, 201, 202 }) {
			assertNotNull("state " + id, graph.getSourceState(id));
		}
		assertNotNull(graph.getState("New"));
		assertTrue(TaskpoolStatus.isStatusOK());
		String page = new Browser().get("index.do");
		// Either a login form or a customer field counts as a working answer from index.do.
		assertTrue(page, page.contains("action=\"login.do\"") || page.contains("name=\"customer\""));
	}

	/** The transitions follow the user's role in the pool: only the developer who took a task may finish it. */
	@Test
	public void transitionsFollowTheRole() throws Exception {
		String name = "Workflow" + System.nanoTime();
		Customer c = TestData.customer(name);
		User customer = TestData.user(name + "-c");
		User taker = TestData.user(name + "-d");
		User otherDeveloper = TestData.user(name + "-e");
		// The customer has right 2, and both developers have right 8.
		int poolId = TestData.pool(c, name, false, customer, 2, taker, 8, otherDeveloper, 8);
		AccessList al = TaskpoolLowLevelDomain.getInstance().getAccessLists().getAccessList(taker.getId());
		// The pool is loaded as the taker sees it, with his access list.
		Jobpool pool = TaskpoolLowLevelDomain.getInstance().getJobpools().getJobpool(poolId, true, taker.getId(), al);
		Job job = new Job();
		job.setCreatedBy(customer);
		job.setTakenBy(taker);

		// Only the developer who took the task can reach Finished and Created. The other developer
		// gets two targets, and the submitter only Disabled.
		assertEquals("[Created, Finished, NewConditions, WaitForInfo]", targets("Taken", taker, job, pool).toString());
		assertEquals("[NewConditions, WaitForInfo]", targets("Taken", otherDeveloper, job, pool).toString());
		assertEquals("[Disabled]", targets("Taken", customer, job, pool).toString());
	}

	private static Set<String> targets(String state, User user, Job job, Jobpool pool) throws Exception {
		TaskpoolWFContext ctx = new TaskpoolWFContext(TaskpoolLowLevelDomain.getInstance().getAccessLists(), job, user, pool);
		// The level is set to "0" for every lookup.
		ctx.setLevel("0");
		Set<String> names = new TreeSet<String>();
		// graph() is called twice for each call, but once the attribute exists it returns without
		// waiting.
		for (Object t : graph().getTransitions(graph().getState(state), ctx)) {
			names.add(((Transition) t).getTarget().getName());
		}
		return names;
	}
}
