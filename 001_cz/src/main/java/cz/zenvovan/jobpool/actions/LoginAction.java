/*
 * Authenticates a login in one of two ways. The first is a one-time key in the "id" parameter,
 * looked up in the table held by LDAPLoginServlet. The second is username and password with an
 * optional customer code: LDAP-enabled customers check LDAP-synced active users against their
 * directory, and all other logins are checked against stored credentials by Users.checkUsername.
 * After a user id is resolved, LoginUtils.login runs; a false result is reported as an expired
 * licence. A remember-me cookie may be set, the form bean is removed, and the forward is chosen
 * from the session's access list and pending jobid or hsid attributes.
 */
package cz.zenvovan.jobpool.actions;

import cz.zenvovan.helpdesk.access.LDAP;
import cz.zenvovan.helpdesk.access.TaskpoolStatus;
import cz.zenvovan.helpdesk.beans.HelpdeskUser;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.forms.LoginForm;
import cz.zenvovan.jobpool.logic.Customers;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;
import cz.zenvovan.jobpool.logic.utils.LoginUtils;
import cz.zenvovan.jobpool.servlets.LDAPLoginServlet;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Implementation of <strong>Action </strong> that validates a user logon.
 * 
 * 
 */
public final class LoginAction extends Action {
	@Override
	public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

		// An unavailable service status redirects before any credentials are read.
		if (!TaskpoolStatus.isStatusOK()) {
			return mapping.findForward(TaskpoolStatus.getStatusForwardPage());
		}

		LoginForm loginForm = (LoginForm) form;
		// With no username, password or key, as on a first visit, the login page is shown without
		// errors.
		if (loginForm.getUsername() == null && loginForm.getPassword() == null && request.getParameter("id") == null) {
			return (mapping.findForward("login"));
		}

		ActionErrors errors = new ActionErrors();
		// -1 marks that no user has been resolved yet; a result of 0 is reported below as a
		// password mismatch.
		int id = -1;

		Users us = TaskpoolLowLevelDomain.getInstance().getUsers();
		Customers cs = TaskpoolLowLevelDomain.getInstance().getCustomers();
		Customer c = null;

		String lid = request.getParameter("id");
		if (lid != null) {
			// Query decoding turns '+' into a space, so spaces are turned back into '+' to restore
			// the key as it was stored.
			lid = lid.replace(' ', '+');
			Hashtable ht = LDAPLoginServlet.getUI();
			if (ht != null) {
				HelpdeskUser userInfo = (HelpdeskUser) ht.get(lid);
				if (userInfo != null) {
					String cid = String.valueOf(userInfo.getCustomerId());
					String uid = userInfo.getUsername();
					c = cs.getCustomer(cid);
					if (c != null)
						id = us.getUserIdLogin(c.getId(), uid);
				}
				// The key is removed after lookup whether or not it matched, so each key can be
				// used only once.
				ht.remove(lid);
			}

			// A key-based failure returns to the login page without an error message.
			if (id < 0 || c == null) {
				return (mapping.findForward("login"));
			}
		} else {
			String username = loginForm.getUsername();
			String password = loginForm.getPassword();
			String code = loginForm.getCode();

			// With an empty code c stays null, and the stored-credential check below runs with
			// customer 0.
			if (!Utils.isEmpty(code)) {
				c = cs.getCustomer(code);
			}

			if (c != null) {
				if (c.isLdapActive()) {
					id = us.getUserIdLogin(c.getId(), username);
					// Only a known user is checked further; a lookup result of 0 falls through to
					// the mismatch error.
					if (id > 0) {
						User u = us.getUser(id);
						// The directory is consulted only for users flagged for LDAP sync whose
						// status id is 1; other users of the same customer use stored passwords.
						if (u != null && u.isLdapSync() && u.getStatusid() == 1) {
							LDAP ldap = new LDAP(c.getLdapHostname(), c.getLdapLogin(), c.getLdapPassword(), c.getLdapBase(), c.getLdapSearch(), c
									.getLdapSearchUser(), c.isLdapUseDN());

							// A failed directory login leaves id positive but adds an error, which
							// stops the login at the error check below.
							if (!ldap.login(username, password))
								errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.password.mismatch"));
						} else {
							id = us.checkUsername(c.getId(), username, password);
						}
					}
				} else {
					id = us.checkUsername(c.getId(), username, password);
				}
			} else {
				id = us.checkUsername(0, username, password);
			}
		}

		if (id == 0) {
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.password.mismatch"));
		}

		if (!errors.empty()) {
			saveErrors(request, errors);
			return new ActionForward(mapping.getInput());
		}

		User user = us.getUser(id);
		// c is null for logins without a customer code.
		boolean licenceOk = LoginUtils.login(request, response, user, c);
		if (!licenceOk) {
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.licence.expired"));
			saveErrors(request, errors);
			return new ActionForward(mapping.getInput());
		}

		HttpSession session = request.getSession();
		// The cookie stores the form's username, password and code; on the key-based path these
		// are whatever the form holds.
		if (loginForm.isRememberMe() || user.isAutomaticLogin()) {
			response.addCookie(LoginUtils.createCookie(loginForm.getUsername(), loginForm.getPassword(), loginForm.getCode(), user
					.getTimeOfRememberMe()));
		}

		// The form bean is removed from its configured scope so its values, including the
		// password, do not persist.
		if (mapping.getAttribute() != null) {
			if ("request".equals(mapping.getScope()))
				request.removeAttribute(mapping.getAttribute());
			else
				session.removeAttribute(mapping.getAttribute());
		}

		AccessList al = (AccessList) session.getAttribute("access");
		if (al != null && al.isAdmin()) {
			return mapping.findForward("admin");
		} else {
			// A pending jobid means login interrupted a job link. The session path is set to
			// showJob with that id and r=1 before forwarding.
			if (request.getSession().getAttribute("jobid") != null) {
				request.getSession().setAttribute("path", "showJob.do?id=" + request.getSession().getAttribute("jobid") + "&r=1");
				return mapping.findForward("showjob");
			} else if (request.getSession().getAttribute("hsid") != null) {
				return mapping.findForward("getfile");
			} else {
				return mapping.findForward("normal");
			}
		}

	}
}
