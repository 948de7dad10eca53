/*
 * JSP tag that includes its body only when the request's "filter" parameter parses as an integer
 * greater than zero.
 */
package cz.zenvovan.jobpool.tags;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * test the request if the filter parameter is present
 */
public class IsFilterTag extends TagSupport
	{
		public IsFilterTag()
			{
				super();
			}

		public int doStartTag() throws JspException 
			{
		        HttpServletRequest request=(HttpServletRequest) pageContext.getRequest();
		        
		        String filter=request.getParameter("filter");
		        if (filter==null)
		        	{
		        		return SKIP_BODY;
		        	}
		        
		        // Text that is not an integer, such as "abc", throws NumberFormatException, which
		        // is swallowed so the body is skipped; "0" and "-3" parse but skip as well.
		        try
		        	{
		        		int f=Integer.valueOf(filter).intValue();
		        		if (f>0)
		        			{
		        				return EVAL_BODY_INCLUDE;
		        			}
		        	}
		        catch (Exception e)
		        	{
		        	}
		        	
		        return SKIP_BODY;
			}

	}
