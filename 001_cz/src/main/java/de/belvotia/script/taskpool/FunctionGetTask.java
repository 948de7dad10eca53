package de.belvotia.script.taskpool;

import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.logic.Jobs;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import de.belvotia.script.Function;
import de.belvotia.script.ObjectImpl;
import de.belvotia.util.Converter;

/**
 * Loads one job by taskId and returns it converted by Converter.taskToObject.
 */
public class FunctionGetTask extends Function {

	public FunctionGetTask(String name) {
		super(name);
		addParamName("taskId"); // identifikator tasku
	}
	

	@Override
	public void execute() {
		Jobs jobs = TaskpoolLowLevelDomain.getInstance().getJobs(); // objekt, pres ktery se nacitaji jobs
		
		Job job = jobs.getJob(getVariableAsInt("taskId")); // nacteni jobu
		
		// prevod job na skriptovy objekt
		ObjectImpl obj = Converter.taskToObject(job); 
		setResult(obj);
	} // execute
} // class
