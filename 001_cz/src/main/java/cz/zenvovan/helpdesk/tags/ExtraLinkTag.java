package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.helpdesk.middle.AbstractComponent;
import cz.zenvovan.jobpool.TaskpoolProperties;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.util.LinkEncoder;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
* Tag writes out http link for extra field. Link is composed of base service URL (customer URL or the configured login URL) and servlet path.
* @jsp.tag name="extraLink"
*         body-content="empty"
*/
public class ExtraLinkTag extends TagSupport {

    /**
     * Component ID
     * @jsp.attribute required="true"
     *                rtexprvalue="true"
     */
    protected String ref;
    
    /**
     * Language.
     * @jsp.attribute required="true"
     *                rtexprvalue="true"
     */
    protected String lang;
    
    /**
	 * Setter for <code>lang</code> property.
	 * See the member's documentation (attribute or variable)
	 * for more details
	 * @param lang the lang to set
	 */
	public void setLang(String lang) {
		this.lang = lang;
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


      /* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
	 */
	public int doStartTag() throws JspException {
	    // The component is read from the session key "HDComponent:" + ref, which is the key
	    // InitComponentTag writes. Nothing is printed unless the component is initialized.
	    AbstractComponent comp = (AbstractComponent)pageContext.getSession().getAttribute("HDComponent:" + ref);
	    try {
	        if (comp.isInitialized()) {
            	// The request parameter "jpid" is parsed as an int. The customer is then found
            	// through the jobpool that owns it.
            	int customerId = TaskpoolLowLevelDomain.getInstance().getJobpools().getSmallJobpool(Integer.parseInt(pageContext.getRequest().getParameter("jpid"))).getCustomerId();
            	Customer customer = TaskpoolLowLevelDomain.getInstance().getCustomers().getCustomer(customerId);
            	String link;
            	// A non-blank customer URL is used trimmed. A null or whitespace-only URL falls
            	// back to the "url.login" bundle entry.
            	if (customer.getUrl() != null && customer.getUrl().trim().length() != 0) {
            	    link = customer.getUrl().trim();
            	} else {
            	    link = TaskpoolProperties.getResourceBundle().getString("url.login");
            	}
            	
            	// The ampersand is written as "&amp;" because the link is printed into HTML, e.g.
            	// base + "/servlet/HelpdeskDynamic?eid=" + encoded id + "&amp;lang=cs".
            	link = link + "/servlet/HelpdeskDynamic?eid=" + LinkEncoder.encodeId(comp.getComponentId()) + "&amp;lang=" + lang;
                pageContext.getOut().print("<a href=\"javascript:openWin('" + link + "');\">" + link + "</a>");
        	}
	    } catch (IOException e) {
	        // A write failure is only printed to stderr, and the page continues.
	        e.printStackTrace();
        }
		return SKIP_BODY;
	}	
   
}
