/*
 * Prints the milliseconds elapsed since ResetTimerTag stored hdTimer in the same page scope.
 */
package cz.zenvovan.helpdesk.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Calculates and prints elapsed time
 */
public class ShowTimerTag extends TagSupport
{
	public int doStartTag()
		throws JspException
	{
		// Without hdTimer the cast value is null and the arithmetic throws, so only a stack trace
		// appears.
		try
		{
			pageContext.getOut().print("Timer: " + (System.currentTimeMillis() - ((Long)pageContext.getAttribute("hdTimer")).longValue()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return SKIP_BODY;
	}
}
