package cz.zenvovan.jobpool.tags;

import cz.zenvovan.jobpool.beans.Job;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Check that the job is new (no job bean or job without id)
 */
public class IsJobNewTag extends TagSupport	
	{
		public int doStartTag() throws JspException
			{
				// here we check for bean job
				Job j=(Job)pageContext.findAttribute("job");
				// No job bean counts as new, as does a job with id 0. This is the exact complement
				// of IsJobNotNewTag.
				if (j==null)
					{
						return EVAL_BODY_INCLUDE;
					}
				else
					{
						if (j.getId()==0)
							{
								return EVAL_BODY_INCLUDE;
							}
					}
				
				return SKIP_BODY;
			}
	}
