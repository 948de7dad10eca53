/*
 * Returns one metatag's large content for one object as a script string. The object and metatag
 * ids are given as parameters and looked up through the component database's ContentAccess.
 */
package de.belvotia.script.taskpool;

import cz.zenvovan.helpdesk.access.ComponentDbDomain;
import cz.zenvovan.helpdesk.access.ContentAccess;
import cz.zenvovan.helpdesk.metadata.Content;

import de.belvotia.script.ExpressionString;
import de.belvotia.script.Function;

public class FunctionGetMetatag extends Function {

	/**
	 * Konstruktor funktionu.
	 * 
	 * @param name Nazev funkce.
	 */
	public FunctionGetMetatag(String name) {
		super(name);
		// The parameters are registered in this order, objectId then metatagId, and execute reads
		// them by name.
		addParamName("objectId"); // IDENTIFIKATOR OBJEKTU
		addParamName("metatagId"); // IDENTIFIKATOR METATAGU
	}

	
	@Override
	public void execute() {
		int objectId = getVariableAsInt("objectId");
		int metatagId = getVariableAsInt("metatagId");
		
	    ContentAccess access = ComponentDbDomain.getInstance().getContentAccess();
	    // getContent takes the metatag id first and the object id second, which is the reverse of
	    // the parameter order.
	    Content metatagContent = access.getContent(metatagId, objectId);
	    
	    String largeContent = metatagContent.getLargeContent();
	    
	    setResult(new ExpressionString(largeContent, false));		
	} // execute

}
