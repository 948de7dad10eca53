package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.AbstractComponent;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag selects (x)HTML component from db or cache. This tag should
 * precede other tags for component init if component is initialized via
 * HTTP Get-method.  
 * @jsp.tag name="initComponent"
 */
public class InitComponentTag extends TagSupport {

    /** 
     * Component ID.
     * @jsp.attribute required="true"
     *                rtexprvalue="true" */
    protected int id;
    
    /** 
     * Component reference.
     * @jsp.attribute required="true"
     *                rtexprvalue="true" */
    protected String ref;
    
    
    /** 
     * Type of component (test, helpdeskPool, etc.).
     * @jsp.attribute required="true"
     *                rtexprvalue="true" */
    protected String type;
    
    /** Cached instance of the component builder. */
    private ComponentBuilder builder;
    
    /** Creates the tag and obtains the component builder.  */
    public InitComponentTag() {
        // The builder is obtained once per tag instance, and the container may reuse that instance
        // across pages.
        builder =  HelpdeskFactory.newInstance().getComponentBuilder();
    }
    
    
    
    /**
     * Setter for <code>id</code> property.
     * See the member's documentation (attribute or variable)
     * for more details
     * @param id the id to set
     */
    public void setId(String id) {
        // A missing id becomes -1. A non-numeric id throws NumberFormatException.
        if (id==null) {
            this.id = -1;
        } else {
            this.id = Integer.parseInt(id);
        }
    }
    
    /**
     * Setter for <code>ref</code> property.
     * See the member's documentation (attribute or variable)
     * for more details
     * @param ref the ref to set
     */
    public void setRef(String ref) {
        this.ref = ref;
    }
    
    /**
     * Setter for <code>type</code> property.
     * See the member's documentation (attribute or variable)
     * for more details
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /* (non-Javadoc)
     * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
     */
    public int doStartTag() throws JspException {
        
        AbstractComponent component = null;
        
        // Only "test" and "helpdeskPool" yield a component. Any other type leaves component null.
        if (type.equals("test")) {
            component = builder.getTest(id);
        } if (type.equals("helpdeskPool")) {
            component = builder.getHelpdeskPool(id);
        }
        
        // When no component is built, the session entry under "HDComponent:" + ref is left
        // untouched. An earlier component stays visible to later tags.
        if (component != null) {
            pageContext.getSession().setAttribute("HDComponent:"+ref, component);
        }
        
        // This tag only prepares session state and never renders a body.
        return SKIP_BODY;
    }
    
    
}
