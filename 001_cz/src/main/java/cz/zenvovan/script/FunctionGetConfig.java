/*
 * Script function that looks up a helpdesk configuration entry by its key and returns its value as
 * a string, or a null expression when nothing matches. The ComponentBuilder is kept in a static
 * field, created on the first call and then shared by every instance of this class.
 */
package cz.zenvovan.script;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskConfig;

import de.belvotia.script.ExpressionNull;
import de.belvotia.script.ExpressionString;
import de.belvotia.script.Function;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FunctionGetConfig extends Function {

	protected static ComponentBuilder builder;

	public FunctionGetConfig(String $sLabel) {
		super($sLabel);
		addParamName("key");
	}

	public void execute() {
		int iCid;
		HelpdeskConfig hc;		
		String sTemp = getVariable("key").toString();
		if (builder == null) {
			builder =
				HelpdeskFactory.newInstance().getComponentBuilder();
		}
		Map conds = new HashMap();
		// 218 = config key metatag, 219 = config value metatag
		conds.put(new Integer(218), sTemp);
		// Only the first matching component id is used; any further matches for the same key are
		// ignored.
		Object [] temp = builder.getHelpdeskConfigCollection(conds).toArray();

		if (temp.length > 0) {
			if (temp[0] != null) {
				iCid = ((Integer) temp[0]).intValue();
				hc = builder.getHelpdeskConfig(iCid);
				if (hc != null) {
					setResult(new ExpressionString(hc.getMetatag(219), false));
					hc.close();
					return;
				}
			}
		}
		setResult(new ExpressionNull());
	}


}
