package cz.zenvovan.helpdesk.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Simple tag that includes its body if pattern does not match value argument. 
 * @jsp.tag name="ifNotEquals"
 */
public class IfNotEqualsTag extends TagSupport {

    /** Pattern.
     * @jsp.attribute required="true"
     *                rtexprvalue="true" */
    protected String pattern;

    /** String value. 
     * @jsp.attribute required="true"
     *                rtexprvalue="true"
     */
    protected String value;

    /**
     * Setter for <code>pattern</code> property.
     * See the member's documentation (attribute or variable)
     * for more details
     * @param p the pattern to set
     */
    public void setPattern(String p) {
        pattern = p;
    }

    /**
     * Setter for <code>value</code> property.
     * See the member's documentation (attribute or variable)
     * for more details
     * @param v the value to set
     */
    public void setValue(String v) {
        value = v;
    }


    /* (non-Javadoc)
     * @see javax.servlet.jsp.tagext.Tag#doStartTag()
     */
    public int doStartTag() throws JspException {
        // This is the exact inverse of IfEqualsTag. A null value never matches, so the body is
        // included, and pattern must not be null.
        if (!pattern.equals(value)) {
            return EVAL_BODY_INCLUDE;
        } else {
            return SKIP_BODY;
        }
    }

}
