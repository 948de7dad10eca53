/*
 * Stores the current time in milliseconds in the page attribute hdTimer, which ShowTimerTag reads
 * back.
 */
package cz.zenvovan.helpdesk.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Sets the start time
 */
public class ResetTimerTag extends TagSupport
{
	public int doStartTag()
		throws JspException
	{
		long timer = System.currentTimeMillis();
		pageContext.setAttribute("hdTimer", new Long(timer));

		return SKIP_BODY;
	}
}
