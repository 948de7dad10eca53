/*
 * Prints the name of the pool whose numeric id is set through the id attribute, looked up with
 * getSmallJobpool. The tag has no body.
 */
package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Write name of the pool
 */
public class PoolNameTag extends TagSupport
{
	/**
	 * Identifier of the pool
	 */
	protected int id;
	
	/**
	 * A non-numeric id throws NumberFormatException here, before doStartTag runs.
	 */
	public void setId(String   id) { this.id = Integer.parseInt(id); }

	public int doStartTag()
		throws JspException
	{
		// Any failure, including a failed lookup, only prints a stack trace, and the tag then
		// writes nothing.
		try
		{
			Jobpools jps = TaskpoolLowLevelDomain
					.getInstance()
					.getJobpools();
			Jobpool jp = jps.getSmallJobpool(id);
			pageContext.getOut().print(jp.getName());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return SKIP_BODY;
	}

}
