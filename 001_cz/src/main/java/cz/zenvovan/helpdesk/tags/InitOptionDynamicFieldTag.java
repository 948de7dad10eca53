/*
 * Prepares the edit form for one option of a dynamic field. The URL given to the tag is decoded
 * into parameters that update the field kept in the session, including one label for each language
 * whose id appears as a parameter name. The option shown is taken from the request if it is there;
 * otherwise it is looked up among the field's options by ident, or built empty for "Create". The
 * field is saved back to the session, and the option and the language list go into page scope.
 */
package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.LabelBean;
import cz.zenvovan.helpdesk.beans.OptionDynamicFieldBean;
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

public class InitOptionDynamicFieldTag extends TagSupport {
    
    
    /**
     * Set by the tag attribute, it holds the parameters the page was called with and is decoded in
     * doEndTag.
     */
    private String url;
    
    public void setUrl(String url) {
        this.url = url;
    }

    
	public int doStartTag() throws JspTagException {
		
		return EVAL_BODY_INCLUDE;
	}
	
	@SuppressWarnings("unchecked")
	public int doEndTag() throws JspTagException {
        HttpSession session = pageContext.getSession();
        
        ParameterFromUrlDecoder pfud = new ParameterFromUrlDecoder(url);
        Map params = pfud.decode(url);
        
        Langs lang = TaskpoolLowLevelDomain.getInstance().getLangs();
        List langs = lang.list();
        
        // The field must already be in the session; the changes below are applied to that object
        // and saved back under the same name.
        DynamicFieldBean dynamicField = (DynamicFieldBean)session.getAttribute("dynamicField");
        
        // Only parameters that are present overwrite the field, and numeric ones must parse as
        // integers. Example: sort "3" and name "Size" set sort to 3 and the name to Size and leave
        // the rest unchanged.
        if (params.containsKey("sort")) 
            dynamicField.setSort(Integer.parseInt(((String)params.get("sort"))));
        if (params.containsKey("type")) 
            dynamicField.setType(Integer.parseInt(((String)params.get("type"))));
        if (params.containsKey("defaultValue")) 
            dynamicField.setDefaultValue((String)params.get("defaultValue"));
        if (params.containsKey("limit1")) 
            dynamicField.setLimit1(Integer.parseInt(((String)params.get("limit1"))));
        if (params.containsKey("limit2")) 
            dynamicField.setLimit2(Integer.parseInt(((String)params.get("limit2"))));
        if (params.containsKey("name")) 
            dynamicField.setName((String)params.get("name"));
        
        // Each language's value is its id, so a parameter named by that id, such as "2" with
        // "Hello", adds a LabelBean with idLang 2 and value Hello.
        for (Iterator i = langs.iterator(); i.hasNext();) {
            LabelValueBean lbv = (LabelValueBean)i.next();
            
            if (params.containsKey(lbv.getValue())) {
                LabelBean lb = new LabelBean();
                lb.setIdLang(Integer.parseInt(lbv.getValue()));
                lb.setValue((String)params.get(lbv.getValue()));
                dynamicField.addLabel(lb);
            }
        }
        
        // An option already placed in the request by earlier processing takes priority over the
        // lookup.
        OptionDynamicFieldBean odfb = (OptionDynamicFieldBean)pageContext.getRequest().getAttribute("optionField");
        if(odfb == null) {
            odfb = new OptionDynamicFieldBean();
            if(!params.get("action").equals("Create")) {
                String ident = (String)params.get("idOption");
                // If no option has the given ident, the new empty bean created above is the one
                // shown.
                for (Iterator i = dynamicField.getOptions().iterator(); i.hasNext();) {
                    OptionDynamicFieldBean o = (OptionDynamicFieldBean)i.next();
                    if(ident.equals(o.getOptionIdent())) {
                        odfb = o;
                        break;
                    }
                }
            }
            else {
                // A new option gets an empty label for every language, keyed by the language id as
                // an Integer, so the form has one input per language.
                Map labels = new HashMap();
                for (Iterator i = langs.iterator(); i.hasNext();) {
                    LabelValueBean lv = (LabelValueBean)i.next();
                    LabelBean lb = new LabelBean();
                    lb.setIdLang(Integer.parseInt(lv.getValue()));
                    labels.put(Integer.valueOf(lv.getValue()), lb);
                }
                odfb.setLabels(labels);
                odfb.setExtendedLabel("");
            }
        }
        // oldSort is set only once per request, so the sort value the option had when first stored
        // is not overwritten by later runs in the same request.
        if(pageContext.getRequest().getAttribute("oldSort") == null) {
            pageContext.getRequest().setAttribute("oldSort", odfb.getSort());    
        }
        pageContext.setAttribute("optionDynamicField", odfb);
        session.setAttribute("dynamicField", dynamicField);
        pageContext.setAttribute("langsList", langs);
        return EVAL_PAGE;
	}
}
