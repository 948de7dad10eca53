/*
 * Script function declaring search and category parameters; execute only logs a warning through
 * log4j and sets no result for the calling script.
 */
package cz.zenvovan.script;

import cz.zenvovan.helpdesk.middle.ComponentBuilder;

import de.belvotia.script.Function;

import org.apache.log4j.Logger;

public class FunctionSearchFulltext extends Function {

	protected static ComponentBuilder builder;

	public FunctionSearchFulltext(String $sLabel) {
		super($sLabel);
		addParamName("search");
		addParamName("category");
	}

	public void execute() {
		Logger.getLogger(FunctionSearchFulltext.class).warn("Function EXECUTE isn't implemented");

	}



}
