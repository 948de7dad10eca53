/*
 * JSP tag that compares the value attribute with the jobpool bean's canBeTaken mode: mode 0
 * matches "no", mode 1 matches "yes" and mode 2 matches "inorder". For mode 1 the job bean's state
 * id must also differ from 1. A missing jobpool counts as mode 0, a missing job as state 0, and
 * any other mode skips the body.
 */
package cz.zenvovan.jobpool.tags;

import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class CanBeTakenTag extends TagSupport
	{
		public static String ONLYINORDER="inorder";
		public static String YES="yes";
		public static String NO="no";	
			
		private String value=NO;
		
		public int doStartTag() throws JspException
			{
				int type=0;
					
				// check bean jobpool
				Jobpool jp=(Jobpool)pageContext.findAttribute("jobpool");
				if (jp!=null)
					type=jp.getCanBeTaken();
				
				int state=0;
				// check job
				Job j=(Job)pageContext.findAttribute("job");
				if (j!=null)
					state=j.getStateId();
				
				if (type==0)
					{
						if (value.equals(NO))
							{
								return EVAL_BODY_INCLUDE;
							}
					}
				else
					{
						if (type==1)
							{
								// Example: mode 1, value "yes" and job state 1 skips the body;
								// state 0, or no job bean, includes it.
								if (value.equals(YES) && state!=1)
									{
										return EVAL_BODY_INCLUDE;
									}
							}
						else
							{
								if (type==2)
									{
										if (value.equals(ONLYINORDER))
											{
												return EVAL_BODY_INCLUDE;
											}
									}
							}
					}
				
				return SKIP_BODY;	
			}
		
		/**
		 * @return
		 */
		public String getValue()
		{
			return value;
		}

		/**
		 * @param string
		 */
		public void setValue(String string)
		{
			value = string;
		}

	}
