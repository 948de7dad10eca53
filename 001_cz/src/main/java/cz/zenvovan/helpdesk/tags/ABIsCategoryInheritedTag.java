/*
 * Shows its body when the category type in the page attribute named by ref counts as inherited. In
 * "edit" mode, the flag comes from the object's own entry in request attribute "objCategories",
 * keyed by the component Integer. In any other mode, the category type's own flag is used.
 */
package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.helpdesk.beans.CategoryObjectBean;
import cz.zenvovan.helpdesk.beans.CategoryTypeBean;

import java.util.HashMap;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class ABIsCategoryInheritedTag extends TagSupport {
	private static final long serialVersionUID = 8176528567874296032L;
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
    	CategoryTypeBean c = (CategoryTypeBean)pageContext.getAttribute(ref);
    	// type must be non-null here, and "edit" is matched case-sensitively.
    	if(type.equals("edit")) {
        	HashMap hm = (HashMap)pageContext.getRequest().getAttribute("objCategories");
        	Integer key = new Integer(c.getComponentId());
        	CategoryObjectBean a = null; 
        	// In edit mode, a missing map or a missing entry hides the body.
        	if(hm != null) {
        		a = (CategoryObjectBean)hm.get(key);
        		if(a!=null && a.isInherited()) {
        			// kategorie je zdedena: zobraz
			    	return EVAL_BODY_INCLUDE;        			
        		}
        	}
    	} else {
    		if(c.isInherited()) {
    			return EVAL_BODY_INCLUDE;
    		}
    	}
    	return SKIP_BODY; 
	}	    	
}
