/*
 * Collects every dynamic field belonging to the session's customer for a list page. doEndTag reads
 * customer and user from the session, both of which must be present. It queries field ids, their
 * uses in jobpools and label ids in the user's language. It then turns each field into a bean
 * carrying its pool names and display labels, sorted by DynamicFieldComparator and exposed in page
 * scope as dynamicFields.
 */
package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.OptionDynamicFieldBean;
import cz.zenvovan.helpdesk.beans.UsedDynamicFieldBean;
import cz.zenvovan.helpdesk.beans.comparators.DynamicFieldComparator;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicField;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import org.ixnorix.CEStringComparator;

/**
 * Gets list of active dynamic fields used by the customer for showing list of dynamic fields
 * @jsp.tag name="initDynamicFieldsList"
 * body-content="empty"
 */
public class InitDynamicFieldsListTag extends TagSupport{	
	
	/**
	 * Builder obtained once per tag instance at construction.
	 */
	ComponentBuilder builder = HelpdeskFactory.newInstance().getComponentBuilder();
	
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
		Customer customer = (Customer)session.getAttribute("customer");
		User logged = (User)session.getAttribute("user");
		
		Jobpools jps = TaskpoolLowLevelDomain.getInstance().getJobpools();
	
		Map conds = new HashMap();
		// condition 234: customer id
		conds.put(234, String.valueOf(customer.getId()));
		// Ids of the customer's fields; each entry is cast to Integer in the loop below.
		Collection listFields = builder.getHelpdeskDynamicFieldCollection(conds);
		Set idFields = new HashSet(listFields);
		
		conds.clear();
		conds.put(226, idFields);
		// All uses of dynamic fields across the customer's jobpools; this list is scanned once for
		// each field.
		List listUsedFields = TaskpoolLowLevelDomain.getInstance().getDynamicFields().loadUsedDynamicFieldCustomer(customer.getId());
		
		conds.clear();
		// condition 240: label language id
		conds.put(240, String.valueOf(logged.getLangid()));
		// Label ids restricted to the user's language, passed to loadLabels so that only those
		// labels are loaded.
		Collection idLabelForLang = builder.getHelpdeskDynamicLabelCollection(conds);
		
		// The TreeSet keeps beans in comparator order and drops any bean that compares as equal to
		// one already present.
		TreeSet dynamicFields = new TreeSet(new DynamicFieldComparator());
		
		Iterator i = listFields.iterator();		
		while(i.hasNext()){
			Integer id = (Integer)i.next();
			HelpdeskDynamicField hdf = builder.getHelpdeskDynamicField(id.intValue());
			hdf.loadLabels(idLabelForLang);
			TreeSet poolNames = new TreeSet(new CEStringComparator());
			Iterator usedIterator = listUsedFields.iterator();			
			while (usedIterator.hasNext()){
				UsedDynamicFieldBean udfb = (UsedDynamicFieldBean)usedIterator.next();
				// A use belongs to this field when its dynamic field id equals the component id.
				// The pool name set, ordered by CEStringComparator, keeps each name once even if a
				// pool uses the field twice.
				if (hdf.getComponentId()==udfb.getIdDynamicField()){
					Jobpool j = jps.getSmallJobpool(udfb.getIdJobpool(), false);
					poolNames.add(j.getName());
				}				
			}
			
			DynamicFieldBean db = hdf.getAsBean();
			db.setPools(poolNames);
			// Display labels for the field and for every option use the user's language.
			db.setShowLabel(db.getLabel(logged.getLangid()).getValue());
			
			for (Object optionObject : db.getOptions()) {
				OptionDynamicFieldBean odfb = (OptionDynamicFieldBean) optionObject;
				odfb.setShowLabel(odfb.getLabel(logged.getLangid()).getValue());
			}
			dynamicFields.add(db);
			
			// Closed only after its bean has been taken.
			hdf.close();
		}

		pageContext.setAttribute("dynamicFields", dynamicFields);
		return EVAL_PAGE;
	}
	
}
