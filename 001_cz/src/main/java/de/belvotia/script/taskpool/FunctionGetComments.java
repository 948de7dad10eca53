package de.belvotia.script.taskpool;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.OptionDynamicFieldBean;
import cz.zenvovan.helpdesk.beans.UsedDynamicFieldBean;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskComment;
import cz.zenvovan.helpdesk.middle.HelpdeskCommentMapping;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicField;
import cz.zenvovan.helpdesk.middle.HelpdeskUsedDynamicField;
import cz.zenvovan.jobpool.beans.HistoryState;
import cz.zenvovan.jobpool.logic.AccessLists;
import cz.zenvovan.jobpool.logic.HistoryStates;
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
import java.util.TreeMap;

/**
 * Load comment.
 */
public class FunctionGetComments extends Function {

	/**
	 * Shared by every instance of this class. It is created on the first execute and reused
	 * afterwards.
	 */
	protected static ComponentBuilder builder;
	
	
	public FunctionGetComments(String name) {
		super(name);
		addParamName("poolId"); // taskpool id 
		addParamName("taskId"); // taskId
	}
	
	
	/**
	 * Metoda vykonana pri spusteni funkce.
	 */
	@Override
	public void execute() { 
		// Builds one "comment" object per history state of the task, in the order
		// getHistoryStateOnly returns them.
		List list = new ArrayList();
		
		// sestrojitel komponent
		if(builder == null) builder = HelpdeskFactory.newInstance().getComponentBuilder(); 
		int poolId = getVariableAsInt("poolId");  // taskpool id 
		int taskId = getVariableAsInt("taskId");  // taskId
		
		// definice mnozin
		Set commentIds = new HashSet();
		// Keyed by comment id, which later matches HistoryState.getId(). Only initialized comments
		// enter, so a state without one gets no condId, priority or public properties.
		Map commentMap = new HashMap();
		
		// ziskani komentaru 
		HistoryStates historyStates = TaskpoolLowLevelDomain.getInstance().getHistoryStates(); // ziskani komentaru
		// The set drops duplicate ids before they become the lookup condition.
		commentIds.addAll(historyStates.getHistoryStateId(String.valueOf(taskId)));  // identifikace identifikatoru komentaru
	
		// nacteni metadat ke komentarum
		Map conds = new HashMap(); // pouziti  podminky pro razeni
		conds.put(new Integer(207), commentIds); //  omezeni seznamu komentaru a metadat 207
		Collection coll = builder.getHelpdeskCommentMappingCollection(conds); // commentID a componentID
		
		// iterace pres komponenty
		Iterator iter = coll.iterator(); 		
		while(iter.hasNext()){
			int id = ((Integer)iter.next()).intValue(); // cislo pozice
			HelpdeskCommentMapping mapping = builder.getHelpdeskCommentMapping(id); // ziskani mapovani komentare
			
			// The comment is loaded by the component id, but the map key is the comment id.
			int componentId = mapping.getMetatagAsInt(208); // ziskani id komponenty
			int idComm= mapping.getMetatagAsInt(207); // ziskani id komentare
			
			HelpdeskComment comm = builder.getHelpdeskComment(componentId); // ziskani komentare
			if(comm.isInitialized()){  
				commentMap.put(new Integer(idComm), comm);
			} // if
			
			// The mapping is closed whether or not its comment was initialized.
			mapping.close();
		} // while mapping

		// nacteni stavu historie
		List historyStateList  = historyStates.getHistoryStateOnly(String.valueOf(taskId));
		// Supplies the checkbox on and off texts used below.
		ResourceBundle res = ScriptEnvironment.getResource();
		
		//  ZJISTENI ROLE 		
		AccessLists accessLists = TaskpoolLowLevelDomain.getInstance().getAccessLists(); // pristupova prava
		
		// ziskani atributu uzivatele
		Map user = ScriptEnvironment.getUser();
		int langId = ((Integer)user.get("langId")).intValue();
		// Field visibility below depends on the current user's role in this pool.
		int role = accessLists.getRoleForUser( ((Integer)user.get("id")).intValue(), poolId); // nastaveni role
		
		// ZJISTENI POLI PRO ROLI 
		conds.clear();
		conds.put(new Integer(227), String.valueOf(poolId));
		
		// vyber aktivnich poli
		Collection usedDynamicFieldCollection = builder.getHelpdeskUsedDynamicFieldCollection(conds);
		// Keyed by dynamic field id, so field definitions are loaded in ascending id order. Only
		// fields visible to this role are put here.
		TreeMap usedDynamicField = new TreeMap();
		
		// iterace pres vsechny dynamicke pole		
		Iterator usedFieldIterator = usedDynamicFieldCollection.iterator();
		while(usedFieldIterator.hasNext()){
			int idUsedField = ((Integer)usedFieldIterator.next()).intValue();
			HelpdeskUsedDynamicField usedField = builder.getHelpdeskUsedDynamicField(idUsedField); 
		    
			if(usedField.isInitialized()){
				usedField.loadVisibles(); // nastaveni viditelnosti
				UsedDynamicFieldBean udfb = usedField.getAsBean();
				Boolean isVisible = (Boolean)udfb.getVisible().get(new Integer(role));
				
				// omezeni na pole, ktera je mozne zobrazit pro uzivatele dle role 
				if(isVisible.booleanValue()){ 
					usedDynamicField.put(new Integer(udfb.getIdDynamicField()), udfb);
				} // if
				
				usedField.close();
			} // if
		} // while
		
		// nastaveni jazyka
		conds.clear();
		// Labels and options are loaded only for the user's language.
		conds.put(new Integer(240), String.valueOf(langId)); // nastaveni podminky pro ziskani seznamu labelu
		Collection idLabelForLang = builder.getHelpdeskDynamicLabelCollection(conds); // vyhledani labelu ve specificiem jazyce
		
		// DYNAMICKA POLE - BEANS
		Map dynamicFieldBeans = new HashMap();

		// iterace pres vsechna pouzita pole
		Iterator usedDynamicFieldIterator = usedDynamicField.values().iterator();
		while(usedDynamicFieldIterator.hasNext()){
			UsedDynamicFieldBean udfb = (UsedDynamicFieldBean)usedDynamicFieldIterator.next();
			HelpdeskDynamicField hdf = builder.getHelpdeskDynamicField(udfb.getIdDynamicField()); // nastaveni dotazu
			
			// pridani labelu a moznosti 			
			if(hdf.isInitialized()){
				hdf.loadLabels(idLabelForLang);
				hdf.loadOptions(idLabelForLang);
				DynamicFieldBean dfb = hdf.getAsBean();
				dfb.setShowLabel(dfb.getLabel(langId).getValue());
				// Only initialized definitions are stored. A visible field whose definition does
				// not load is treated later like a hidden one.
				dynamicFieldBeans.put(new Integer(dfb.getId()), dfb);
			} // if
			
			hdf.close();
		} // while 

		Iterator iterator = historyStateList.iterator();
		while (iterator.hasNext()) { // iterace pres vsechny historyState
			HistoryState historyState = (HistoryState) iterator.next(); // ziskani jednoho state
			int id = historyState.getId(); // identifikator
			String comments = historyState.getComments(); // komentare
			int stateId = historyState.getStateId();  // status ulohy
			
			ObjectImpl obj = new ObjectImpl("comment");
			obj.setProperty("id", new ExpressionInteger(id));

			// ulozeni komentaru
			if (stateId != 55) {
				// For state 55 this text is not set here; the field label and value set further
				// down take its place.
				obj.setProperty("comments", new ExpressionString(comments, false));
			} // if
			
			obj.setProperty("poolId", new ExpressionInteger(poolId)); 
			obj.setProperty("taskId", new ExpressionInteger(taskId));
			obj.setProperty("stateId", new ExpressionInteger(stateId));
			obj.setProperty("uploadPath", new ExpressionString(historyState.getUploadPath(), false));
			obj.setProperty("uploadDesc", new ExpressionString(historyState.getUploadDesc(), false));
			obj.setProperty("created", new ExpressionString(historyState.getCreated(), false));
			// A missing creator or assignee is reported as "0".
			obj.setProperty("createdBy", new ExpressionString(String.valueOf(historyState.getCreatedBy() != null ? historyState.getCreatedBy().getId() : 0), false));
			obj.setProperty("assignedTo", new ExpressionString(String.valueOf(historyState.getAssignedTo() != null ? historyState.getAssignedTo().getId() : 0), false));
			
			HelpdeskComment comment =  (HelpdeskComment)commentMap.get(new Integer(id));
			
			if(comment != null){ // test pozice
				
				// nalezeni typ podminky
				String condId = comment.getMetatag(5017);
				int condIdInt;
				try {
					// A null or non-numeric metatag throws NumberFormatException, which gives
					// condId 0.
					condIdInt = Integer.parseInt(condId);
				} catch (NumberFormatException e) {
					condIdInt = 0;
				} // try
				obj.setProperty("condId", new ExpressionInteger(condIdInt));
				
				// cena podminky 
				if(condIdInt == 3){
					// Only condId 3 adds the currency, price and deadline metatags.
					obj.setProperty("newCurrency", new ExpressionString(comment.getMetatag(5014), false));
					obj.setProperty("newPrice", new ExpressionString(comment.getMetatag(5013), false));
					obj.setProperty("newDeadline", new ExpressionString(comment.getMetatag(5015), false));
				} // price
				
				// specific pro komentare
				if (stateId != 55) {
					obj.setProperty("priority", new ExpressionString(comment.getMetatag(111), false));
					obj.setProperty("public", new ExpressionString(comment.getMetatag(116), false));
				} // if komentare
				

				// nastaveni komentare u dynamickeho pole
				if (stateId == 55) {
					//zjisteni zda pole existuje 
					if (!usedDynamicField.containsKey(new Integer(comment.getDynamicFieldId())) || !dynamicFieldBeans.containsKey(new Integer(comment.getDynamicFieldId()))) {
						// This entry is dropped entirely when its field is not used in this pool,
						// is hidden for the role, or did not load. The comment is closed and no
						// object is added.
						comment.close();
						continue;
					}// name if
					
					String value = comment.getDynamicFieldValue(); 
					DynamicFieldBean dfb = (DynamicFieldBean)dynamicFieldBeans.get(new Integer(comment.getDynamicFieldId()));
							
					// Types not handled below leave this null, and string concatenation renders
					// that as "null".
					String showValue=null;
					
					// zobrazeni ostatnich poli bez zmeny
				    if(dfb.getType() == 5 || dfb.getType()==4
				        || dfb.getType() == 10 || dfb.getType()==12
						|| dfb.getType() == 9 || dfb.getType()==11) { 
					    // These types show the stored value unchanged.
					    showValue=value;
				    } // if                
				    
				    // zarazeni checkboxu    
				    if(dfb.getType() == 3){
				        // Any value other than "on" shows the off text.
				        if (value.equals("on")){
				        	showValue=res.getString("dynamicField.checkbox.on");
				        } else {
				        	showValue=res.getString("dynamicField.checkbox.off");
				        } // if
				    } // if      
					
				    // select box
					if (dfb.getType() == 1 || dfb.getType() == 2) { // ulozeni opset
						// "neni" shows as empty text. Any other value is matched against the
						// option idents.
						if (value.equals("neni")) {
							showValue = "";
						} else { // zobrazeni konkretni hodnoty
							Set options = dfb.getOptions(); // ziskani seznamu parametru
							
							// Holds the set's lock while iterating, so code synchronizing on the
							// same set cannot change it during the loop.
							synchronized(options){
						    	Iterator optionIterator = options.iterator();
							    while (optionIterator.hasNext()) {
								    OptionDynamicFieldBean option = (OptionDynamicFieldBean)optionIterator.next();
								    // The loop does not stop at a match: the last matching option
								    // wins, and no match leaves showValue null.
								    if (value.equals(option.getOptionIdent()))
								    	showValue=option.getLabel(langId).getValue();
							    } // while 
						    } // synch
					    } // if 
					} // if 
				    // Example: label "Priority" and value "High" give "Priority : High".
				    obj.setProperty("comments", new ExpressionString(dfb.getShowLabel()+" : "+showValue,false));
		        } // if
		        
				// Reached on every path except the skip above, which closes the comment before
				// continuing.
				comment.close();
			} // if
						
			list.add(obj);
		} // while 
		
        // Keys are "0", "1", ... in list order, so three states give properties "0" to "2".
        ObjectImpl tasks = new ObjectImpl("tasks");
        Iterator iter1 = list.iterator();
        int n=0;
        while(iter1.hasNext()){
        	tasks.setProperty(String.valueOf(n++), (ObjectImpl)iter1.next());
        } // while

        setResult(tasks);
	} // execute	
	

}
