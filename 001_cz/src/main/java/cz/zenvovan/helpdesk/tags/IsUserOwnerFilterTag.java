/*
 * Includes its body only when the filter with the given id was created by the logged user and type
 * is not "0". Both attributes default to "0", and an empty string leaves the current value
 * unchanged.
 */
package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskFilter;
import cz.zenvovan.jobpool.beans.User;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * tag that return true if current user owns current filter
 */
public class IsUserOwnerFilterTag extends TagSupport {
	
	private String id = "0";
	private String type = "0";
	
	ComponentBuilder builder = HelpdeskFactory.newInstance().getComponentBuilder();
	
	public void setId(String id) {
		if (!id.equals("")) this.id = id;
	}
	
	public void setType(String type) {
		if (!type.equals("")) this.type = type;
	}
	
	public int doStartTag() throws JspTagException {
		HttpSession session = pageContext.getSession();
		
		User logged = (User)(session.getAttribute("user"));
		// id must parse as an int; the filter component is closed on both exit paths once its
		// creator has been compared.
		HelpdeskFilter hlf = builder.getHelpdeskFilter(Integer.parseInt(id));
		if ((hlf.getUser()!=logged.getId())||(type.compareTo("0")==0)) 
		{
			hlf.close(); 
			return SKIP_BODY;
		}
		hlf.close(); 
		return EVAL_BODY_INCLUDE;
	}
}
