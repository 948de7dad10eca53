/*
 * On start, writes an empty string to the page and then skips its body.
 */
package cz.zenvovan.helpdesk.tags;

import java.io.IOException;
import java.util.Collection;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/** 
 * Tag <code>ComponentLoopItemTag</code> prints nothing and skips
 * its body.
 *
 */
public class ComponentLoopItemTag 
    extends TagSupport {

	protected Collection ids;
    protected String type;

    public void setType(String type) {
        this.type = type;
    }

    public int doStartTag()
        throws JspException {
		try {
			pageContext.getOut().print("");
	        return SKIP_BODY;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			// An output error is printed and then rethrown as a JspException carrying the
			// exception text.
			throw new JspException(ioe.toString());
		}
    }
}
