/*
 * JSP tag that includes its body only when the session holds an access list whose customer number
 * is above zero; no access list, or a number of zero or below, skips it.
 */
package cz.zenvovan.jobpool.tags;

import cz.zenvovan.jobpool.beans.AccessList;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * checks for type of user - administrative or customer
 */
public class IsCustomerTag extends TagSupport
	{
		public IsCustomerTag() {
			super();
		}
	
	
		public int doStartTag() throws JspException 
			{
			HttpSession session=pageContext.getSession();
			AccessList al=(AccessList)session.getAttribute("access");
			if (al==null)
				{
					return SKIP_BODY;
				}
			
			if (al.getCustomer()>0)
				return EVAL_BODY_INCLUDE;
			
			return SKIP_BODY;
			}
	}
