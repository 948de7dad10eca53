/*
 * Returns the users with a given role in a single pool as an object named "jobpools". Its entries
 * "0", "1", ... are "poolAccess" objects that carry each user's id and name as strings.
 */
package de.belvotia.script.taskpool;

import cz.zenvovan.jobpool.beans.LabelValueBean2;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;

import de.belvotia.script.ExpressionString;
import de.belvotia.script.Function;
import de.belvotia.script.ObjectImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FunctionGetUsersForPool extends Function {

	public FunctionGetUsersForPool(String name) {
		super(name);
		addParamName("poolId");
		addParamName("role");
	}

	//parameters poolId, role
	public void execute() {
		int poolId = getVariableAsInt("poolId");
		int role = getVariableAsInt("role");
		Users users = TaskpoolLowLevelDomain.getInstance().getUsers();

        ArrayList list = new ArrayList();
        // The user lookup takes a list of label/value beans, so the single pool id is wrapped in
        // one bean with only its value set.
        LabelValueBean2 lb = new LabelValueBean2();
        lb.setValue(String.valueOf(poolId));
        list.add(lb);
		
		
		List usersList = users.getUsersForPools(list, role);
		ObjectImpl result = new ObjectImpl("jobpools");
		Iterator it = usersList.iterator();
		int count = 0;
		while (it.hasNext()) {
			LabelValueBean2 userLabel = (LabelValueBean2) it.next();
			ObjectImpl user = new ObjectImpl("poolAccess");
			// The bean's value becomes id and its label becomes name, both kept as strings exactly
			// as returned.
			user.setProperty("id", new ExpressionString(userLabel.getValue(), false));
			user.setProperty("name", new ExpressionString(userLabel.getLabel(), false));
			
			result.setProperty(String.valueOf(count), user);
			count++;
		}
		setResult(result);
	}

}
