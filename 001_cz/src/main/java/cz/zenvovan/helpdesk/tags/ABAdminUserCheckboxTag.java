/*
 * Writes one address-book permission checkbox for the User held in the page attribute named by
 * ref. It reads the request attribute "data", a map from user-id strings to that user's access
 * bean. With type "inherit" it writes an inherit checkbox, checked when the user has no bean, plus
 * a hidden "<id>_set" field holding 0 or 1. For any other type it writes a checkbox named
 * "<id>_<type>"; the box is checked when the bean grants that right and disabled when there is no
 * bean.
 */
package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.helpdesk.beans.AddressBookAccessUserBean;
import cz.zenvovan.jobpool.beans.User;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class ABAdminUserCheckboxTag extends TagSupport {
	private static final long serialVersionUID = 8176528567874296031L;
	String ref;
	String type;
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getRef() {
		return ref;
	}
	public void setRef(String ref) {
		this.ref = ref;
	}
	public int doStartTag() throws JspException{
    	User u = (User)pageContext.getAttribute(ref);
    	if(u!=null) {
        	HashMap hm = (HashMap)pageContext.getRequest().getAttribute("data");
        	// The map is keyed by the user id as a string, so entries stored under Integer keys
        	// would not be found.
        	String key = String.valueOf(u.getId());
        	AddressBookAccessUserBean a = (AddressBookAccessUserBean)hm.get(key);    	
        	// For example, user 42 with type "edit" gives the name and id "42_edit".
        	String name = key + "_" + type;
    		try {
    			if("inherit".equals(type)) {
        			pageContext.getOut().print("<input type=\"checkbox\" name=\"");
        			pageContext.getOut().print(u.getId());
        			pageContext.getOut().print("_inherit\" value=\"1\"");
        			// The onclick passes the user id to a page script; the hidden field below has
        			// the matching id "<id>_set".
        			pageContext.getOut().print(" onclick=\"toogleCheckbox('");
        			pageContext.getOut().print(u.getId());
        			pageContext.getOut().print("')\"");        			
        			if(a==null) {
        				pageContext.getOut().print(" checked=\"checked\"");
        			}
        			pageContext.getOut().println(" />");
        			pageContext.getOut().print("<input type=\"hidden\" name=\"");
        			pageContext.getOut().print(u.getId());
        			pageContext.getOut().print("_set\" id=\"");
        			pageContext.getOut().print(u.getId());
        			pageContext.getOut().print("_set\" value=\"");
        			// 1 marks a user with their own settings; 0 goes with the inherit box written
        			// checked.
        			if(a==null) {
        				pageContext.getOut().print(0);
        			}
        			else {
        				pageContext.getOut().print(1);
        			}
    				pageContext.getOut().println("\" />");
    			}
    			else {
        			pageContext.getOut().print("<input type=\"checkbox\" name=\"");
        			pageContext.getOut().print(name);
        			pageContext.getOut().print("\" id=\"");
        			pageContext.getOut().print(name);
        			pageContext.getOut().print("\" value=\"1\"");
    				
    				if(a!=null) {
    					boolean found = false;
    	    			// Each right must equal exactly 1 to check the box. Any other value, or a
    	    			// type outside the four names, leaves the box unchecked.
    	    			if("create".equals(type) && a.getAccCreate()==1) {
    	    				found = true;
    	        		}
    	    			else if("read".equals(type) && a.getAccRead()==1) {
    	    				found = true;
    	    			}
    	    			else if("edit".equals(type) && a.getAccEdit()==1) {
    	    				found = true;
    	    			}
    	    			else if("delete".equals(type) && a.getAccDelete()==1) {
    	    				found = true;
    	        		}
    	    			if(found) {
            				pageContext.getOut().print(" checked=\"checked\"");    	    				
    	    			}
    				}
    				else {
        				// With no bean for this user, the rights checkboxes are written disabled.
        				pageContext.getOut().print(" disabled=\"disabled\"");
    				}
    				pageContext.getOut().println(" />");
    			}
				
			} catch (IOException e) {
				// A write error is only printed, and the tag still returns EVAL_BODY_INCLUDE.
				e.printStackTrace();
			}
        	
    	}
    	return EVAL_BODY_INCLUDE;
	}	    
}
