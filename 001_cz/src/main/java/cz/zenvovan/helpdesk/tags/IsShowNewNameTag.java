/*
 * Includes its body for any action other than Create and skips it for Create; the action request
 * parameter must be present.
 */
package cz.zenvovan.helpdesk.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/** 
 *	Tag kontrolujici zda ma byt zobrazeno nove jmeno 
 */
public class IsShowNewNameTag extends TagSupport {
	
	public IsShowNewNameTag() {
	}
	
	public int doStartTag() throws JspException {
	if (pageContext.getRequest().getParameter("action").compareTo("Create") !=0)
	   return EVAL_BODY_INCLUDE;
	 else
	   return SKIP_BODY;	
	}

}
