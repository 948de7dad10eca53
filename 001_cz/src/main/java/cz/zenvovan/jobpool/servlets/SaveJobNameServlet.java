/*
 * Saves a new name for one task and replies with a short XML document, OK or Error. process takes
 * jobId and name, confirms that the user's role in the task's pool may rename tasks, writes the
 * new name, and stores the old one in a history state. The history state and the task, read again
 * after the update, are passed to the mail and notification senders. GET and POST are handled
 * identically.
 */
package cz.zenvovan.jobpool.servlets;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.HistoryState;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.logic.MailImpl;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.notification.NotificationSender;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Servlet pro ulozeni nazvu (name) jobu.
 */
public class SaveJobNameServlet extends HttpServlet {
	
	private static final String JOB_ID = "jobId";
	private static final String JOB_NAME = "name";
	private static Logger log = Logger.getLogger(SaveJobNameServlet.class);

	protected void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException {
		process(httpServletRequest, httpServletResponse);
	}

	protected void doPost(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException {
		process(httpServletRequest, httpServletResponse);
	}

	protected void process(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException {
		HttpSession httpSession = httpServletRequest.getSession();
		httpServletRequest.setCharacterEncoding("UTF-8");
		httpServletResponse.setContentType("text/xml;charset=UTF-8");
		User logged = (User)httpSession.getAttribute("user");
		// No session user means an immediate return with an empty body.
		if (logged == null) return;
		PrintWriter pw = httpServletResponse.getWriter();
		try {
			// The parameter wins over a request attribute; if both are absent the string "null"
			// fails parseInt and leads to the Error reply.
			int jobId = Integer.parseInt(String.valueOf(httpServletRequest.getParameter(JOB_ID) == null 
					? httpServletRequest.getAttribute(JOB_ID) 
					: httpServletRequest.getParameter(JOB_ID)));
			String name = String.valueOf(httpServletRequest.getParameter(JOB_NAME) == null 
					? httpServletRequest.getAttribute(JOB_NAME) 
					: httpServletRequest.getParameter(JOB_NAME));
			// only a task of a pool where the user's role may change it, as its detail offers
			Job job = TaskpoolLowLevelDomain.getInstance().getJobs().getJob(jobId);
			// A missing task yields -1, which makes the next check return before
			// job.getJobpoolId() is called on null.
			int role = job == null ? -1 : ((AccessList) httpSession.getAttribute("access")).getJobpoolRight(job.getJobpoolId());
			// Only an explicit Boolean.TRUE from the pool's rename permission for this role lets
			// the change through; otherwise it returns without output.
			if (role < 0 || !Boolean.TRUE.equals(TaskpoolLowLevelDomain.getInstance().getJobpools().getJobpool(job.getJobpoolId(), false, 0, null).getCanChangeTaskName(role))) return;
			// updateJobName returns the previous name, kept below as the history comment.
			String oldName = TaskpoolLowLevelDomain.getInstance().getJobs().updateJobName(jobId, name);
			// nastaveni historie pro zmenu nazvu
			HistoryState hs = new HistoryState();
			hs.setComments(oldName);
			hs.setCreatedBy(logged);
			hs.setJobId(jobId);
			hs.setPriority(-1);
			hs.setStateId(100);
			hs.setBundleId(Utils.generateUniqueID());
			// The history state is stored before the task is re-read and sent out, so the mail and
			// notification carry the new name together with this record.
			TaskpoolLowLevelDomain.getInstance().getHistoryStates().create(hs);
			// odesle e-mail a notifikaci o zmene jobu
			MailImpl.sendHistoryState(TaskpoolLowLevelDomain.getInstance().getJobs().getJob(jobId), hs);
			NotificationSender.send(TaskpoolLowLevelDomain.getInstance().getJobs().getJob(jobId), hs);
			log.info("job ID = " + jobId + ", new name = " + name + ", old desc" + oldName);
			pw.print("<?xml version=\"1.0\"?><SaveJobName>OK</SaveJobName>");
		}
		catch (Exception e) {
			// Parse, lookup, save or send failures all end here with Error, though the rename may
			// already have been written.
			log.error(e);
			pw.print("<?xml version=\"1.0\"?><SaveJobName>Error</SaveJobName>");
		}
	}
}
