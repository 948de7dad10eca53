package de.belvotia.script.taskpool;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.FilterIndexScheduled;

import de.belvotia.script.ExpressionInteger;
import de.belvotia.script.Function;
import de.belvotia.script.ObjectImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Metody vracejici ulohy, ktere byly zmeneny od posledniho volani uvedene funkce. Pokud funkce vraci prazdnou
 * mnozinu, znamena to, ze vsechny ulohy, jsou platne. Pokud vraci neco, pak nebyly zindexovany prave ty 
 * v mnozine.
 */
public class FunctionGetRecentlyChangedTasks extends Function {

	  /**
	   * sestrojitel komponent
	   */
	  protected ComponentBuilder builder;
	  
	public FunctionGetRecentlyChangedTasks(String name) {
		super(name);
	}
	

	
	@Override
	public void execute() {	
		    // Created on the first execute and kept for this instance.
		    if(builder == null) {
		    	builder = HelpdeskFactory.newInstance().getComponentBuilder();
		    }
	
		    Map conds = new HashMap();
		    conds.put(new Integer(244), new Integer(0));
		    Iterator iter = builder.getFilterIndexScheduledCollection(conds).iterator();
		    ObjectImpl tasks = new ObjectImpl("tasks");
		    int n=0;
		    while(iter.hasNext()) {
		      Integer cid = (Integer) iter.next();
		      FilterIndexScheduled filterIndex = builder.getFilterIndexScheduled(cid.intValue());
		      
		      // Each result value is the task id read from metatag 243 of one scheduled entry.
		      tasks.setProperty(String.valueOf(n++), new ExpressionInteger(filterIndex.getMetatagAsInt(243)));
		      
		      // Every reported entry is stored as indexed, so calling this function changes state
		      // as well as reading it.
		      filterIndex.setIndexed(true);
		      filterIndex.store();
		      filterIndex.close();
		    } // while 
			
		setResult(tasks);
	} // execute
} // class
