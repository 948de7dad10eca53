/*
 * Returns every user listed for a pool as a script object named "users". Each entry is converted
 * from the user bean and extended with a roleId property that holds that user's role in the same
 * pool. Entries are keyed "0", "1", ... in the order of the list returned for the pool.
 */
package de.belvotia.script.taskpool;

import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.UsersListBean;
import cz.zenvovan.jobpool.logic.AccessLists;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;

import de.belvotia.script.ExpressionInteger;
import de.belvotia.script.Function;
import de.belvotia.script.ObjectImpl;
import de.belvotia.util.Converter;

import java.util.Iterator;
import java.util.List;

public class FunctionGetUsers extends Function {
	
	protected ComponentBuilder builder = null;
	

	public FunctionGetUsers(String name) {
		super(name);
		addParamName("poolId");
	}

	//parameter poolId
	public void execute() {
		int poolId = getVariableAsInt("poolId");
		
		Users users = TaskpoolLowLevelDomain.getInstance().getUsers();
		AccessLists lists  = TaskpoolLowLevelDomain.getInstance().getAccessLists();
		
		UsersListBean usersListBean = users.list(poolId);
		List userList = usersListBean.getList();
		ObjectImpl usersObjectList = new ObjectImpl("users");
		Iterator userListIterator = userList.iterator();
		int n = 0;
		while(userListIterator.hasNext()) {
			User user = (User)userListIterator.next();
			ObjectImpl userObject = Converter.userToObject(user);
			
			// The role is fetched separately for each user, with one access-list lookup per entry,
			// always for the pool passed in.
			userObject.setProperty("roleId", new ExpressionInteger(lists.getRoleForUser(user.getId(),poolId)));
			usersObjectList.setProperty(String.valueOf(n++), userObject);
		}
		setResult(usersObjectList);
	}

}
