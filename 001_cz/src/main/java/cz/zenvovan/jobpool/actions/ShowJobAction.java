/*
 * Opens a job's detail view. The id comes from the request, or from the session when a login
 * interrupted an earlier request. The viewed id is also recorded in the user's recent-tasks queue.
 */
package cz.zenvovan.jobpool.actions;

import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.utils.LoginUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Zobrazi podrobny popis ukolu.
 * 
 */
public final class ShowJobAction extends Action 
{
	/**
	 * An "archiv" session value that is null or 0 selects "jobpool"; any other value selects
	 * "archiv".
	 */
	ActionForward backToPool(ActionMapping mapping,HttpServletRequest request)
	{
		Integer archiv = (Integer)request.getSession().getAttribute("archiv");

		if (archiv == null || archiv.intValue() == 0) return mapping.findForward("jobpool");
		else return mapping.findForward("archiv");
	}
	
	public ActionForward perform(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		String id = request.getParameter("id");
		if (id == null) {
			id = (String)request.getSession().getAttribute("jobid");
			if(id == null) return mapping.findForward("logout");
			// The stored id is used only once, so later requests without an id go to logout.
			request.getSession().removeAttribute("jobid");
		}
		
		if (! LoginUtils.isAnyLogged(request,response))
		{
			// The id is kept in the session so the job can be shown again after login.
			request.getSession().setAttribute("jobid",id);
			return mapping.findForward("login");
		}
		User logged = (User)request.getSession().getAttribute("user");
		// The id must be numeric here. The queue change is persisted right away through
		// updateLastTasks.
		logged.getLastTasksQueue().addLast(Integer.parseInt(id));
		TaskpoolLowLevelDomain.getInstance().getUsers().updateLastTasks(logged);
		request.setAttribute("id",id);
		
		return mapping.findForward("success");
	}
}
