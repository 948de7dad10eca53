/*
 * Lists the components of the logged-in user's customer, keeping those whose active flag equals
 * the "active" attribute. Each kept component is exposed in turn as page attribute "abc.Component"
 * for one pass of the body. doStartTag builds the filtered list once. doAfterBody advances the
 * shared iterator until it runs out, and doEndTag closes each collected component.
 */
package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.AbcComponent;
import cz.zenvovan.helpdesk.middle.AbstractComponent;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.jobpool.beans.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class AbcIteratorTag 
    extends BodyTagSupport {

	protected ComponentBuilder builder = HelpdeskFactory.newInstance().getComponentBuilder();
    protected Iterator iter;
    protected Collection coll;
    private boolean active;
    
    public int doStartTag()
        throws JspException {
		coll = new ArrayList();
		User logged = (User)this.pageContext.getSession().getAttribute("user");
		
		// nacitani omezene na komponenty zakaznika prihlaseneho uzivatele
	 	Map conds = new HashMap();
    	// The query is limited by the customer id of the session "user", so that attribute must be
    	// present.
    	conds.put(new Integer(239),new Integer(logged.getCustomerId()));
		iter = builder.getAbcCollection(conds).iterator();
		while (iter.hasNext()) {
			AbcComponent comp = builder.getAbcComponent(((Integer)iter.next()).intValue());
			// The builder returns ids; each one is loaded as a component before its active flag is
			// compared.
			if(comp.isActive() == active) {
				coll.add(comp);				
			}
		}
		iter = coll.iterator();
        return loop(EVAL_BODY_INCLUDE);
    }

    /**
     * Returns the given code while items remain, so the first pass gets EVAL_BODY_INCLUDE and
     * later passes EVAL_BODY_AGAIN. An empty list skips the body entirely.
     */
    protected int loop(int ok) {
        if (iter.hasNext()) {
            pageContext.setAttribute("abc.Component", iter.next());
            return ok;
        }
        else {
            return SKIP_BODY;
        }
    }

    public int doAfterBody()
        throws JspException {
        return loop(EVAL_BODY_AGAIN);
    }

    public int doEndTag()
        throws JspException {
		Iterator iter = coll.iterator();
		while (iter.hasNext()) {
			AbstractComponent comp = (AbstractComponent)iter.next();
			comp.close();
		}
    	
        return SKIP_BODY;
    }
    
    public void setActive(String atribActive) {
		// Only the exact string "true" sets the flag; any other value selects inactive components.
		active = atribActive.equals("true");    	
    }
}
