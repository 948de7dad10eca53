package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.helpdesk.middle.AbstractComponent;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag returns <code>EVAL_BODY_INCLUDE</code> if metatag has some content, otherwise returns <code>SKIP_BODY</code>. 
 * Requirement is that component is initialized and exists in session as <code>HDComponent:ref</code> where
 * ref is <code>ref</code> parameter. 
 */
public class HasMetatagContentTag extends TagSupport {

    /**
     * Component reference (key to session store).
     * required="true"
     */
    protected String ref;
    
    /** 
     * Metatag ID to look for.
     * required="true"
     */
    protected int metatagId;
    
    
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
     * Setter for <code>metatag</code> property. 
     * Takes string from JSP and converts it to int.
     * See the member's documentation (attribute or variable)
     * for more details
     * @param metatag the metatag to set
     */
    public void setMetatag(String metatag) {
        // The string is parsed when the attribute is set, so a non-numeric value fails with
        // NumberFormatException before doStartTag runs.
        this.metatagId = Integer.parseInt(metatag);
    }

    /* (non-Javadoc)
     * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
     */
    public int doStartTag() throws JspException {
        AbstractComponent component = (AbstractComponent)pageContext.getSession().getAttribute("HDComponent:" + ref);
        // A component that is missing from the session or not initialized skips the body rather
        // than raising an error.
        if (component != null && component.isInitialized()) {
            String value = component.getMetatag(metatagId);
            // Both null and "" count as no content. A value of only spaces still counts as
            // content.
            if (value != null && value.length() > 0) {
                return EVAL_BODY_INCLUDE;
            }
        }
        
        return SKIP_BODY;
    }

}
