/*
 * Includes its body only when the session has both a user and an access list, the access list is
 * admin or has a positive customer value, and the where parameter equals admin.
 */
package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.User;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/** 
 *	Tag kontrolujic zda uzivatel muze nastavovat admin cast helpdesku 
 */
public class IsUserAdminTag extends TagSupport {
	
	public IsUserAdminTag() {
	}
	
	public int doStartTag() throws JspException {
	HttpSession session = pageContext.getSession();
	User logged = (User)(session.getAttribute("user"));
	AccessList al = (AccessList)(session.getAttribute("access"));
	if ((logged == null) || (al==null)) return SKIP_BODY;
    // where is read only after the access check passes, so a missing where parameter throws only
    // for admins or customers.
    if ((al!=null)&&((al.isAdmin())||(al.getCustomer()>0)))
	   if (pageContext.getRequest().getParameter("where").compareTo("admin") ==0)
	     return EVAL_BODY_INCLUDE;
    return SKIP_BODY;	
	}

}
