/*
 * Logs the user out by sending LoginUtils' cookie-deleting cookie and removing six login-related
 * session attributes, then forwards to "success". The session is not invalidated, so any other
 * attributes stay in place.
 */
package cz.zenvovan.jobpool.actions;

import cz.zenvovan.jobpool.logic.utils.LoginUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Implementation of <strong>Action </strong> that logs a user out.
 * 
 * 
 */
public final class LogoutAction extends Action {
	@Override
	public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {

		HttpSession session = request.getSession();
		// LoginAction writes a cookie when remember-me or automatic login applies, and this
		// replaces it.
		response.addCookie(LoginUtils.deleteCookie());
		session.removeAttribute("user");
		session.removeAttribute("access");
		session.removeAttribute("demo");
		session.removeAttribute("archiv");
		session.removeAttribute("username");
		session.removeAttribute("firstStepsShown");
		return (mapping.findForward("success"));
	}
}
