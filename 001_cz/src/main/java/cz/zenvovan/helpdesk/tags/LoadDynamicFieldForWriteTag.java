/*
 * Delegates the loading of dynamic fields for the session's job and jobpool to
 * EditJobAction.loadDfIntoRequest, passing the user's right on that pool as the role. It then
 * republishes the returned map entries editable, size and fields. The session must hold the access
 * list, because it is read once a valid pool is found.
 */
package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.jobpool.actions.EditJobAction;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.User;

import java.util.Map;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/** 
 *	Tag, ktery nahrava hodnoty "dynamic field"
 * 
 *  ihned po provedeni akce budou pozadovane hodnoty v promnnych "editable", "size" a "fields"
 */
public class LoadDynamicFieldForWriteTag extends TagSupport {
	
  ComponentBuilder builder = HelpdeskFactory.newInstance().getComponentBuilder();
  
  public LoadDynamicFieldForWriteTag() {
  }
	
  public int doStartTag() throws JspTagException {
  	return EVAL_BODY_INCLUDE;
  }

  public int doEndTag() throws JspTagException {
    Job job = (Job)pageContext.getSession().getAttribute("job");
    Jobpool jp = (Jobpool) pageContext.getSession().getAttribute("jobpool");
    User logged = (User)pageContext.getSession().getAttribute("user");
    AccessList al = (AccessList)(pageContext.getSession().getAttribute("access"));
    
    // A missing jobpool or a pool id of 0 ends the tag with no attributes set.
    if (jp==null) return EVAL_PAGE;
    int idjp = jp.getId();
    if (idjp==0) return EVAL_PAGE;
    
    // role, ktery uzivatel je
    int role = al.getJobpoolRight(idjp);
    
    // A new EditJobAction is created only so its loading routine can be reused here.
    EditJobAction eja = new EditJobAction();
    Map ret = eja.loadDfIntoRequest(role, jp, job, logged, null);
    
    pageContext.setAttribute("editable",ret.get("editable"));
    // size goes into the session while editable and fields are page-scoped, so size stays
    // available after this page.
    pageContext.getSession().setAttribute("size",ret.get("size"));
    pageContext.setAttribute("fields",ret.get("fields"));
    
    return EVAL_PAGE;
  }

}
