/*
 * Script function that writes a category, a dev value and a message, each taken as the string form
 * of its argument, to a logger from LoggerFactory, and then returns boolean true.
 */
package cz.zenvovan.script;

import cz.zenvovan.helpdesk.log.Logger;
import cz.zenvovan.helpdesk.log.LoggerFactory;

import de.belvotia.script.ExpressionBoolean;
import de.belvotia.script.Function;

public class FunctionLog extends Function {

	public FunctionLog(String $sLabel) {
		super($sLabel);
		addParamName("cat");
		addParamName("dev");
		addParamName("msg");
	}

	public void execute() {
		String sCat, sDev, sMsg;
		sCat = getVariable("cat").toString();
		sDev = getVariable("dev").toString();
		sMsg = getVariable("msg").toString();
		Logger logger = LoggerFactory.newInstance().newLogger(3);
		logger.log(sCat, sDev, sMsg);

	    setResult(new ExpressionBoolean(true));
	}

}
