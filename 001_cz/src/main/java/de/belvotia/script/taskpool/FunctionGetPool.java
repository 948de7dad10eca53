package de.belvotia.script.taskpool;

import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import de.belvotia.script.Function;
import de.belvotia.script.ObjectImpl;
import de.belvotia.util.Converter;

/**
 * Returns one pool, loaded through getSmallJobpool and converted by Converter.poolToObject.
 */
public class FunctionGetPool extends Function {

	public FunctionGetPool(String name) {
		super(name);
		addParamName("jobpoolId"); // parametr  - identifikator poolu
	}

	@Override
	public void execute() {
		int jobpoolId = getVariableAsInt("jobpoolId");
		
		// pristup k poolum
		Jobpools jobpools = TaskpoolLowLevelDomain.getInstance().getJobpools();
		
		// ziskani jednoho poolu 
		Jobpool jobpool = jobpools.getSmallJobpool(jobpoolId);
		 
		// prevod poolu na skriptovy objekt
		ObjectImpl obj = Converter.poolToObject(jobpool); 

		// nastaveni navratove hodnoty
		setResult(obj); 
	} // execute
}
