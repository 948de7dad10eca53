/*
 * Includes the save-button body when the request action is Create. Otherwise it includes the body
 * only when the page-scoped type is nonzero and the page-scoped userfilter equals the logged
 * user's id.
 */
package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.jobpool.beans.User;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/** 
 *	Tag kontrolujici zda ma byt zobrazeno tlacitko ULOZIT 
 */
public class IsSaveVisibleTag extends TagSupport {
	
	public IsSaveVisibleTag() {
	}
	
	public int doStartTag() throws JspException {
	// A missing action parameter throws NullPointerException at this comparison.
	if (pageContext.getRequest().getParameter("action").compareTo("Create") ==0)
	   return EVAL_BODY_INCLUDE;
	 else
	 {
	 HttpSession session = pageContext.getSession();
	 Integer type = (Integer)pageContext.getAttribute("type");
	 int userfilter = ((Integer)pageContext.getAttribute("userfilter")).intValue();
	 User user = (User)(session.getAttribute("user"));
	 if (type.intValue() == 0) return SKIP_BODY;
	 if (userfilter == user.getId()) return EVAL_BODY_INCLUDE;
	 return SKIP_BODY;
	 }
	}

}
