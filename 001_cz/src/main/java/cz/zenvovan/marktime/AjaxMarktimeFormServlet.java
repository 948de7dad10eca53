/*
 * Answers an AJAX request with an HTML form that posts, in a new window, to the MarkTime form URL.
 * The form carries the encoded user login, the customer code and action-specific hidden fields.
 * process resolves the job from taskId (and its pool), or else the pool from poolId. It then
 * reflectively calls the public functionACTION method named by the action value, and those methods
 * read the job, jobpool, login and company fields that process has just set. Requests with no user
 * in the session get an empty response.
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
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class AjaxMarktimeFormServlet extends HttpServlet {
	Logger log = Logger.getLogger(AjaxMarktimeFormServlet.class);
	/**
	 * Per-request state written by process and read by the function methods; process is
	 * synchronized so one request's values stay in place until its form is written.
	 */
	Job job=null;
	Jobpool jobpool=null;
	String login=null;
    String company=null;
	
	protected void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws
		ServletException, IOException {
	    process(httpServletRequest, httpServletResponse);
	}

	protected void doPost(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws
		ServletException, IOException {
	    process(httpServletRequest, httpServletResponse);
	}
	

	protected synchronized void process(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws
	ServletException, IOException {
				HttpSession httpSession = httpServletRequest.getSession();
		        httpServletRequest.setCharacterEncoding("UTF-8");
		        httpServletResponse.setContentType("text/xml;charset=UTF-8");
				User logged=(User)httpSession.getAttribute("user");
				if (logged==null)return;
				PrintWriter pw=httpServletResponse.getWriter();
				// Request parameters take precedence over request attributes of the same name, so
				// other components can also supply these values as attributes.
				Object temp=(httpServletRequest.getParameter("taskId")==null)? httpServletRequest.getAttribute("taskId") :  httpServletRequest.getParameter("taskId");
				if (temp!=null){
					job=TaskpoolLowLevelDomain.getInstance().getJobs().getJob(Integer.parseInt(temp.toString()));
					jobpool=TaskpoolLowLevelDomain.getInstance().getJobpools().getSmallJobpool(job.getJobpoolId(), false);
				}else{
					// On the poolId branch, job is reset so the task-based functions cannot see a
					// job left by an earlier request.
					job=null;
					temp=(httpServletRequest.getParameter("poolId")==null)? httpServletRequest.getAttribute("poolId") :  httpServletRequest.getParameter("poolId");
			        jobpool=TaskpoolLowLevelDomain.getInstance().getJobpools().getSmallJobpool(Integer.parseInt(temp.toString()), false);
				}
	            String action=(httpServletRequest.getParameter("action")==null) ? httpServletRequest.getAttribute("action").toString():httpServletRequest.getParameter("action");
	       		StringBuffer req=new StringBuffer("<form action=\""+TaskpoolLowLevelDomain.getInstance().getMarkTimeService().getMarktimeFormURL()+"\" name=\"marktimeForm\" method=\"post\" target=\"_blank\">");
	            if (action!=null){
	            	login=TripleDES.encode(logged.getUsername());
	   	            company=TaskpoolLowLevelDomain.getInstance().getCustomers().getCustomer(logged.getCustomerId()).getCode();
	   	            req.append("<input type=\"hidden\" name=\"login\" value=\"").append(login).append("\"/>");
	   	            req.append("<input type=\"hidden\" name=\"company\" value=\"").append(company).append("\"/>"); 
	   	            req.append("<input type=\"hidden\" name=\"blank\" value=\"1\"/>");
	   	    
	            	try{
	            		// Looks up "function" + action with a StringBuffer parameter; for example,
	            		// CREATE_TASK calls functionCREATE_TASK. An unknown action is logged, and
	            		// the form is still closed and written with only the login, company and
	            		// blank fields.
	            		Method method = AjaxMarktimeFormServlet.class.getMethod("function"+action,new Class[] {StringBuffer.class});
	            		method.invoke(this,new Object[]{req});
	            	}catch(Exception ex){
	            		log.error("Function '"+action+"' doesn't exist",ex);
	            	}
	           }
	            req.append("</form>");
	    		pw.print(req);    
	}
	
	/**
	 * Targets the pool record script with the pool's MarkTime template id. It falls back to 0 when
	 * MarkTimeStates rejects the id returned by the service.
	 */
	public void functionCREATE_TEMPLATE(StringBuffer req) {
		String id = TaskpoolLowLevelDomain.getInstance().getMarkTimeService()
				.getMarkTimeTaskIDForPool(login, company, jobpool.getId());
		if (!MarkTimeStates.isMarktimeIdValid(id)) {
			id = "0";
		}
		req.append("<input type=\"hidden\" name=\"script\" value=\"frmj06_record.aspx\"/>");
        req.append("<input type=\"hidden\" name=\"j06TaskPoolID\" value=\"").append(jobpool.getId()).append("\"/>");
        req.append("<input type=\"hidden\" name=\"pid\" value=\"").append(id).append("\"/>");         
	}

	/**
	 * Needs a taskId request because it reads job. An existing MarkTime task id, or one the
	 * service reports for this job, leads to functionEDIT_TASK. A newly found id is first set on
	 * the job with task state 1 and saved through updateMarktimeTaskId. Only when neither id
	 * exists does it emit clone fields built from the pool's template id.
	 */
	public void functionCREATE_TASK(StringBuffer req) {
		if (job.getMarktimeTaskId() != null && !job.getMarktimeTaskId().equals("")) {
			functionEDIT_TASK(req);
			return;
		}
		String id = TaskpoolLowLevelDomain.getInstance().getMarkTimeService()
				.getMarkTimeTaskIDForTask(login, company, job.getId(), jobpool.getId());
		if (MarkTimeStates.isMarktimeIdValid(id)) {
			job.setMarktimeTaskId(id);
			job.setMarktimeTaskState(1);
			TaskpoolLowLevelDomain.getInstance().getJobs().updateMarktimeTaskId(job.getId(), id);
			functionEDIT_TASK(req);
			return;
		}
		req.append("<input type=\"hidden\" name=\"script\" value=\"frmj06_record.aspx\"/>");
        req.append("<input type=\"hidden\" name=\"clone\" value=\"1\"/>");
        req.append("<input type=\"hidden\" name=\"j06taskpooltaskid\" value=\"").append(job.getId()).append("\"/>"); 
        req.append("<input type=\"hidden\" name=\"j06TaskPoolID\" value=\"").append(jobpool.getId()).append("\"/>");
        req.append("<input type=\"hidden\" name=\"pid\" value=\"").append(jobpool.getMarktimeTemplateId()).append("\"/>");
	}

	/**
	 * This method and the remaining ones read job, so they need a taskId request. Each writes the
	 * job's stored MarkTime task id for its target script.
	 */
	public void functionSHOW_REPORTS(StringBuffer req){
		req.append("<input type=\"hidden\" name=\"script\" value=\"DetailReport_Selector.aspx\"/>");
        req.append("<input type=\"hidden\" name=\"prefix\" value=\"j06\"/>");
        req.append("<input type=\"hidden\" name=\"pid\" value=\"").append(job.getMarktimeTaskId()).append("\"/>");
	}

	public void functionEDIT_TASK(StringBuffer req) {
		req.append("<input type=\"hidden\" name=\"script\" value=\"frmj06_record.aspx\"/>");
        req.append("<input type=\"hidden\" name=\"pid\" value=\"").append(job.getMarktimeTaskId()).append("\"/>");

	}

	public void functionCREATE_TIMESHEET(StringBuffer req) {
		req.append("<input type=\"hidden\" name=\"script\" value=\"frmC01_Record.aspx\"/>");
        req.append("<input type=\"hidden\" name=\"j06id\" value=\"").append(job.getMarktimeTaskId()).append("\"/>");

	}

	public void functionCREATE_EXPENSE(StringBuffer req) {		
		req.append("<input type=\"hidden\" name=\"script\" value=\"frmJ01_Record.aspx\"/>");
        req.append("<input type=\"hidden\" name=\"j06id\" value=\"").append(job.getMarktimeTaskId()).append("\"/>");
	}
	
}
