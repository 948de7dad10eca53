/*
 * Saves the helpdesk contact details of one job: name, company, phone, email, note and preferred
 * language. After the update it redirects to winclose.jsp, as do the checks that stop it. The
 * update runs only when the session holds a user and an access list, taskId parses to a nonzero
 * number, the job exists, the access list gives a right other than -1 on the job's jobpool, and
 * the job's creator has id 0.
 */
package cz.zenvovan.helpdesk.servlet;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet pro úpravu kontaktní osoby
 */
public class SaveHelpdeskContact extends HttpServlet {
	protected void doPost(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
	throws ServletException, IOException {
		// Set before any getParameter call so the form values are decoded as UTF-8.
		httpServletRequest.setCharacterEncoding("UTF-8");
		User logged = (User) httpServletRequest.getSession().getAttribute("user");
		AccessList al = (AccessList) httpServletRequest.getSession().getAttribute("access");
		Integer taskId;
		try {
			taskId = Integer.valueOf(httpServletRequest.getParameter("taskId"));
		} catch (Exception e) {
			// An absent or non-numeric taskId becomes 0, which the next check rejects.
			taskId = 0;
		}
		if (al == null || logged == null || taskId.equals(0)) {
			httpServletResponse.sendRedirect("winclose.jsp");
			return;
		}
		Job job = (TaskpoolLowLevelDomain.getInstance().getJobs().getJob(taskId));
		if (job == null || al.getJobpoolRight(job.getJobpoolId()) == -1 || job.getCreatedBy().getId() != 0) {
			httpServletResponse.sendRedirect("winclose.jsp");
			return;
		}
		job.setHelpdeskUserName(httpServletRequest.getParameter("hdName"));
		job.setHelpdeskCompany(httpServletRequest.getParameter("hdCompany"));
		job.setHelpdeskPhone(httpServletRequest.getParameter("hdPhone"));
		job.setHelpdeskEmail(httpServletRequest.getParameter("hdEmail"));
		job.setHelpdeskNote(httpServletRequest.getParameter("hdNote"));
		job.setHelpdeskPrefLang(httpServletRequest.getParameter("hdPrefLang"));
		TaskpoolLowLevelDomain.getInstance().getJobs().update(job);
		httpServletResponse.sendRedirect("winclose.jsp");
	}
}
