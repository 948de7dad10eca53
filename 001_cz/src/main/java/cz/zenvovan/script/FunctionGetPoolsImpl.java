/*
 * Script function that lists job pools for a customer and language with status filter 1 and
 * returns them as a "pools" object keyed "0", "1", ... in list order. Each Jobpool is turned into
 * a script object by Converter.poolToObject; an empty list gives an object with no properties.
 */
package cz.zenvovan.script;

import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import de.belvotia.script.Function;
import de.belvotia.script.ObjectImpl;
import de.belvotia.util.Converter;

import java.util.Iterator;
import java.util.List;

public class FunctionGetPoolsImpl extends Function {

	protected ComponentBuilder builder;


	public FunctionGetPoolsImpl(String label) {
		super(label);
		this.addParamName("customerId");
		this.addParamName("langId");
	}

	public void execute() {
		int customerId = this.getVariableAsInt("customerId");
		int langId = this.getVariableAsInt("langId");
		cz.zenvovan.jobpool.logic.Jobpools jobpools = TaskpoolLowLevelDomain.getInstance().getJobpools();
		jobpools.setStatusFilter(1);

			// The two true flags are passed as they stand; their effect lies in Jobpools.list.
			List jobpoolsList = jobpools.list(customerId, langId, true, true);

			ObjectImpl result = new ObjectImpl("pools");
			Iterator iterator = jobpoolsList.iterator();
			int count = 0;
			while (iterator.hasNext()) {
				Jobpool jobpool = (Jobpool)iterator.next();

				ObjectImpl jobpoolObject = Converter.poolToObject(jobpool);
				result.setProperty(String.valueOf(count), jobpoolObject);
				count++;
			}
			this.setResult(result);

	}

}
