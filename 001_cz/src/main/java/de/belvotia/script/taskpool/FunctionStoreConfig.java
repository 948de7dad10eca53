/*
 * Saves a configuration value under a key. It updates the first stored config whose key 218 equals
 * the key, or creates a new config otherwise, with the value kept under key 219. The result is
 * false after an update and true after a creation.
 */
package de.belvotia.script.taskpool;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskConfig;

import de.belvotia.script.ExpressionBoolean;
import de.belvotia.script.Function;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FunctionStoreConfig extends Function 
{
	protected  ComponentBuilder builder = null;
	
	public FunctionStoreConfig(String name)
	{
		super(name);
		addParamName("key");
		addParamName("value");
	}
	
	public void execute()
	{
		String key = getVariable("key").toString();
		String value = getVariable("value").toString();
		if (builder == null) {
			builder = HelpdeskFactory.newInstance().getComponentBuilder();
		}
		Map conds = new HashMap();
		conds.put(new Integer(218),key);
		Iterator iter = builder.getHelpdeskConfigCollection(conds).iterator(); 

		if (iter.hasNext())
		{
			Integer cid  = (Integer) iter.next();
			// A null id, or a config that cannot be loaded, falls through to creating a new
			// config.
			if (cid != null) {
				HelpdeskConfig config = builder.getHelpdeskConfig(cid.intValue());
				if (config != null) {
					config.setMetatag(219,value);
					config.store();
					config.close();
					setResult(new ExpressionBoolean(false));
					return;
				}
			}
		}
		
		HelpdeskConfig config = builder.getHelpdeskConfig();
		config.setMetatag(218,key);
		config.setMetatag(219,value);
		config.store();
		config.close();
		
		setResult(new ExpressionBoolean(true));			
	}	
}
