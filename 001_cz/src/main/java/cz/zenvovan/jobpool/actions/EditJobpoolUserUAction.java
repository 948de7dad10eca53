/*
 * Prepares the same jobpool-user form starting from the user: the user is fixed by the request and
 * the jobpool can be chosen from that user's jobpools. When no jobpoolId is sent, the user's
 * active jobpool is used. The user, the user's jobpool list and the chosen jobpool go into the
 * session for the view, together with a canRealChangeNotif flag derived from the caller's right in
 * that jobpool. The stored record, if any, is copied into the form and marked Edit; otherwise only
 * the ids are set.
 */
package cz.zenvovan.jobpool.actions;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.JobpoolUser;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.forms.JobpoolUserForm;
import cz.zenvovan.jobpool.logic.JobpoolUsers;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;

import java.lang.reflect.InvocationTargetException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.PropertyUtils;

public final class EditJobpoolUserUAction extends Action {

	// --------------------------------------------------------- Instance Variables

	private Logger log = Logger.getLogger(EditJobpoolUserUAction.class);

	// --------------------------------------------------------- Public Methods

	public ActionForward perform(ActionMapping mapping, ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
	throws ServletException {

		HttpSession session = request.getSession();
		User logged = (User)session.getAttribute("user");
		AccessList al = (AccessList)session.getAttribute("access");
		// Without a logged-in user and access list in the session the window is closed.
		if(logged==null || al==null) return mapping.findForward("winclose");

		String uid = request.getParameter("userId");
		int userId = 0;
		// A missing or non-numeric userId or jobpoolId becomes 0.
		if (uid != null) try {userId = Integer.valueOf(uid).intValue();} catch(Exception e) {userId = 0;}

		String jid = request.getParameter("jobpoolId"); 
		int jobpoolId = 0;
		if (jid != null) try {jobpoolId = Integer.valueOf(jid).intValue();} catch(Exception e) {jobpoolId = 0;}

		String action = request.getParameter("action");
		if (action == null) action = "Change";

		if (form == null) {
			form = new JobpoolUserForm();
			request.setAttribute(mapping.getAttribute(), form);
		}

		JobpoolUserForm juform = (JobpoolUserForm)form;

		JobpoolUser ju = null;

		Users us = TaskpoolLowLevelDomain.getInstance().getUsers();
		// Loaded without an id check; the user's active jobpool and id are read from it below.
		User u = us.getUser(userId);
		session.setAttribute("notif_user",u);

		// E.g. no jobpoolId parameter and an active jobpool of 5 gives jobpoolId 5.
		if(jobpoolId == 0) jobpoolId = u.getActiveJobpoolId();

		Jobpools jps = TaskpoolLowLevelDomain.getInstance().getJobpools();


		Jobpool jp = null;
		session.setAttribute("notif_jobpools",jps.listForUser(u.getId()));

		// Set before the record is copied in, so a found record may replace it with its stored
		// value.
		juform.setJobpoolId(jobpoolId);

		// jp_id stays 0 when no jobpool is resolved; that 0 is what the access list is asked about
		// below, and notif_jobpool is then set to null.
		int jp_id = 0;
		if(jobpoolId>0) {
			jp = jps.getSmallJobpool(jobpoolId);
			jp_id = jp.getId();
		}
		session.setAttribute("notif_jobpool",jp); 

		JobpoolUsers jus = TaskpoolLowLevelDomain.getInstance().getJobpoolUsers();
		ju = jus.getJobpoolUser(userId,jobpoolId);

		log.info("*****Edit U********");
		// Starts true and becomes false only for a caller with right 8 in this jobpool whose
		// jobpool setting is exactly the string "true".
		boolean canRealChangeNotif = true;
		// right 8 is the developer role
		if( al.getJobpoolRight(jp_id) == 8)
		{
			log.info("Role == Developer");
			String right = jp.getCanRealChangeNotif();
			log.info("Right == " + right);
			 if(right.equals("true"))
				canRealChangeNotif = false;
		}
		// Stored as an autoboxed Boolean for the view.
		session.setAttribute("canRealChangeNotif",canRealChangeNotif);


		// populate form
		if (ju != null) try {

			// Copies the stored record's matching properties into the form.
			PropertyUtils.copyProperties(juform,ju);
			if (ju == null) {
				juform.setUserId(userId);
				juform.setJobpoolId(jobpoolId);
			} else {
				// Unlike the jobpool-side action the ids are not set again, so after the copy they
				// hold the record's values.
				juform.setAction("Edit");
			}

		} catch (InvocationTargetException e) {

			// Unwraps the accessor's own exception so the ServletException carries the real cause.
			Throwable t = e.getTargetException();
			if (t == null) t = e;
			throw new ServletException("JobpoolUserForm.populate", t);
		} catch (Throwable t) {
			throw new ServletException("JobpoolUserForm.populate", t);
		}
		else {
			// No stored record: only the resolved ids are put into the form.
			juform.setUserId(userId);
			juform.setJobpoolId(jobpoolId);
		}
		// Forward control to the specified success URI
		return mapping.findForward("success");
	}
}
