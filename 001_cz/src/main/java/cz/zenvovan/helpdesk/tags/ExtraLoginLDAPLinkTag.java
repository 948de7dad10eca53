package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.helpdesk.middle.AbstractComponent;
import cz.zenvovan.jobpool.TaskpoolProperties;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.util.LinkEncoder;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag writes out link for primitive login to Helpdesk Pool via ldap, where no additional password is needed.
 * Link is composed of base service URL (customer URL or the configured login URL) and servlet path.
 */
public class ExtraLoginLDAPLinkTag extends TagSupport {

    /**
     * Component ID
     * @jsp.attribute required="true"
     *                rtexprvalue="true"
     */
    protected String ref;
    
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
	    // This is the same session key that InitComponentTag fills. Nothing is printed unless that
	    // component is initialized.
	    AbstractComponent comp = (AbstractComponent)pageContext.getSession().getAttribute("HDComponent:" + ref);
	    try {
	        if (comp.isInitialized()) {
	        	// The jobpool comes from the page attribute "jobpool", not from a request
	        	// parameter. A Jobpool must be placed in page scope before this tag runs.
	        	Jobpool jobpool = (Jobpool) pageContext.getAttribute("jobpool");
            	int customerId = TaskpoolLowLevelDomain.getInstance().getJobpools().getSmallJobpool(jobpool.getId()).getCustomerId();
            	Customer customer = TaskpoolLowLevelDomain.getInstance().getCustomers().getCustomer(customerId);
            	String link;
            	// A non-blank customer URL wins. Otherwise the "url.login" bundle entry is used.
            	if (customer.getUrl() != null && customer.getUrl().trim().length() != 0) {
            	    link = customer.getUrl().trim();
            	} else {
            	    link = TaskpoolProperties.getResourceBundle().getString("url.login");
            	}
            	
            	link = link + "/servlet/HelpdeskLoginLDAP?eid=" + LinkEncoder.encodeId(comp.getComponentId()) ;
                // Only the bare URL is printed, without an anchor or lang parameter, so the page
                // supplies any markup around it.
                pageContext.getOut().print(link);
        	}
	    } catch (IOException e) {
	        e.printStackTrace();
        }
		return SKIP_BODY;
	}	
   
}
