/*
 * Guards and starts a database update from a form. The application attribute "updateGO" marks an
 * update in progress. While it is set, each request skips everything unless it carries "done" and
 * the update reports that it is complete. Otherwise, after a connection check, the request's
 * username and password are compared with the configured update credentials, and messages are left
 * in application scope. Only a matching request starts the update, on a low-priority background
 * thread.
 */
package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.helpdesk.access.CheckDbConnect;
import cz.zenvovan.helpdesk.access.DBUpdates;
import cz.zenvovan.helpdesk.beans.CheckDbBean;
import cz.zenvovan.jobpool.TaskpoolProperties;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

public class InitUpdateDB extends TagSupport {
	
	Logger log = Logger.getLogger(InitUpdateDB.class);
	
	public InitUpdateDB() {
		super();
	}
	
	public int doStartTag() throws JspTagException {
		ServletRequest request = pageContext.getRequest();
		ServletContext application = pageContext.getServletContext();
		DBUpdates update = TaskpoolLowLevelDomain.getInstance().getDbUpdates();
		if (application.getAttribute("updateGO") != null) {
			if (request.getParameter("done") != null && update.isComplete()) {
				application.removeAttribute("updateGO");
			}
			else
				return SKIP_BODY;
		}
		String p = TaskpoolProperties.getUpdatePassword();
		String u = TaskpoolProperties.getUpdateUsername();
		String p2 = request.getParameter("passwordupdate");
		String u2 = request.getParameter("usernameupdate");
		String version = request.getParameter("version");
		CheckDbBean checkDbBean = new CheckDbConnect().checkDbConnect();
		// UpdateInfo is cleared on every request that reaches this point, so each branch below
		// sets its own value.
		application.removeAttribute("UpdateInfo");
		// With no username parameter, the denial message is cleared and UpdateInfo is set to an
		// empty string without checking anything else.
		if (u2 == null) {
			application.removeAttribute("UpdateAccessDenied");
			application.setAttribute("UpdateInfo", "");
			return SKIP_BODY;
		}
		else if (checkDbBean.getCode() == -2) {
			application.setAttribute("UpdateInfo", checkDbBean.getMessage());
			return SKIP_BODY;
		}
		else if ( !u.equals(u2) || !p.equals(p2) ) {
			application.setAttribute("UpdateAccessDenied", "Access denied, bad username or password (USER of UPDATE)");
			application.setAttribute("UpdateInfo", "");
			return SKIP_BODY;
		}

		// Locking the class and testing updateGO again lets only one of several concurrent
		// requests that passed the checks start the update thread.
		synchronized (InitUpdateDB.class) {
			if (application.getAttribute("updateGO") == null) {
				request.removeAttribute("usernameupdate");
				request.removeAttribute("passwordupdate");
				request.removeAttribute("version");
				request.removeAttribute("submitButton");
				// A missing or empty version starts from 1; otherwise the value must parse as an
				// integer.
				if (version != null && !version.equals("")) {
					update.setVersion(Integer.parseInt(version));
				}
				else {
					update.setVersion(1);
				}
				application.setAttribute("updateGO", update);
				DBUpdates updater = TaskpoolLowLevelDomain.getInstance().getDbUpdates();
				Thread t = new Thread(updater);
				t.setPriority(Thread.MIN_PRIORITY);
				t.start();
			}
		}
		return SKIP_BODY;
	}
}
