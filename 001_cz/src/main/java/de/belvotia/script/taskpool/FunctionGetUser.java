/*
 * Looks up the user with the given userId through the task pool's user store and returns it as a
 * script object built by Converter.userToObject.
 */
package de.belvotia.script.taskpool;

import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;

import de.belvotia.script.Function;
import de.belvotia.script.ObjectImpl;
import de.belvotia.util.Converter;

public class FunctionGetUser extends Function {

	public FunctionGetUser(String name) {
		super(name);
		addParamName("userId");
	}

	//parameter userId
	public void execute() {
		int userId = getVariableAsInt("userId");
		Users users = TaskpoolLowLevelDomain.getInstance().getUsers();
		User u = users.getUser(userId);
		ObjectImpl obj = Converter.userToObject(u);
		
		setResult(obj);
	}

}
