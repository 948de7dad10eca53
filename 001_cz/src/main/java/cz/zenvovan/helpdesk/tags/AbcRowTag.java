/*
 * Loads one component by numeric id, exposes it as "abc.Component" for the body, and closes it in
 * doEndTag.
 */
package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.AbcComponent;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/** 
 * Tag that loads the AbcComponent with the given id and provides it in the
 * context variable <code>abc.Component</code>.
 *
 */
public class AbcRowTag 
    extends BodyTagSupport {

	protected ComponentBuilder builder = HelpdeskFactory.newInstance().getComponentBuilder();
    protected AbcComponent comp;
    protected int id;

    /**
     * Integer.parseInt throws NumberFormatException for attribute text that is not a number.
     */
    public void setId(String s) {
        this.id = Integer.parseInt(s);
    }
    
    public void setId(int id) {
    	this.id = id;
    }
    
    public int doStartTag()
        throws JspException {
		comp = builder.getAbcComponent(id);
		// When no component is found, the body is skipped and the page attribute is left as it
		// was.
		if(comp != null) {
			pageContext.setAttribute("abc.Component", comp);       
			return EVAL_BODY_INCLUDE;
		}
		else {
            return SKIP_BODY;
		}	
    }

    public int doEndTag()
        throws JspException {
		// comp is kept from doStartTag, so close runs only for a component that was actually
		// loaded.
		if(comp != null) {
			comp.close();				
		}
        return SKIP_BODY;
    }
}
