/*
 * Stores the script value passed as data in the current session under the string form of key; no
 * result is set.
 */
package de.belvotia.script.taskpool;

import de.belvotia.script.Function;
import de.belvotia.script.Value;

public class FunctionSetAttributeSession extends Function {
	
	public FunctionSetAttributeSession(String name) {
		super(name);
		addParamName("key");
		addParamName("data");
	}
	
	public void execute() {
		String key = getVariable("key").toString();
		Value data = getVariable("data");
		ScriptEnvironment.getSession().setAttribute(key, data);
	}
}
