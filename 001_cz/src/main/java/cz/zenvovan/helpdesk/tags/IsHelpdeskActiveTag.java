/*
 * Includes its body only when the jobpool has helpdesk active and the session holds an initialized
 * show-job component. The jobpool is loaded by the id attribute when one is set, else taken from
 * the scoped attribute jobpool.
 */
package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.helpdesk.middle.AbstractComponent;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class IsHelpdeskActiveTag extends TagSupport {

    /**
     * -1 means no id was given; doStartTag resets it to -1 in finally, so a reused tag instance
     * does not carry the previous id into the next use.
     */
    protected int id = -1;
    
    public void setId( String id ) {
   		this.id = Integer.parseInt(id);
    }
     
   public int doStartTag() throws JspException {
   	boolean active = false;
    try {
	    if (id != -1) {
	    	Jobpools jps = TaskpoolLowLevelDomain.getInstance().getJobpools();
	    	Jobpool jp = jps.getSmallJobpool(id);
		    active = jp.isHelpdeskActive();
	   } else {
       Jobpool jp = (Jobpool)pageContext.findAttribute("jobpool");
       active = jp.isHelpdeskActive();
   	 }
   	}	catch(Exception e) {
   	  	e.printStackTrace();
   	} finally {
   	  id = -1;
   	}
   	
    AbstractComponent component = (AbstractComponent)pageContext.getSession().getAttribute("HDComponent:showJobComponent"); 
	if (component != null && component.isInitialized() && active) {
   	  active = true;
   	} else {
   	  active = false;
   	}	
   	
   	if(active) {
   	  return EVAL_BODY_INCLUDE;
   	} else {
	  return SKIP_BODY;
   	}	
  }
}
