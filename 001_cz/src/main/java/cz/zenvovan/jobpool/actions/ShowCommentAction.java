/*
 * Loads one history entry by the numeric "id" parameter and prepares its upload fields and
 * comments for display. It exposes the entry as the "history" request attribute only after the
 * caller's right on the owning job's jobpool is checked. Any missing session data, bad id or
 * denied right leads to "winclose".
 */
package cz.zenvovan.jobpool.actions;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.HistoryState;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.HistoryStates;
import cz.zenvovan.jobpool.logic.Jobs;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.utils.Str;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class ShowCommentAction extends Action {
	public ActionForward perform(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		String id = request.getParameter("id");
		if (id == null) return mapping.findForward("winclose");
		User logged = (User)request.getSession().getAttribute("user");
		AccessList al = (AccessList)request.getSession().getAttribute("access");
		if (logged == null || al == null) return mapping.findForward("winclose");
		
		// Parsing failure of any kind, such as "abc", closes the window instead of raising an
		// error.
		int jid = 0;
		try {
			jid = Integer.valueOf(id);
		} catch (Exception e) 
		{
			return mapping.findForward("winclose");
		}
		
		HistoryStates hs = TaskpoolLowLevelDomain.getInstance().getHistoryStates();
		HistoryState h = hs.getHistoryState(jid);
		
		String dir = "logos/";
		// An upload description that is null or at most one character is replaced by the bare
		// upload path. This happens before the prefix is added, so for "a.pdf" the description
		// becomes "a.pdf" and the path "logos/a.pdf".
		if(h.getUploadDesc() == null || (h.getUploadDesc() != null ? h.getUploadDesc().length() <= 1 : false))
			h.setUploadDesc(h.getUploadPath());
	    h.setUploadPath(dir + h.getUploadPath());
		
		int jobId = h.getJobId();
		Jobs js = TaskpoolLowLevelDomain.getInstance().getJobs();
		Job j = js.getJob(jobId);
		// A negative right on the job's jobpool denies access. The entry has already been modified
		// above, but it is never placed on the request.
		if (al.getJobpoolRight(j.getJobpoolId()) < 0) return mapping.findForward("winclose"); 

		h.setComments(Str.nl2br(h.getComments()));
		request.setAttribute("history", h);
		return mapping.findForward("success");
	}
}
