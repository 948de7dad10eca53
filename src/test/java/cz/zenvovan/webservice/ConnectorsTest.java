package cz.zenvovan.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;

import javax.servlet.http.HttpServletResponse;

import org.codehaus.xfire.XFireRuntimeException;
import org.junit.Test;
import org.springframework.context.ApplicationContext;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.jobpool.TestApplication;
import cz.zenvovan.jobpool.TestApplication.Browser;
import cz.zenvovan.jobpool.TestData;
import cz.zenvovan.jobpool.actions.TaskScreensTest;
import cz.zenvovan.jobpool.actions.TaskScreensTest.Pool;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.webservice.beans.Module;

/**
 * Connectors: the pool's modules list shows the registered ones, a task save calls those of its type that the
 * pool uses, a failed call is kept and SynchronizationTask sends it again; AjaxValidationServlet answers through
 * the connector of a dynamic field.
 */
public class ConnectorsTest {

	/** A connector of task updates that calls another server, as an XFire client does: it fails while that server is down. */
	public static class UpdateConnector extends AbstractConnector {
		/**
		 * Static so the test can bring the server up after the failed save and read the calls. It
		 * starts false, so the first save's call throws and is queued.
		 */
		static boolean up;
		/**
		 * Holds only the calls made while up, in call order.
		 */
		static List<Object[]> calls = new ArrayList<Object[]>();

		public Set<ConnectorType> getConnectorTypes() {
			return Collections.singleton(ConnectorType.UPDATE_TASK);
		}

		/**
		 * Throws while down, which makes the call be queued. When up, it records the params and
		 * answers a String first param with "valid " plus that value, for example "valid 42". Any
		 * other call gets null.
		 */
		public Object[] connect(Object... params) {
			if (!up) {
				throw new XFireRuntimeException("the server is down");
			}
			calls.add(params);
			return params[0] instanceof String ? new Object[] { "valid " + params[0] } : null;
		}

		/**
		 * Takes params[1] as the servlet response and prints the first returned value as the whole
		 * answer. An IOException is rethrown unchecked.
		 */
		public void handleReturnValue(Object[] value, Object... params) {
			try {
				((HttpServletResponse) params[1]).getWriter().print(value[0]);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@Test
	public void taskSaveCallsConnectorFailedCallIsSentAgain() throws Exception {
		ApplicationContext context = TestApplication.context();
		Pool p = TaskScreensTest.pool();
		UpdateConnector connector = new UpdateConnector();
		connector.setConnectorManager((ConnectorManager) context.getBean("connectorManager"));
		Module module = new Module();
		module.setName("updates" + p.id);
		module.setLabel("Updates of " + p.c.getCode());
		module.setCustomerId(p.c.getId());
		connector.setModule(module);
		connector.init();
		DynamicFieldBean field = new DynamicFieldBean();
		field.setName("ticket" + p.id);
		connector.setDynamicFieldBean(field);
		// the pool uses the module, as its editor saves the ticked box
		ConnectorConfigureComponent config = HelpdeskFactory.newInstance().getComponentBuilder().getConnectorConfigureComponent();
		config.setPoolId(p.id);
		config.setModuleName(module.getName());
		config.setEnabled(true);
		config.store();
		String page = TaskScreensTest.login(p, p.c.getUser()).get("editJobpool.do?action=Edit&id=" + p.id);
		// The editor lists the empty connector unticked and this module ticked, under the label
		// set above.
		assertTrue(page, page.contains("> Empty connector</label>") && page.contains("checked=\"checked\"> Updates of " + p.c.getCode()));

		Job j = TestData.task(p.id, p.cust, "Synchronized", "1.1.2031", 1);
		Browser dev = TaskScreensTest.login(p, p.dev);
		TaskScreensTest.save(dev, p, j, "-1", "Noted");
		// Counts only this connector's rows, so queued calls of other connectors do not affect the
		// numbers.
		String count = "SELECT COUNT(*) FROM synchronization WHERE connectorName = '" + UpdateConnector.class.getName() + "'";
		// The server is down, so the save's call failed and stays as one queued row.
		assertEquals(1, TaskScreensTest.jdbc().queryForInt(count));
		UpdateConnector.up = true;
		((TimerTask) context.getBean("synchronizationTask")).run();
		// A call sent successfully leaves the queue.
		assertEquals(0, TaskScreensTest.jdbc().queryForInt(count));
		// Only the resent call succeeded, so it is the first recorded. Its params are the pool and
		// the task.
		Object[] call = UpdateConnector.calls.get(0);
		assertEquals(p.id, ((Jobpool) call[0]).getId());
		assertEquals(j.getId(), ((Job) call[1]).getId());

		// The servlet answers through connect and handleReturnValue of the field's connector.
		assertEquals("valid 42", dev.get("servlet/AjaxValidationServlet?name=ticket" + p.id + "&value=42"));
	}
}
