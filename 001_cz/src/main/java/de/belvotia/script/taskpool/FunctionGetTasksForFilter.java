/*
 * Builds a script result listing the tasks recorded for one filter, each as a "task" object
 * holding job data, helpdesk inquiry data and the dynamic field values the current user's role may
 * see. Filter index entries for the given filter yield a set of task ids, and those ids select the
 * matching helpdesk inquiries. Each id is then resolved to a job, and the job's pool decides which
 * dynamic fields are visible. Ids with no job, and jobs whose customer differs from the script
 * environment's customer, are left out. The kept task objects are numbered "0", "1", ... in the
 * iteration order of a HashSet, so their order is not defined.
 */
package de.belvotia.script.taskpool;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.OptionDynamicFieldBean;
import cz.zenvovan.helpdesk.beans.UsedDynamicFieldBean;
import cz.zenvovan.helpdesk.beans.comparators.UsedDynamicFieldComparator;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.FilterIndex;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicField;
import cz.zenvovan.helpdesk.middle.HelpdeskInquiry;
import cz.zenvovan.helpdesk.middle.HelpdeskUsedDynamicField;
import cz.zenvovan.jobpool.beans.FunctionFilterBean;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.logic.AccessLists;
import cz.zenvovan.jobpool.logic.Jobs;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import de.belvotia.script.ExpressionInteger;
import de.belvotia.script.ExpressionString;
import de.belvotia.script.Function;
import de.belvotia.script.ObjectImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

public class FunctionGetTasksForFilter extends Function 
{
	/**
	 * Static, so every instance of this function shares it; it is created on the first execute and
	 * reused after that.
	 */
	protected  static ComponentBuilder builder = null;
	
	public FunctionGetTasksForFilter(String name)
	{
		super(name);
		// The script caller supplies the filter id under this name, and execute reads it as an
		// int.
		addParamName("filterId");
	}
	
	public void execute()
	{
		// Collects the finished task objects; they are renumbered into the result only at the end.
		List list = new ArrayList();
		if (builder == null)
			builder = HelpdeskFactory.newInstance().getComponentBuilder();
		
		ResourceBundle res = ScriptEnvironment.getResource();
		int filterId = getVariableAsInt("filterId");
		
		Map filterConds = new HashMap();
		// Selects the filter index entries whose key 236 holds the filter id as a string.
		filterConds.put(new Integer(236),String.valueOf(filterId));
		Iterator iter = builder.getFilterIndexCollection(filterConds).iterator();
		// Ids are stored as strings so the same set can serve as the key 53 condition below; an id
		// that appears in several index entries is kept once.
		Set taskIdSet = new HashSet(); 
		while (iter.hasNext())
		{
			
				// Each index entry is opened, read for its task id under key 237, and closed
				// again.
				int filterIndexId = ((Integer)iter.next()).intValue();
				FilterIndex fi = builder.getFilterIndex(filterIndexId);
				int taskId = fi.getMetatagAsInt(237);
				
				//searched task id
				
				taskIdSet.add(String.valueOf(taskId));
				fi.close();
			
		}
		//load tasks 
		
		Map inquiryMap = new HashMap(taskIdSet.size());
		//prepare HashMap of HelpdeskInquiry objects whose id's are in taskIdSet 
		Map conds = new HashMap();
		// The whole id set is passed as one condition, so a single query returns every matching
		// inquiry.
		conds.put(new Integer(53), taskIdSet);
		iter = builder.getHelpdeskInquiryCollection(conds).iterator();
		while (iter.hasNext()) {
			Integer cid  = (Integer) iter.next();
			if (cid == null) {
				continue;
			}
			HelpdeskInquiry task = builder.getHelpdeskInquiry(cid.intValue());
			// Keyed by the inquiry's own key 53 value as an Integer, so the later lookup by job id
			// only finds it when that value equals the job id.
			inquiryMap.put(new Integer(task.getMetatagAsInt(53)), task);
		}
		
		//load task values
		//tasks
		iter = taskIdSet.iterator();
		Map TasksMap = new HashMap();
		Jobs jobs  = TaskpoolLowLevelDomain.getInstance().getJobs();
		while(iter.hasNext())
		{
			// task ids are stored as strings
			int currentTaskId = Integer.parseInt((String) iter.next());
			FunctionFilterBean allId = jobs.getJobAllId(Integer.valueOf(currentTaskId));
			//check if customer is equal ALWAYS
			if(ScriptEnvironment.getCustomerId()==allId.getCustomerId())
			{
			AccessLists al = TaskpoolLowLevelDomain.getInstance().getAccessLists();
			Map user = ScriptEnvironment.getUser();
			// Requires the user map to hold Integer values under langId and id; the casts unbox
			// them directly.
			int langId = (Integer)user.get("langId");
			
			
        	int poolId = allId.getJobpoolId();
        	// The user's role in the job's pool selects which visibility entry of each used field
        	// applies.
        	int role = al.getRoleForUser((Integer) user.get("id"), poolId);
			
			
        	conds.clear();
			
        	conds.put(new Integer(227),String.valueOf(poolId));
        	Collection usedDynamicFieldCollection = builder.getHelpdeskUsedDynamicFieldCollection(conds);
        	// The comparator fixes the field order, and that order drives both label loading and
        	// the numbering of values below.
        	TreeSet usedDynamicField = new TreeSet(new UsedDynamicFieldComparator());
        	for (Iterator iterator = usedDynamicFieldCollection.iterator(); iterator.hasNext();) {
        		int idUsedField = ((Integer) iterator.next()).intValue();
        		HelpdeskUsedDynamicField hudf = builder.getHelpdeskUsedDynamicField(idUsedField);
        		if (hudf.isInitialized()) {
        			hudf.loadVisibles();
        			UsedDynamicFieldBean udfb = hudf.getAsBean();
        			// Visibility is looked up by role id, and only fields marked visible for this
        			// role are kept.
        			Boolean isVisible =  (Boolean) udfb.getVisible().get(new Integer(role));
        			if (isVisible.booleanValue()) {
        				usedDynamicField.add(udfb);
        			}
        			hudf.close();
        		}
        	}
        	
        	//dynamic labels
        	conds.clear();
        	// Labels are limited to the user's language, and the same id collection feeds both
        	// label and option loading.
        	conds.put(new Integer(240),String.valueOf(langId));
        	Collection idLabelForLang = builder.getHelpdeskDynamicLabelCollection(conds);
        	//dynamic field beans by id
        	Map dynamicFieldBeans = new HashMap();
            

            for (Iterator usedDynamicFieldIterator = usedDynamicField.iterator(); usedDynamicFieldIterator.hasNext();) {
            	UsedDynamicFieldBean udfb = (UsedDynamicFieldBean)usedDynamicFieldIterator.next();
            	HelpdeskDynamicField hdf = builder.getHelpdeskDynamicField((udfb.getIdDynamicField()));
            	if (hdf.isInitialized()) {
            		hdf.loadLabels(idLabelForLang);
            		hdf.loadOptions(idLabelForLang);
            		
            		DynamicFieldBean dfb = hdf.getAsBean();
            		// The label in langId becomes the display name that later fills each field's
            		// name property.
            		dfb.setShowLabel(dfb.getLabel(langId).getValue());
            		
            	
            		// Indexed by dynamic field id so the value loop can match each used field to
            		// its bean; a field that is not initialized gets no entry and is skipped
            		// there.
            		dynamicFieldBeans.put(new Integer(dfb.getId()),dfb);
            	}
            	hdf.close();
            }
            
            // An id without a job produces no task object at all.
            Job job = jobs.getJob(currentTaskId);
            if(job!=null)
            {
            
            int id = job.getId();
            int idx = job.getIdx(); 
            String name = job.getName();              
            String desc = job.getDescription(); 
            int stateId = job.getStateId();
            ObjectImpl obj = new ObjectImpl("task");
	        obj.setProperty("id",new ExpressionInteger(id));
	        obj.setProperty("idx",new ExpressionInteger(idx));
	        obj.setProperty("sequenceId",new ExpressionInteger(job.getJobSeqId()));
	        obj.setProperty("name",new ExpressionString(name,false));
	        obj.setProperty("desc", new ExpressionString(desc,false)); 
	        obj.setProperty("poolId", new ExpressionInteger(job.getJobpoolId()));
	        obj.setProperty("stateId",new ExpressionInteger(stateId)); 
	        
	        obj.setProperty("deadline", new ExpressionString(job.getDeadline(),false));
	        // Creator and taker fall back to 0 when the job has none.
	        obj.setProperty("createdBy",new ExpressionInteger( (job.getCreatedBy()!=null) ? job.getCreatedBy().getId():0));
	        obj.setProperty("createdDate", new ExpressionString(job.getCreatedDate(),false));
	        obj.setProperty("takenBy",new ExpressionInteger( (job.getTakenBy()!=null) ? job.getTakenBy().getId():0));
	        obj.setProperty("takenDate", new ExpressionString(job.getTakenDate(),false));            
	                  
	        obj.setProperty("invoice", new ExpressionString( job.getInvoice(),false));
	        obj.setProperty("price",new ExpressionString( job.getPrice(),false));
	        obj.setProperty("dph",new ExpressionString( job.getDph(),false));
	        
	        // Inquiry data is added only when an inquiry was loaded for this id; otherwise the
	        // task object carries job properties alone.
	        if (inquiryMap.containsKey(new Integer(id))) {
				HelpdeskInquiry task = (HelpdeskInquiry) inquiryMap.get(new Integer(id));
				if (task.isInitialized()) {
					
					// Values must be loaded before getValuesDynFieldMap is read below.
					task.loadValuesDynField();
												
					obj.setProperty("hdName", new ExpressionString(task.getMetatag(7),false));
				 	obj.setProperty("hdPhone",new ExpressionString(task.getMetatag(11),false));
				 	obj.setProperty("hdEmail",new ExpressionString(task.getMetatag(8),false));
				 	obj.setProperty("componentId", new ExpressionInteger(task.getComponentId()));
				 	obj.setProperty("priority",new ExpressionString(task.getMetatag(100),false));
				 	
					ObjectImpl dynamicFieldsInField = new ObjectImpl("dynamicFieldsInField");
					ObjectImpl dynamicFields = new ObjectImpl("dynamicFields");
					// counter advances only for fields that have a value, so the keys of
					// dynamicFieldsInField stay contiguous from "0".
					int counter =0;
					Map values = task.getValuesDynFieldMap();
					// The loop holds the values map's monitor, so other code that synchronizes on
					// the same map cannot change it while it is read.
					synchronized(values)
					{
					for (Iterator usedDynamicFieldIterator = usedDynamicField.iterator(); usedDynamicFieldIterator.hasNext();){
						String showValue = null;
						UsedDynamicFieldBean udfb = (UsedDynamicFieldBean)usedDynamicFieldIterator.next();
						DynamicFieldBean dfb = (DynamicFieldBean)dynamicFieldBeans.get(new Integer( udfb.getIdDynamicField()));
						if (dfb == null)
							continue;
						// A field with no stored value produces no entry in either result object.
						if (values.containsKey(new Integer(dfb.getId()))) {
							String value = (String)values.get(new Integer(dfb.getId()));
	    					// field types shown with their raw value
	    					if ( dfb.getType() == 5 || dfb.getType() == 4 || dfb.getType() == 10 ||
	    					 dfb.getType() ==  12 || dfb.getType() == 9 || dfb.getType() == 11) {
	    							    						
	    						showValue = (value); 	
	    										

	    					}
	    					
	    					// Checkbox type: exactly "on" maps to the localized on text, and any
	    					// other value maps to the off text.
	    					if (dfb.getType() == 3) {
	    						if (value.equals("on")) {
	    										
	    							showValue = ( res.getString("dynamicField.checkbox.on"));
	    						} else {
	    							showValue = (res.getString("dynamicField.checkbox.off"));
	    						}
	    					}
	    					  
	    					if( dfb.getType() == 1 || dfb.getType() == 2) {
	    					// dereference value on label
	    						if ((value.equals("neni")) || (value.equals("")) ) {
	    							showValue = "";
	    						} else {
			    					// Every option is scanned, and the last one whose ident equals
			    					// the value supplies the label in the user's language. If
			    					// nothing matches, showValue stays null; for example, value
			    					// "3" against idents "1" and "2" gives null.
			    					for (Iterator optionIterator = dfb.getOptions().iterator(); optionIterator.hasNext();){
			    						OptionDynamicFieldBean  option = (OptionDynamicFieldBean)optionIterator.next();
			    					
			    						if (value.equals(option.getOptionIdent())){			    				
			    							showValue =(option.getLabel( langId).getValue());
		    							}
			    					}
	    						}
		
	    					}		    					
	   	
	    					// Types not handled above keep showValue null but still get an entry.
	    					ObjectImpl field = new ObjectImpl("dynamicField");
	    					field.setProperty("name", new ExpressionString(dfb.getShowLabel(),false));
	    					field.setProperty("value", new ExpressionString(showValue,false));
	    					
	    					// dynamicFieldsInField is an ordered list of name/value pairs, while
	    					// dynamicFields is a lookup by the field's internal name, where fields
	    					// sharing a name overwrite each other.
	    					dynamicFieldsInField.setProperty(String.valueOf(counter), field);
	    					
	    					dynamicFields.setProperty(dfb.getName(), new ExpressionString(showValue,false));
	    					counter++;
						}		    					
					}
						
					}
					
						
					obj.setProperty("dynamicFieldsInField",dynamicFieldsInField);
					obj.setProperty("dynamicFields", dynamicFields);
					
					
				}
			// Closed whether or not it was initialized, once its data has been copied.
			task.close();
			}
      	  list.add(obj);
      	  
			}
			
		}
		}
		// Renumbers the collected tasks as properties "0" to n-1 in list order.
		ObjectImpl tasks = new ObjectImpl("tasks");
		Iterator listIter = list.iterator();
		int nn = 0;
		while(listIter.hasNext())
		{
				tasks.setProperty(String.valueOf(nn++), (ObjectImpl) listIter.next());
		}
		setResult(tasks);
	}	
}
