/*
 * Builds the dynamic field being edited on a form page and keeps it in the session between
 * requests. doStartTag only lets the body run. doEndTag then decodes parameters from the url
 * attribute, picks or creates the field bean, and overlays any submitted values and labels on it.
 * It stores the result as session attribute dynamicField and puts the language list in page scope
 * as langsList.
 */
package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.LabelBean;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicField;
import cz.zenvovan.jobpool.logic.Langs;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.util.ParameterFromUrlDecoder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.webapp.example.LabelValueBean;

/**
 * Inits Dynamic field data given page.<br/>
 * <br/>
 * Initialize if needed dynamic field and langs data.
 * @jsp.tag name="initDynamicField"
 *         body-content="empty"
 */
public class InitDynamicFieldTag extends TagSupport {

    /**
     * Builder obtained once per tag instance at construction; doEndTag needs it only on the Edit
     * path, to load a stored field.
     */
    ComponentBuilder builder = HelpdeskFactory.newInstance().getComponentBuilder();
    
    
    /**
     * Query-style string decoded in doEndTag; every value the tag applies to the field comes from
     * it, not from request parameters.
     */
    private String url;
    
    /**
	 * Setter for <code>url</code> property.
	 * See the member's documentation (attribute or variable)
	 * for more details
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}
    
    
    
    /* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspTagException {
		
		// The body runs first; all the work happens in doEndTag.
		return EVAL_BODY_INCLUDE;
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.Tag#doEndTag()
	 */
	public int doEndTag() throws JspTagException {
		HttpSession session = pageContext.getSession();
		
		ParameterFromUrlDecoder pfud = new ParameterFromUrlDecoder(url);
		Map params = pfud.decode(url);
		
		Langs langs = TaskpoolLowLevelDomain.getInstance().getLangs();
		List langsList = langs.list();
		
		
		// A bean placed in the request as field takes precedence over any other source.
		DynamicFieldBean dynamicField = (DynamicFieldBean)pageContext.getRequest().getAttribute("field");
		
		// Without the new parameter, a bean kept in the session from an earlier pass is reused, so
		// partial edits survive across requests. With new, that bean is ignored and a fresh one is
		// built.
		if (dynamicField == null && !params.containsKey("new")){
			dynamicField = (DynamicFieldBean)pageContext.getSession().getAttribute("dynamicField");
		}
		
		if (dynamicField == null){
			int idField = -1; //default non existing value
			
			// With action Edit, the stored field is loaded together with its labels and options;
			// any other action starts a blank field. idField must parse as an int.
			if (params.get("action").equals("Edit")){
				idField = Integer.parseInt((String)params.get("idField"));
				HelpdeskDynamicField hdf = builder.getHelpdeskDynamicField(idField);
				hdf.loadLabels();
				hdf.loadOptions();
				dynamicField = hdf.getAsBean();
				hdf.close();	
			} else {
				dynamicField = new DynamicFieldBean();
				//label bean
				Map labels = new HashMap();
				// Creates one empty label per language, keyed by the language value string, which
				// must parse as an int; for example, value 2 gives key 2 with idLang 2.
				Iterator i = langsList.iterator();
				while(i.hasNext()){
					LabelValueBean lv = (LabelValueBean)i.next();
					LabelBean lb = new LabelBean();
					lb.setIdLang(Integer.parseInt(lv.getValue()));
					labels.put(lv.getValue(),lb);
				}
				dynamicField.setLabels(labels);
			
			}
		}
		
		
		// Each parameter that is present overwrites the matching property, whichever way the bean
		// was obtained; sort, type, limit1 and limit2 must parse as ints.
		if (params.containsKey("sort")){
			dynamicField.setSort(Integer.parseInt((String)params.get("sort")));
		}
		if (params.containsKey("type")){
			dynamicField.setType(Integer.parseInt((String)params.get("type")));
		}
		
		if (params.containsKey("limit1")){
			dynamicField.setLimit1(Integer.parseInt((String)params.get("limit1")));
		}
		
		if (params.containsKey("limit2")){
			dynamicField.setLimit2(Integer.parseInt((String)params.get("limit2")));
		}
		
		if (params.containsKey("name")){
			dynamicField.setName((String)params.get("name"));
		}
		
		if (params.containsKey("defaultValue")){
			dynamicField.setDefaultValue((String)params.get("defaultValue"));
		}
		
		
		// A parameter named after a language value, for example 2, supplies that language's label
		// text.
		Iterator i = langsList.iterator();
		while(i.hasNext()){
			LabelValueBean lbv = (LabelValueBean)i.next();
			if (params.containsKey(lbv.getValue())){
				LabelBean lb = new LabelBean();
				lb.setIdLang(Integer.parseInt(lbv.getValue()));
				lb.setValue((String)params.get(lbv.getValue()));
				dynamicField.addLabel(lb);
			}
		}
		
		
		
		// Saving back to the session lets the next request resume from this state.
		session.setAttribute("dynamicField", dynamicField);
		pageContext.setAttribute("langsList",langsList);
		
		return EVAL_PAGE;
	}

	

}
