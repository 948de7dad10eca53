package cz.zenvovan.jobpool.tags;

import cz.zenvovan.jobpool.beans.AccessList;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * The tag IsAdminTag checks the session bean for special role as general administrator
 */
  
public class IsAdminTag extends TagSupport
	{
		public IsAdminTag() {
			super();
		}
	
	
		/**
		 * Renders the body only when the session's access list is marked as admin. Without an
		 * access list in the session, the body is skipped.
		 */
		public int doStartTag() throws JspException 
			{
			HttpSession session=pageContext.getSession();
			AccessList al=(AccessList)session.getAttribute("access");
			if (al==null)
				{
					return SKIP_BODY;
				}
			
			if (al.isAdmin())
				return EVAL_BODY_INCLUDE;
			
			return SKIP_BODY;
			}
	}
