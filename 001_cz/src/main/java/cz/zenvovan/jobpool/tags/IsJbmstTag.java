/*
 * JSP tag that includes its body when the session access list reports right value 2 for the id of
 * the jobpool bean found in any scope. A missing access list or bean, or any other right value,
 * skips it.
 */
package cz.zenvovan.jobpool.tags;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Jobpool;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class IsJbmstTag extends TagSupport
	{
		public IsJbmstTag()
			{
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
			
			Jobpool j=(Jobpool)pageContext.findAttribute("jobpool");
			if (j!=null)
				{
					int jp_id=j.getId();
					// Exact equality, not a bit test; a right of 8 or 16 does not pass here.
					if (al.getJobpoolRight(jp_id)==2)
						return EVAL_BODY_INCLUDE;
				}
			return SKIP_BODY;	
			}

	}
