/*
 * JSP tag that includes its body when the value attribute matches the jobpool bean's invoiceLoop
 * flag, "yes" for true and "no" for false; a missing bean counts as false.
 */
package cz.zenvovan.jobpool.tags;

import cz.zenvovan.jobpool.beans.Jobpool;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class IsInvoiceLoopTag extends TagSupport
	{
		public static String YES="yes";
		public static String NO="no";	
			
		/**
		 * With the default "no", the body shows whenever the flag is false or no bean exists; a
		 * value other than "yes" or "no" never shows it.
		 */
		private String value=NO;
		
		public int doStartTag() throws JspException
			{
				boolean type=false;
					
				// check bean jobpool
				Jobpool jp=(Jobpool)pageContext.findAttribute("jobpool");
				if (jp!=null)
					type=jp.isInvoiceLoop();
				
				if (type)
					{
						if (value.equals(YES))
							{
								return EVAL_BODY_INCLUDE;
							}
					}
				else
					{
						if (value.equals(NO))
							{
								return EVAL_BODY_INCLUDE;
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
