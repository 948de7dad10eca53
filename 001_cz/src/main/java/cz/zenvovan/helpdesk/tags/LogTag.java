package cz.zenvovan.helpdesk.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Debug tag
 */
public class LogTag extends TagSupport
{
	/**
	 * Message to log
	 */
	protected String msg;

	/**
	 * Sets message to log
	 * @param m message to log
	 */
	public void setMessage(String m)
	{
		msg = m;
	}

	/**
	 * Prints the message to the page
	 * @throws JspException
	 */
	public int doStartTag()
		throws JspException
	{
		// Write failures are only printed to the error stream, and the page keeps rendering.
		try
		{
			pageContext.getOut().print("Log: " + msg);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return SKIP_BODY;
	}
}
