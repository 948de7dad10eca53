/*
 * Prints the "true" attribute when the given metatag of the current "abc.Component" equals the
 * test string, and the "false" attribute otherwise.
 */
package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.helpdesk.middle.AbstractComponent;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class ComponentMetatagIfTag 
    extends BodyTagSupport {

	protected int metatag;
	protected String test;
	protected String value1;
	protected String value2;

    public void setId(String id) {
		metatag = Integer.parseInt(id);
    }
    
    public void setTest(String s) {
		test = s;
    }
    
    public void setTrue(String s) {
		value1 = s;
    }
    
    public void setFalse(String s) {
		value2 = s;
    }

    public int doStartTag()
        throws JspException {
		AbstractComponent comp = (AbstractComponent)pageContext.getAttribute("abc.Component");
		try {
			String v = comp.getMetatag(metatag);
			// The comparison is case-sensitive and calls equals on the metatag value. For example,
			// a value of "1" with test "1" prints value1.
			pageContext.getOut().print(v.equals(test)?value1:value2);
		} catch (IOException e) {
			e.printStackTrace();
		}
	    return SKIP_BODY;
    }
}
