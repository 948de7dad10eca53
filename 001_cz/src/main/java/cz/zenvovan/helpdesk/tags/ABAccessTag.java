/*
 * Shows the tag body only when the session access list grants the address-book action named by
 * type: create, read, edit or delete, matched case-insensitively. Admins always see the body; a
 * missing access list hides it.
 */
package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.jobpool.beans.AccessList;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class ABAccessTag extends TagSupport {
	private static final long serialVersionUID = 777954992225467184L;
	/**
	 * Set from the tag attribute. A null or unrecognized value matches no branch and falls through
	 * to SKIP_BODY.
	 */
	String type = null;
	static final String CREATE = "create";
	static final String READ = "read";
	static final String EDIT = "edit";
	static final String DELETE = "delete";
    public int doStartTag() throws JspException{
    	AccessList al = (AccessList)pageContext.getSession().getAttribute("access");
    	
    	if(al==null) {
    		return SKIP_BODY;
    	}
    	// Admin is checked before type, so admins see the body even when type is unset.
    	if(al.isAdmin()) {
    		return EVAL_BODY_INCLUDE;
    	}
    	if(READ.equalsIgnoreCase(type)) {
    		if(al.isAbRead()) {
            	return EVAL_BODY_INCLUDE;        			
    		}
    	} else if(EDIT.equalsIgnoreCase(type)) {
    		if(al.isAbEdit()) {
    			return EVAL_BODY_INCLUDE;
    		}
    	} else if(CREATE.equalsIgnoreCase(type)) {
    		if(al.isAbCreate()) {
    			return EVAL_BODY_INCLUDE;
    		}
    	} else if(DELETE.equalsIgnoreCase(type)) {
    		if(al.isAbDelete()) {
    			return EVAL_BODY_INCLUDE;
    		}
    	}
		return SKIP_BODY;
    }
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
