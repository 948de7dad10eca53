/*
 * Records in the filter index whether a task matches a filter. It updates the entry for the
 * task/filter pair when one exists and creates a new entry otherwise. The boolean result is true
 * when an existing entry was found, and false when a new entry was created or when updating raised
 * an exception.
 */
package de.belvotia.script.taskpool;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.FilterIndex;

import de.belvotia.script.ExpressionBoolean;
import de.belvotia.script.Function;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FunctionIndexTaskForFilter extends Function 
{
	protected  ComponentBuilder builder = null;
	
	public FunctionIndexTaskForFilter(String name)
	{
		super(name);
		addParamName("task");
		addParamName("filter");
		addParamName("matches");
	}
	
	public void execute()
	{
		String taskId = getVariable("task").toString();
		String filterId = getVariable("filter").toString();
		boolean matches = ((ExpressionBoolean) getVariable("matches")).getBool();
		if (builder == null) {
			builder = HelpdeskFactory.newInstance().getComponentBuilder();
		}
		Map conds = new HashMap();
		// Both ids are passed in the string form of the script values, so the lookup targets one
		// task/filter pair.
		conds.put(new Integer(237),taskId);
		conds.put(new Integer(236),filterId);
		boolean result = true;
		Iterator iter = builder.getFilterIndexCollection(conds).iterator(); 

		// Only the first matching entry is updated.
		if (iter.hasNext())
		{
			Integer cid  = (Integer) iter.next();
			
			try {
				FilterIndex config = builder.getFilterIndex(cid.intValue());
				if (config != null) {
					config.setMatches(matches);
					config.store();
					config.close();
					setResult(new ExpressionBoolean(true));	
					return;
				}
			} catch (Exception e) {
				// Any exception while loading or storing is swallowed here and reported as false,
				// the same value a new entry gives.
				result = false;
			}
		}else{
			FilterIndex config = builder.getFilterIndex();
			// This branch is outside the try, so a task or filter value that is not a numeric
			// string makes parseInt throw to the caller.
			config.setTaskId(Integer.parseInt(taskId));
			config.setFilterId(Integer.parseInt(filterId));
			config.setMatches(matches);
			config.store();
			result = false;
			config.close();
		}		
		setResult(new ExpressionBoolean(result));
	}	
}
