/*
 * Answers an AJAX request with a small XML document rooted at MarktimeTask that describes the
 * MarkTime task linked to a pool or job. process resolves the job from taskId, or else the pool
 * from poolId. It stores the logged user, encoded login and customer code in instance fields, then
 * reflectively calls the no-argument functionACTION method and appends the string that method
 * returns. process is synchronized because these fields carry state from process into the function
 * methods.
 */
package cz.zenvovan.marktime;

import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.marktime.utils.MarkTimeStates;
import cz.zenvovan.marktime.utils.TripleDES;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class AjaxMarktimeServlet extends HttpServlet {
	/**
	 * Placeholder written for both the id and the name when the pool has no MarkTime template id.
	 */
	public static final String NOT_DEFINED="-";
	Logger log = Logger.getLogger(AjaxMarktimeServlet.class);
	Job job = null;
	Jobpool jobpool = null;
	String marktimeLogin = null;
	String company = null;
	User logged = null;

	protected void doGet(HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws ServletException,
			IOException {
		process(httpServletRequest, httpServletResponse);
	}

	protected void doPost(HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws ServletException,
			IOException {
		process(httpServletRequest, httpServletResponse);
	}

	protected synchronized void process(HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws ServletException,
			IOException {
		HttpSession httpSession = httpServletRequest.getSession();
		httpServletRequest.setCharacterEncoding("UTF-8");
		httpServletResponse.setContentType("text/xml;charset=UTF-8");
		logged = (User) httpSession.getAttribute("user");
		if (logged == null) {
			return;
		}

		PrintWriter pw = httpServletResponse.getWriter();
		Object temp = (httpServletRequest.getParameter("taskId") == null) ? httpServletRequest
				.getAttribute("taskId")
				: httpServletRequest.getParameter("taskId");
		if (temp != null) {
			job = TaskpoolLowLevelDomain.getInstance().getJobs().getJob(
					Integer.parseInt(temp.toString()));
			jobpool = TaskpoolLowLevelDomain.getInstance().getJobpools()
					.getSmallJobpool(job.getJobpoolId(), false);
		} else {
			// Only functionMTTASK_FOR_POOL works from jobpool alone; the other actions read job
			// and so need taskId.
			temp = (httpServletRequest.getParameter("poolId") == null) ? httpServletRequest
					.getAttribute("poolId")
					: httpServletRequest.getParameter("poolId");
			jobpool = TaskpoolLowLevelDomain.getInstance().getJobpools()
					.getSmallJobpool(Integer.parseInt(temp.toString()), false);
		}
		String action = (httpServletRequest.getParameter("action") == null) ? httpServletRequest
				.getAttribute("action").toString()
				: httpServletRequest.getParameter("action");
		StringBuffer req = new StringBuffer("<?xml version=\"1.0\"?><MarktimeTask>");
		if (action != null) {
			marktimeLogin = TripleDES.encode(logged.getUsername());
			company = TaskpoolLowLevelDomain.getInstance().getCustomers()
					.getCustomer(logged.getCustomerId()).getCode();

			// The returned fragment sits between the root tags. An unknown action, or any failure
			// inside it, is logged and leaves an empty MarktimeTask element.
			try {
				req.append((String)AjaxMarktimeServlet.class.getMethod(
						"function" + action ).invoke(this));		
			} catch (Exception ex) {
				log.error("Function '" + action + "' doesn't exist", ex);
			}
		}
		req.append("</MarktimeTask>");
		pw.print(req);
	}

	/**
	 * Looks up the pool's template id and then its name. A null id puts - in both elements;
	 * otherwise the name is appended as returned, and StringBuffer writes a null name as the text
	 * null.
	 */
	public String functionMTTASK_FOR_POOL() {
		StringBuffer req=new StringBuffer();
		String marktimeTemplateId = TaskpoolLowLevelDomain.getInstance().getMarkTimeService()
				.getMarkTimeTaskIDForPool(marktimeLogin, company, jobpool.getId());
		String marktimeTemplateName = TaskpoolLowLevelDomain.getInstance().getMarkTimeService()
		   .getMarkTimeTaskName(marktimeLogin, company,marktimeTemplateId);
		req.append("<MarktimeTaskId>")
		   .append((marktimeTemplateId==null)? NOT_DEFINED:marktimeTemplateId)
		   .append("</MarktimeTaskId><MarktimeTaskName>")
		   .append((marktimeTemplateId==null)? NOT_DEFINED:marktimeTemplateName)
		   .append("</MarktimeTaskName>");
				   
		return req.toString();
	}
	
	/**
	 * Writes the job's stored task id and the looked-up name as they are; StringBuffer writes a
	 * null value as the text null.
	 */
	public String functionMTTASK_FOR_TASK() {
		StringBuffer req=new StringBuffer();
		String marktimeTemplateName = TaskpoolLowLevelDomain.getInstance().getMarkTimeService()
		   .getMarkTimeTaskName(marktimeLogin, company,job.getMarktimeTaskId());
		req.append("<MarktimeTaskId>")
		   .append(job.getMarktimeTaskId())
		   .append("</MarktimeTaskId><MarktimeTaskName>")
		   .append(marktimeTemplateName)
		   .append("</MarktimeTaskName>");
		return req.toString();
	}
	
	/**
	 * When the job has no id yet, asks the service for one linked to this job and pool. A valid id
	 * is cached on the job object only, since nothing is persisted here, unlike
	 * functionCREATE_TASK. An invalid result is stored as an empty string, which leaves the
	 * element empty.
	 */
	public String functionMTTASK_CREATED_TEST(){
		StringBuffer req=new StringBuffer();
		req.append("<MarktimeTaskId>");				
		if ((job.getMarktimeTaskId() == null || job.getMarktimeTaskId().equals(""))){
				String mtId = TaskpoolLowLevelDomain.getInstance().getMarkTimeService()
				.getMarkTimeTaskIDForTask(marktimeLogin, company, job.getId(), jobpool.getId());
				if (MarkTimeStates.isMarktimeIdValid(mtId)) {
					job.setMarktimeTaskId(mtId);
				}else{
					job.setMarktimeTaskId("");
				}
		}
		req.append(job.getMarktimeTaskId())
		   .append("</MarktimeTaskId>");
		return req.toString();	
	}
	
}
