/*
 * Prepares, after the body, the dynamic fields of the request's job that the user's role may see.
 * It publishes them as the page attributes fields and fieldsValues, which are kept at matching
 * positions. The visible fields are sorted by UsedDynamicFieldComparator. Each one is loaded as a
 * component and turned into a DynamicFieldBean, with its labels and option labels resolved to the
 * logged user's language. Its value is then taken from the job, or falls back to the field
 * default.
 */
package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.OptionDynamicFieldBean;
import cz.zenvovan.helpdesk.beans.UsedDynamicFieldBean;
import cz.zenvovan.helpdesk.beans.comparators.UsedDynamicFieldComparator;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicField;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/** 
 *	Tag, ktery nahrava atributy pro "dynamic field"
 *  ihned po provedeni akce budou pozadovane hodnoty v promennych "fields" a "fieldsValues"
 */
public class LoadDynamicFieldForViewTag extends TagSupport {
	
  ComponentBuilder builder = HelpdeskFactory.newInstance().getComponentBuilder();
  
  public LoadDynamicFieldForViewTag() {
  }
	
  public int doStartTag() throws JspTagException {
	return EVAL_BODY_INCLUDE;
  }

  public int doEndTag() throws JspTagException {
  	
  	// The job is read from request scope; without one the tag sets nothing and lets the page
  	// continue.
  	Job job = (Job) pageContext.getRequest().getAttribute("job");
    if (job == null) return EVAL_PAGE;	
    User logged = (User)(pageContext.getSession().getAttribute("user"));
    AccessList al = (AccessList)(pageContext.getSession().getAttribute("access"));
    int idjp = job.getJobpoolId();
    // role is the user's right on the job's pool and serves as the int lookup into each field's
    // visibility collection, so it must be a valid position there; for example, role 2 reads the
    // entry at 2.
    int role = al.getJobpoolRight(idjp);
	  
  	// The TreeSet sorts the kept fields and keeps only one of any fields the comparator rates
  	// equal.
  	TreeSet usedDynamicField = new TreeSet(new UsedDynamicFieldComparator());
  	
  	List usedDynamicFieldBeans = TaskpoolLowLevelDomain.getInstance().getDynamicFields().loadUsedDynamicField(new Integer(idjp));
    
    // ponecham jen pole viditelna pro roli uzivatele
    for (Iterator usedDynamicFieldIterator = usedDynamicFieldBeans.iterator(); usedDynamicFieldIterator.hasNext(); ) {
      UsedDynamicFieldBean udfb = (UsedDynamicFieldBean)usedDynamicFieldIterator.next();
      // A field is kept only when its entry for role is true; a null entry throws
      // NullPointerException at booleanValue.
      Boolean isVisible = (Boolean)udfb.getVisible().get(role);

      if (isVisible.booleanValue()) {
        usedDynamicField.add(udfb);
      }
    }	
    
    // z "usedDynamicField" udelat DynamicFieldBeany pro "fields"
    // a hodnoty pro "fieldsValues"
    List dfbeans = new ArrayList(usedDynamicField.size());
    List dfvalues = new ArrayList();
    for (Iterator dfIt = usedDynamicField.iterator(); dfIt.hasNext();) {
    	UsedDynamicFieldBean udfb = (UsedDynamicFieldBean)dfIt.next();
        HelpdeskDynamicField hdf = builder.getHelpdeskDynamicField(udfb.getIdDynamicField());
        // Labels and options are loaded before getAsBean is called, and the component is closed
        // once the bean has been taken and its labels set.
        hdf.loadLabels();
        hdf.loadOptions();
        DynamicFieldBean dfb = hdf.getAsBean();
        // The field must have a label for the user's language; a missing one throws
        // NullPointerException here.
        dfb.setShowLabel(dfb.getLabel(logged.getLangid()).getValue());
        if (dfb.getOptions().size() > 0) {
          Collection options = dfb.getOptions();
          // The option labels are set while the options collection's lock is held, so other code
          // synchronized on the same collection cannot interleave with this pass.
          synchronized(options) {
	        for (Iterator optionIt = options.iterator(); optionIt.hasNext(); ) {
    	    	OptionDynamicFieldBean odfb = (OptionDynamicFieldBean)optionIt.next();
    	    	odfb.setShowLabel(odfb.getLabel(logged.getLangid()).getValue());
	        }
          }
        }
        dfbeans.add(dfb);   
        hdf.close();
    }	
	
    // values maps Integer field ids to strings; dfvalues gets one entry per bean in the same
    // order, so a field with id 5 and no stored value contributes its default value.
    Map values = job.getDynamicFieldValues();
    for (Iterator dfIt = dfbeans.iterator(); dfIt.hasNext(); ) {
      DynamicFieldBean dfb = (DynamicFieldBean)dfIt.next();
      if (values.containsKey(new Integer(dfb.getId()))) {
        String value = (String)values.get(new Integer(dfb.getId()));
        dfvalues.add(value);
      } else {
        dfvalues.add(dfb.getDefaultValue());
      }
    }
	
    pageContext.setAttribute("fields",dfbeans);
    pageContext.setAttribute("fieldsValues",dfvalues);
	
    return EVAL_PAGE;
  }

}
