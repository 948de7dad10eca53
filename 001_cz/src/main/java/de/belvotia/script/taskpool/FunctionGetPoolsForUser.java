/*
 * Lists the pools in a given user's access list. For each pool id it builds a "poolAccess" object
 * with the pool id and that user's right for the pool, stored under keys "0", "1", ... in the
 * result.
 */
package de.belvotia.script.taskpool;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.logic.AccessLists;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import de.belvotia.script.ExpressionInteger;
import de.belvotia.script.Function;
import de.belvotia.script.ObjectImpl;

import java.util.Iterator;
import java.util.Set;

/**
 * Nacteni jobpolu pro jednoho uzivatele.
 */
public class FunctionGetPoolsForUser extends Function {

	public FunctionGetPoolsForUser(String name) {
		super(name);
		addParamName("userId"); // parametr - identifikator uzivatele
	}

	@Override
	public void execute() {
		int userId = getVariableAsInt("userId");
		
		AccessLists accessLists = TaskpoolLowLevelDomain.getInstance().getAccessLists();
		AccessList accessList = accessLists.getAccessList(userId);
		// The set holds Integer pool ids, and the result follows the set's iteration order.
		Set jobpools = accessList.getJobpools();
		
		ObjectImpl result = new ObjectImpl("jobpools");
		Iterator iterator = jobpools.iterator();
		int count = 0;
		while (iterator.hasNext()) {
			Integer id = (Integer)iterator.next();
			
			ObjectImpl poolAccess = new ObjectImpl("poolAccess");
			poolAccess.setProperty("poolId", new ExpressionInteger(id.intValue()));
			// The role is the value getJobpoolRight returns for this pool from the same access
			// list.
			poolAccess.setProperty("role", new ExpressionInteger(accessList.getJobpoolRight(id.intValue())));
			result.setProperty(String.valueOf(count), poolAccess);
			count++;
		}
		
		// A user whose set is empty gets a "jobpools" object with no properties.
		setResult(result);
	} 

} // class
