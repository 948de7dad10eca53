/*
 * Loads the helpdesk contact details of one task into the page attributes hdName to hdPrefLang,
 * using an empty string wherever the job holds null. It acts only when the session has a user and
 * an access list and the task id is nonzero. The job must also exist, the user's right on its pool
 * must not be -1, and the job's creator id must be 0.
 */
package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class LoadHelpdeskUserInfoTag extends TagSupport {

  /**
   * null marks a missing or unparsable id; for example, "abc" leaves taskId null, so doEndTag sets
   * nothing.
   */
  private Integer taskId = null;
  
  public void setTaskId(String id) {
    try {
      taskId = Integer.parseInt(id);
    } catch (Exception e) {
      // nothing, id = null
      taskId = null; 
    }
  }
  
  public LoadHelpdeskUserInfoTag() {
    
  }
  
  public int doEndTag() throws JspException {
    User logged = (User)(pageContext.getSession().getAttribute("user"));
    AccessList al = (AccessList)(pageContext.getSession().getAttribute("access"));
    // Every early exit returns EVAL_BODY_AGAIN, and the successful load returns SKIP_BODY.
    if (al==null || logged == null || taskId == null || taskId.equals(0)) return EVAL_BODY_AGAIN;
    
    Job job = TaskpoolLowLevelDomain.getInstance().getJobs().getJob(taskId.intValue());

    if (job==null || al.getJobpoolRight(job.getJobpoolId()) == -1 || job.getCreatedBy().getId() != 0) return EVAL_BODY_AGAIN; 

    pageContext.setAttribute("hdName", job.getHelpdeskUserName() != null ? job.getHelpdeskUserName() : "");
    pageContext.setAttribute("hdCompany", job.getHelpdeskCompany() != null ? job.getHelpdeskCompany() : "");
    pageContext.setAttribute("hdPhone", job.getHelpdeskPhone() != null ? job.getHelpdeskPhone() : "");
    pageContext.setAttribute("hdEmail", job.getHelpdeskEmail() != null ? job.getHelpdeskEmail() : "");
    pageContext.setAttribute("hdNote", job.getHelpdeskNote() != null ? job.getHelpdeskNote() : "");
    pageContext.setAttribute("hdPrefLang", job.getHelpdeskPrefLang() != null ? job.getHelpdeskPrefLang() : "");
    
    return SKIP_BODY;
  }

}
