/*
 * Writes a checkbox named and identified "c_<componentId>" for the category type in the page
 * attribute named by ref. The box is checked only when request attribute "objCategories" maps that
 * component id to a bean whose status is set.
 */
package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.helpdesk.beans.CategoryObjectBean;
import cz.zenvovan.helpdesk.beans.CategoryTypeBean;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class ABCategoryCheckboxTag extends TagSupport {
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
    	if(c!=null) {
        	HashMap hm = (HashMap)pageContext.getRequest().getAttribute("objCategories");
        	// The map is read with an Integer key, so entries stored under string keys would not
        	// be found.
        	Integer key = new Integer(c.getComponentId());
        	CategoryObjectBean a = null; 
        	// Without an "objCategories" attribute, the checkbox is still written, unchecked.
        	if(hm != null) {
            	a = (CategoryObjectBean)hm.get(key);       	
        	}
			try {				
    			pageContext.getOut().print("<input type=\"checkbox\" name=\"c_");
    			pageContext.getOut().print(key);
    			pageContext.getOut().print("\" id=\"c_");
    			pageContext.getOut().print(key);
    			pageContext.getOut().print("\" value=\"1\"");     				
    			if(a!=null && a.isStatus()) {
    					pageContext.getOut().print(" checked=\"checked\"");
    			}
    			pageContext.getOut().println(" />");
			} catch (IOException e) {
				e.printStackTrace();
			}
        	
    	}
    	return EVAL_BODY_INCLUDE;
	}	    
}
