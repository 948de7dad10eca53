/*
 * Prepares the page-scope values a filter form needs, based on the request's "action" parameter,
 * after the tag's body has been rendered. For "Create", every field comes from the request or from
 * a fixed default. For "Edit", the stored filter named by "id_filtru" supplies any field the
 * request leaves out, so a form that is sent back keeps the values the user entered. Any other
 * action leaves page scope untouched. The component builder is the only shared state, and it is
 * fetched once for each tag instance.
 */
package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskFilter;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

public class InitFilterTag extends TagSupport {
	
	/**
	 * The builder is obtained when the tag instance is created and is reused on every doEndTag
	 * call of that instance.
	 */
	ComponentBuilder builder = HelpdeskFactory.newInstance().getComponentBuilder();

	public InitFilterTag() {
		super();
	}
	/**
	 * The body is evaluated before doEndTag runs, so the attributes set there are visible only to
	 * markup after the closing tag.
	 */
	public int doStartTag() throws JspTagException {
		return EVAL_BODY_INCLUDE;
	}
	public int doEndTag() throws JspTagException {
		ServletRequest request = pageContext.getRequest();
		String action = request.getParameter("action");
		
		
		if (action.compareTo("Create") == 0) { 
			// The name is read as a request attribute, not a parameter, so it exists only when
			// earlier processing in the same request has stored it.
			String name = (String)request.getAttribute("name");
			String sorting = request.getParameter("sorting");
			String condition = request.getParameter("condition");
			String type = request.getParameter("type");
			String archive = request.getParameter("archive");
			String firstItemOfListTasks = request.getParameter("firstItemOfListTasks");
			
			if (archive != null) pageContext.setAttribute("archive", archive);
			else pageContext.setAttribute("archive", "true");
			
			if (name != null) pageContext.setAttribute("name", name);
			else pageContext.setAttribute("name",""); 
				
			if (sorting != null) pageContext.setAttribute("sorting", sorting);
			else pageContext.setAttribute("sorting","");
			
			if (condition != null) pageContext.setAttribute("condition", condition);
			else pageContext.setAttribute("condition", "");
			
			// A missing type, or the literal text "null", falls back to 1; for example "3" becomes
			// Integer 3.
			if (type != null && type.compareTo("null") != 0) pageContext.setAttribute("type", Integer.parseInt(type)); 
			else pageContext.setAttribute("type", 1);
				
			if (firstItemOfListTasks != null) pageContext.setAttribute("firstItemOfListTasks", firstItemOfListTasks);
			else pageContext.setAttribute("firstItemOfListTasks", "comment");
			
			// A new filter has no feature structure or owner yet, so both are stored as empty
			// strings for the form.
			pageContext.setAttribute("featureStructure", "");
			pageContext.setAttribute("userfilter", "");
			pageContext.setAttribute("action", action);
			pageContext.setAttribute("where", request.getParameter("where"));
			
			return EVAL_PAGE;
		} 
		else if (action.compareTo("Edit") == 0) {
			String idf = request.getParameter("id_filtru");
			// The stored filter is loaded first so that it can supply each value the request
			// omits; id_filtru must be an integer string, or parseInt throws.
			HelpdeskFilter hlf = builder.getHelpdeskFilter(Integer.parseInt(idf));
			String name = (String)request.getAttribute("name");
			String sorting = request.getParameter("sorting");
			String condition = request.getParameter("condition");
			String type = request.getParameter("type");
			String archive = request.getParameter("archive");
			String firstItemOfListTasks = request.getParameter("firstItemOfListTasks");
			
			if (archive != null) pageContext.setAttribute("archive", archive);
			else pageContext.setAttribute("archive", hlf.getArchive());
			
			if (name != null) pageContext.setAttribute("name", name);
			else pageContext.setAttribute("name", hlf.getName());
				
			if (sorting != null) pageContext.setAttribute("sorting", sorting);
			else pageContext.setAttribute("sorting", hlf.getSorting());
			
			if (condition != null) pageContext.setAttribute("condition", condition);
			else pageContext.setAttribute("condition", hlf.getCondition());
			
			if (type != null) pageContext.setAttribute("type", Integer.parseInt(type)); 
			else pageContext.setAttribute("type", (hlf.getType()));
				
			if (firstItemOfListTasks != null) pageContext.setAttribute("firstItemOfListTasks", firstItemOfListTasks);
			else pageContext.setAttribute("firstItemOfListTasks", hlf.getFirstItemOfListTasks());
			
			pageContext.setAttribute("featureStructure", hlf.getFeatureStructure());
			pageContext.setAttribute("userfilter", hlf.getUser());
			pageContext.setAttribute("id_filtru", idf);
			pageContext.setAttribute("action", action);
			pageContext.setAttribute("where", request.getParameter("where"));
			
			// The filter is closed once all its values have been copied into page scope.
			hlf.close();
		}
		
		return EVAL_PAGE;
	}
}
