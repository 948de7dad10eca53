package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.OptionDynamicFieldBean;
import cz.zenvovan.helpdesk.beans.UsedDynamicFieldBean;
import cz.zenvovan.helpdesk.beans.comparators.UsedDynamicFieldComparator;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicField;
import cz.zenvovan.helpdesk.middle.HelpdeskMapping;
import cz.zenvovan.helpdesk.middle.HelpdeskPool;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

/**
* Inits complex data structures for view helpdesk Inquiry and helpdesk pool.<br/>
* <br/>
* For inquiry inits inquiry and jobpool data. For helpdesk pool inits helpdesk pool data, mapping data and dynamic field labels. 
* @jsp.tag name="initDependentComponent"
*/
public class InitDependentComponentTag extends TagSupport {

   /** 
    * Job Pool ID.
    * @jsp.attribute required="true"
    *                rtexprvalue="true" */
   protected int jpid;
   
   /** 
    * Component reference.
    * @jsp.attribute required="true"
    *                rtexprvalue="true" */
   protected String ref;
   
   
   /** 
    * Type of component (helpdeskInquiry or helpdeskPool).
    * @jsp.attribute required="true"
    *                rtexprvalue="true" */
   protected String type;
   
   /** Cached instance of the component builder. */
   private ComponentBuilder builder;
   
   /** Creates the tag and obtains the component builder.  */
   public InitDependentComponentTag() {
       builder =  HelpdeskFactory.newInstance().getComponentBuilder();
   }
   
   /** logger */
   private Logger log = Logger.getLogger(InitDependentComponentTag.class);
   
   
   /**
    * Setter for <code>jpid</code> property.
    * See the member's documentation (attribute or variable)
    * for more details
    * @param id the id to set
    */
   public void setJpid(String id) {
       // A missing jpid becomes -1. A non-numeric jpid throws NumberFormatException.
       if (id==null) {
           this.jpid = -1;
       } else {
           this.jpid = Integer.parseInt(id);
       }
   }
   
   /**
    * Setter for <code>ref</code> property.
    * See the member's documentation (attribute or variable)
    * for more details
    * @param ref the ref to set
    */
   public void setRef(String ref) {
       this.ref = ref;
   }
   
   /**
    * Setter for <code>type</code> property.
    * See the member's documentation (attribute or variable)
    * for more details
    * @param type the type to set
    */
   public void setType(String type) {
       this.type = type;
   }

   /* (non-Javadoc)
    * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
    */
   @SuppressWarnings("unchecked")
   public int doStartTag() throws JspException {
       
       // The value -1 means no mapping matched jpid. It stays -1 for helpdeskInquiry.
       int componentId = -1;
       
       if (type.equals("helpdeskInquiry")) {
           // For helpdeskInquiry, jpid is used as a job id, and the Job itself is stored under
           // "HDComponent:" + ref.
           Job job = TaskpoolLowLevelDomain.getInstance().getJobs().getJob(jpid);
           int poolId = job.getJobpoolId(); //in this scheme the pool id is the jobpool id
           pageContext.getSession().setAttribute("HDComponent:" + ref, job);
           
           
           HelpdeskPool pool;
           // A pool id of -1 stores null under the "_pool" key. HttpSession treats a null value as
           // removing the attribute.
           if (poolId != -1) {
               pool = builder.getHelpdeskPool(poolId);
               pageContext.getSession().setAttribute("HDComponent:" + ref + "_pool", pool);
           } else {
               pageContext.getSession().setAttribute("HDComponent:" + ref + "_pool", null);
           }
       }  
       if (type.equals("helpdeskPool")) {
           //init helpdesk pool mapping
           HelpdeskMapping mapping = null;
           HelpdeskPool pool;

           // The logged user must be in the session, because its language id selects labels later.
           User logged = (User) pageContext.getSession().getAttribute("user");
           Map conds = new HashMap();
           // metatag 48: mapped pool id, metatag 49: mapped component id
           conds.put(48, jpid);
           Collection idMappings = builder.getHelpdeskMappingCollection(conds);
           Iterator it = idMappings.iterator();

           while(it.hasNext()){
               int idMapping = ((Integer)it.next()).intValue();
               mapping = builder.getHelpdeskMapping(idMapping);
               int poolId = mapping.getMetatagAsInt(48);

               // The first match wins. Every mapping read is closed, so after the loop mapping
               // holds the last one read, already closed, which is the matching one if found.
               if (poolId == jpid) {
                   componentId = mapping.getMetatagAsInt(49);
                   mapping.close();
                   break;
               }
               mapping.close();
           }

           // With no match this asks for pool -1. A null result is only logged, and no
           // "HDComponent:" + ref entry is written.
           pool = builder.getHelpdeskPool(componentId);                    
           if (pool != null) {
               pageContext.getSession().setAttribute("HDComponent:" + ref, pool);
           } else {
               log.error("Mapping is null!");
               
           }
           
           // If no mapping matched, a new mapping is created with metatag 48 set to jpid and
           // flagged new. It replaces the closed one that is stored next.
           if (componentId==-1){
               mapping = builder.getHelpdeskMapping();
               mapping.setMetatagAsInt(48, jpid);
               mapping.setNew(true);
               log.debug("New mapping created");
           }

           // The mapping is stored under "HDMapping:" + ref, separate from the pool key.
           pageContext.getSession().setAttribute("HDMapping:" + ref, mapping);
           
           
           conds.clear();

           // The TreeSet orders fields by UsedDynamicFieldComparator. It drops any entries the
           // comparator considers equal.
           TreeSet usedDynamicField = new TreeSet(new UsedDynamicFieldComparator());
           List listUsedDynamicField = TaskpoolLowLevelDomain.getInstance().getDynamicFields().loadUsedDynamicField(Integer.valueOf(jpid));
           Iterator usedIterator = listUsedDynamicField.iterator();
           while (usedIterator.hasNext()) {
               UsedDynamicFieldBean udfb = (UsedDynamicFieldBean)usedIterator.next();
               // key 2: visibility in the helpdesk pool
               Boolean isVisible = (Boolean)udfb.getVisible().get(2);
               if (isVisible.booleanValue()){
                   usedDynamicField.add(udfb);
               }
           }
           List dfbeans = new ArrayList(usedDynamicField.size());

           synchronized(usedDynamicField){
               usedIterator = usedDynamicField.iterator();
               while(usedIterator.hasNext()){
                   UsedDynamicFieldBean udfb = (UsedDynamicFieldBean)usedIterator.next();
                   HelpdeskDynamicField hdf = builder.getHelpdeskDynamicField(udfb.getIdDynamicField());
                   hdf.loadLabels();
                   DynamicFieldBean dfb = hdf.getAsBean();
                   // Each field must have a label in the user's language, otherwise getValue()
                   // throws NullPointerException.
                   dfb.setShowLabel(dfb.getLabel(logged.getLangid()).getValue());
                   if (dfb.getOptions().size() > 0){
                       Collection options = dfb.getOptions();
                       synchronized(options){
                           Iterator optionIterator = options.iterator();
                           while(optionIterator.hasNext()){
                           	OptionDynamicFieldBean odfb = (OptionDynamicFieldBean)optionIterator.next();
                               if (odfb.isActive()){
                                   odfb.setShowLabel(odfb.getLabel(logged.getLangid()).getValue());
                               } else {
                                   // Inactive options are removed from the bean's own option
                                   // collection, so only active options reach the page.
                                   optionIterator.remove();
                               }
                           }
                       }
                   }
                   dfbeans.add(dfb);
                   // The wrapper is closed only after its bean has been extracted.
                   hdf.close();
               }
           }
           // The fields are exposed in page scope as "fields", holding only visible fields in
           // comparator order.
           pageContext.setAttribute("fields", dfbeans);
           return SKIP_BODY;
       } 
       return SKIP_BODY;
   }
   
   
}
