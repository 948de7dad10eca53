/*
 * Parses the raw query string with ParameterFromUrlDecoder and replaces each ">>ReMoVeDsHaRp<<"
 * marker in string values with "#". The resulting map is stored as page attribute "parameters",
 * and the body is skipped.
 */
package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.util.ParameterFromUrlDecoder;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class DecodeParameters extends TagSupport {

    public DecodeParameters() {
        super();        
    }

    public int doStartTag() throws JspException {
    	ParameterFromUrlDecoder decoder = new ParameterFromUrlDecoder();
    	Map decodeParams = decoder.decode(((HttpServletRequest)pageContext.getRequest()).getQueryString());    	
    	Iterator iter = decodeParams.keySet().iterator();
    	Object o;
    	while (iter.hasNext()) {
    		o = iter.next();
    		Object value = decodeParams.get(o);
    		// Only String values are rewritten; values of any other type stay unchanged under
    		// their key.
    		if (value instanceof String) decodeParams.put(o, ((String)value).replaceAll(">>ReMoVeDsHaRp<<", "#"));
    	}
    	pageContext.setAttribute("parameters", decodeParams);
        return SKIP_BODY;
    }
}
