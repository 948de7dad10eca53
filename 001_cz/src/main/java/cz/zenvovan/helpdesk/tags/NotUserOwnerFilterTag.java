package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskFilter;
import cz.zenvovan.jobpool.beans.User;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * This tag checks whether the logged user is the owner of a filter.
 * If so and the type is not "0", the body of the tag is skipped, otherwise it is evaluated.
 */
public class NotUserOwnerFilterTag extends TagSupport
{
	private String id = "0";
	private String type = "0";
	ComponentBuilder builder = HelpdeskFactory.newInstance().getComponentBuilder();

	/**
	 * Sets the Id of the filter 
	 * @param id is an id which identifies an filter whose owner has be compared 
	 * with the logged user
	 */
	public void setId(String id)
	{
		// An empty attribute keeps the default "0" instead of replacing it; id must be numeric
		// because doStartTag parses it.
		if(!id.equals("")) this.id = id;
	}
	public void setType(String type)
	{
		if(!type.equals("")) this.type = type;
	}

	/** 
	 * Skips the body if the logged user owns the filter and the type is not "0"
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspTagException
	{
		HttpSession session = pageContext.getSession(); 
		User logged = (User)session.getAttribute("user");
		
		HelpdeskFilter hlf = builder.getHelpdeskFilter(Integer.parseInt(id));
		// The body is skipped only when the owner matches the logged user and type is not "0";
		// with the default type the body is always evaluated.
		if (hlf.getUser() == logged.getId() && type.compareTo("0") != 0) {
			// The filter is closed on both branches once the ownership check is done.
			hlf.close();
			return SKIP_BODY;
		}else{
			hlf.close();
			return EVAL_BODY_INCLUDE;
		}
	}
}
