package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.OptionDynamicFieldBean;
import cz.zenvovan.jobpool.beans.User;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
* Prepares data for JSPs with a select element governed by a dynamic field.
* The tag stores the DfOnWfBean and WfOnDfBean of the dynamic field in page attributes of the same names.
* Then it prepares the list of possible field values in a format suitable for usage in Javascript
* and stores it in the dfValues page attribute.
* The tag works with attribute "dynamicField" which must be stored in session and correspond to the dynamic field whose options 
* has to be prepared.
*/
public class LoadWfGovernedByDf extends TagSupport
{
	public int doEndTag() throws JspException
	{
		// Read before the null check, so a missing "user" session attribute still allows the early
		// return below.
		User logged = (User)pageContext.getSession().getAttribute("user");
		DynamicFieldBean dynamicField = (DynamicFieldBean)pageContext.getSession().getAttribute("dynamicField");
		if (dynamicField == null)
		{
			return EVAL_BODY_AGAIN;
		}
        pageContext.setAttribute("DfOnWfBean", dynamicField.getDfOnWfBean());
        pageContext.setAttribute("WfOnDfBean", dynamicField.getWfOnDfBean());
	    
		// Builds a Javascript array literal of [optionIdent,'label'] pairs, e.g. two options give
		// [[1,'A'],[2,'B']]; with no options the result is [].
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		int count = 0;
		for (Object opt : dynamicField.getOptions())
		{
			count++;
			OptionDynamicFieldBean odfb = (OptionDynamicFieldBean)opt;
			sb.append("[")
			  .append(odfb.getOptionIdent())
			  .append(",'")
			  .append(escapeJs(odfb.getLabel(logged.getLangid()).getValue()))
			  .append("']");
			// A comma goes only between entries, so the last pair has no trailing comma.
			if (count != dynamicField.getOptions().size())
			{
				sb.append(",");
			}
		}
		sb.append("]");
		pageContext.setAttribute("dfValues", sb.toString());
		return SKIP_BODY;
	}

	/**
	 * Escapes a value to be placed inside a single-quoted Javascript string.
	 * @param s value to escape, may be null
	 * @return escaped value or null
	 */
	private static String escapeJs(String s)
	{
		if (s == null)
		{
			return null;
		}
		// Backslashes must be escaped first; otherwise the backslashes added for quotes and line
		// breaks would be doubled again. "<" becomes \x3C so a label containing "</script>" cannot
		// end an enclosing script block.
		return s.replace("\\", "\\\\")
				.replace("'", "\\'")
				.replace("\r", "\\r")
				.replace("\n", "\\n")
				.replace("<", "\\x3C");
	}
}
