/*
 * Sets the match flag of the filter index entry for a task/filter pair, as
 * FunctionIndexTaskForFilter does, but creates a new entry only when the task matches. The result
 * is true when an entry existed or nothing needed storing, and false when a new matching entry was
 * created.
 */
package de.belvotia.script.taskpool;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.FilterIndex;
import cz.zenvovan.util.FoxyLog;

import de.belvotia.script.ExpressionBoolean;
import de.belvotia.script.Function;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FunctionReindexTaskForFilter extends Function 
{
	protected  ComponentBuilder builder = null;
	
	public FunctionReindexTaskForFilter(String name)
	{
		super(name);
		addParamName("task");
		addParamName("filter");
		addParamName("matches");
	}
	
	public void execute()
	{
		// Local logger whose write prints each message to standard output; the two convey calls
		// bracket the index lookup.
		FoxyLog fox = new FoxyLog(true)
	      {
	          public void write(String msg){System.out.println(msg);}
	      };	      
		
		
		String taskId = getVariable("task").toString();
		String filterId = getVariable("filter").toString();
		boolean matches = ((ExpressionBoolean) getVariable("matches")).getBool();
		if (builder == null) {
			builder = HelpdeskFactory.newInstance().getComponentBuilder();
		}
		Map conds = new HashMap();
		conds.put(new Integer(237),taskId);
		conds.put(new Integer(236),filterId);
		boolean result = true;
		fox.convey("Reindex: 1");
		Iterator iter = builder.getFilterIndexCollection(conds).iterator();
		fox.convey("Reindex: 2");

		if (iter.hasNext())
		{
			Integer cid  = (Integer) iter.next();
			
			
				// Unlike FunctionIndexTaskForFilter, no exception is caught here, so a failure
				// while loading or storing propagates to the script caller.
				FilterIndex config = builder.getFilterIndex(cid.intValue());
				if (config != null) {
					config.setMatches(matches);
					config.store();
					config.close();
					setResult(new ExpressionBoolean(true));	
					return;
				}
		}else{
			// A non-matching task with no entry needs no record, so nothing is stored and the
			// result stays true.
			if(matches)
			{
				FilterIndex config = builder.getFilterIndex();
				config.setTaskId(Integer.parseInt(taskId));
				config.setFilterId(Integer.parseInt(filterId));
				config.setMatches(matches);
				config.store();
				result = false;
				config.close();
			}
		}		
		setResult(new ExpressionBoolean(result));
	}	
}
