/*
 * JSP tag that includes its body only when a job bean exists and its id is nonzero; no bean, or id
 * 0, skips it.
 */
package cz.zenvovan.jobpool.tags;

import cz.zenvovan.jobpool.beans.Job;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class IsJobNotNewTag extends TagSupport	
	{
		public int doStartTag() throws JspException
			{
				// here we check for bean job
				Job j=(Job)pageContext.findAttribute("job");
				if (j==null)
					{
						return SKIP_BODY;
					}
				else
					{
						if (j.getId()!=0)
							{
								return EVAL_BODY_INCLUDE;
							}
					}
				
				return SKIP_BODY;
			}
	}
