/*
 * Lists, as the page attribute "filterList", the filter entries of the logged user, sorted by
 * FilterComparator. The user-filter records are found with a condition map, and each record is
 * paired with the filter it points to. A record whose filter is not initialized is removed instead
 * of listed. Both components are closed for every record.
 */
package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.helpdesk.beans.FilterBean;
import cz.zenvovan.helpdesk.beans.comparators.FilterComparator;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskFilter;
import cz.zenvovan.helpdesk.middle.HelpdeskUserFilter;
import cz.zenvovan.jobpool.beans.User;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

public class InitUserFiltersListTag extends TagSupport {

    ComponentBuilder builder = HelpdeskFactory.newInstance().getComponentBuilder();
    
    public InitUserFiltersListTag() {
        super();
    }

    public int doStartTag() throws JspTagException {
        return EVAL_BODY_INCLUDE;
    }

 
    public int doEndTag() throws JspTagException {
        HttpSession session = pageContext.getSession();

        User user = (User)session.getAttribute("user");
               
        TreeSet filterList = new TreeSet(new FilterComparator());
        
        // The user's id and the value "1" are passed as strings under the keys 213 and 215.
        Map podminky = new HashMap();
        podminky.put(new Integer(213), String.valueOf(user.getId()));
        podminky.put(new Integer(215), "1");
        
        Collection list = builder.getHelpdeskUserFilterCollection(podminky);
        for(Iterator i = list.iterator();i.hasNext();) {
            Integer id = (Integer)i.next();
            HelpdeskUserFilter hulf = builder.getHelpdeskUserFilter(id.intValue());
            HelpdeskFilter hlf = builder.getHelpdeskFilter(hulf.getFilter_id());
            if(hlf.isInitialized()) {
                FilterBean fb = new FilterBean();
                fb.setName(hlf.getName());
                fb.setType(hlf.getType());
                fb.setIdFilter(hulf.getFilter_id());
                // The bean carries two ids: the filter's id and the user-filter record's own
                // component id.
                fb.setIdUserFilter(hulf.getComponentId());
                fb.setVisible(hulf.getVisible());
                filterList.add(fb);
            }
            else {
                hulf.remove();
            }
            
            // Both components are closed whether the record was listed or removed.
            hulf.close();    
            hlf.close();
        }
        pageContext.setAttribute("filterList", filterList);
        
        return EVAL_PAGE;
    }
}
