/*
 * Prints "checked" when the session's pool component marks the taskpool at index as creating
 * helpdesk tasks, and prints nothing otherwise. It also prints nothing when that component is
 * missing or not initialized.
 */
package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.helpdesk.middle.HelpdeskPool;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class IsEnabledCreatingHelpdeskTaskPerTaskpool extends TagSupport {

    protected String index = null;
    
    public void setIndex( String i ) {
   		index = i;
    }
     
   public int doStartTag() throws JspException {	
   	HelpdeskPool component = (HelpdeskPool)pageContext.getSession().getAttribute("HDComponent:editPoolComponent"); 
	    
    if (component != null && component.isInitialized()) {
   	  try {
   		// A non-numeric index, a failed lookup or a null entry is printed as a stack trace and
   		// then rethrown as JspException.
   		Boolean v = component.isCreateHelpdeskTaskPerTaskpool().get(Integer.parseInt(index));
   	    String ret = "";
   	    if (v.booleanValue()) ret = "checked";
   	    JspWriter out = pageContext.getOut();
   	    out.print(ret); 
   	 } catch ( Exception ioe ) {
   	  ioe.printStackTrace();
      throw new JspException(ioe.toString());
   	 }
   	}
  
   	return SKIP_BODY;
   }

  public int doEndTag() {
  	return SKIP_BODY;
 }

}
