/*
 * Prints one metatag of the component that an enclosing iterator or row tag stored in
 * "abc.Component".
 */
package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.helpdesk.middle.AbstractComponent;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/** 
 * Tag <code>ComponentMetatagTag</code> is used to display metatag
 * value for given metatag number.
 *
 */
public class ComponentMetatagTag 
    extends BodyTagSupport {

	protected int metatag;

    public void setId(String id) {
		metatag = Integer.parseInt(id);
    }

    public int doStartTag()
        throws JspException {
		AbstractComponent comp = (AbstractComponent)pageContext.getAttribute("abc.Component");
		try {
			// Number 0 prints the component id instead of a metatag, so id "0" on component 57
			// prints "57".
			pageContext.getOut().print(metatag==0?String.valueOf(comp.getComponentId()):comp.getMetatag(metatag));
		} catch (IOException e) {
			e.printStackTrace();
		}
	    return SKIP_BODY;
    }
}
