/*
 * Writes, for the User in the page attribute named by ref, a comma-separated list of that user's
 * jobpools, each with a role label and the address-book rights of that role. The user's AccessList
 * is found in request attribute "als" by id string. For each jobpool id in it, the pool comes from
 * "pools" and the rights bean from "roles" under the key "<poolId>_<role>". Pools whose role has
 * no rights bean are left out. Role labels come from the application resource bundle, in the
 * locale stored in the session under the Struts locale key.
 */
package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.helpdesk.beans.AddressBookAccessRoleBean;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class ABAdminUserInPoolTag extends TagSupport {
	private static final long serialVersionUID = 8176528567874296031L;
	String ref;
	public String getRef() {
		return ref;
	}
	public void setRef(String ref) {
		this.ref = ref;
	}
	public int doStartTag() throws JspException{
    	User u = (User)pageContext.getAttribute(ref);
    	if(u!=null) {
    	    Locale lang = (Locale)pageContext.getSession().getAttribute("org.apache.struts.action.LOCALE");	    					
        	ResourceBundle res = ResourceBundle.getBundle("cz.zenvovan.jobpool.ApplicationResources", lang);

        	HashMap hmal = (HashMap)pageContext.getRequest().getAttribute("als");
        	HashMap hmroles = (HashMap)pageContext.getRequest().getAttribute("roles");
        	HashMap hmpools = (HashMap)pageContext.getRequest().getAttribute("pools");
        	String key = String.valueOf(u.getId());
        	AccessList a = (AccessList)hmal.get(key);
        	Set jobpools = a.getJobpools();
        	Iterator i = jobpools.iterator();

        	ArrayList list = new ArrayList();
        	while(i.hasNext()) {
        		Integer jp = (Integer)i.next();
        		int role = a.getJobpoolRight(jp);        		
        		// For example, pool 12 held with role 4 gives the key "12_4".
        		String key2 = jp.intValue()+"_"+role;        		
            	Jobpool j = (Jobpool)hmpools.get(String.valueOf(jp));
            	AddressBookAccessRoleBean b = (AddressBookAccessRoleBean)hmroles.get(key2);
            	if(b!=null) {            		
            		StringBuffer sb = new StringBuffer(j.getName());            		
            		sb.append(" (");
            		// Only roles 8, 4, 2 and 16 have a bundle key here; any other role leaves the
            		// parentheses empty.
            		switch(role) {
            		case 8:
                		sb.append(res.getString("jobpool.role.developer"));                		
            			break;
            		case 4:
                		sb.append(res.getString("jobpool.role.manager"));                		
            			break;
            		case 2:
                		sb.append(res.getString("jobpool.role.jobmaster"));                		
            			break;
            		case 16:
                		sb.append(res.getString("jobpool.role.jobmastermanager"));                		
            			break;
            		}
                	sb.append(") ");

                	StringBuffer sb2 = new StringBuffer();
                	// Letters are appended in the fixed order C, R, E, D for each right above
                	// zero; create plus edit gives "CE". A bean with no rights yields empty bold
                	// tags.
                	if(b.getAccCreate()>0) {
                		sb2.append('C');
                	}
                	if(b.getAccRead()>0) {
                		sb2.append('R');
                	}
                	if(b.getAccEdit()>0) {
                		sb2.append('E');
                	}
                	if(b.getAccDelete()>0) {
                		sb2.append('D');
                	}
                	// Each entry reads like "Support (<role label>) : <b>RE</b>", where the space
                	// before the colon comes from the ") " appended above.
                	sb.append(": ");
            		sb.append("<b>");
            		sb.append(sb2);
            		sb.append("</b>");
                	list.add(sb.toString());
            	}
        	}
        	
    		try {
    			// The separator goes only between entries, so one entry has no trailing comma and
    			// an empty list prints nothing.
    			for(int j=0;j<list.size();j++) {
        			pageContext.getOut().print(list.get(j));
        			if(j+1<list.size()) {
            			pageContext.getOut().print(", ");
        			}
    			}
			} catch (IOException e) {
				e.printStackTrace();
			}
        	
    	}
    	return EVAL_BODY_INCLUDE;
	}	    
}
