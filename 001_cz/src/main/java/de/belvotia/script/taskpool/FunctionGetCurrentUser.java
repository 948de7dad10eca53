/*
 * Copies the current user's attributes from the ScriptEnvironment user map into one "user" script
 * object and returns it. Numeric attributes become integers and the others become strings.
 */
package de.belvotia.script.taskpool;

import de.belvotia.script.ExpressionInteger;
import de.belvotia.script.ExpressionString;
import de.belvotia.script.Function;
import de.belvotia.script.ObjectImpl;

import java.util.Map;

public class FunctionGetCurrentUser extends Function {


	/**
	 * No parameters are registered, because all data comes from the environment's current user.
	 */
	public FunctionGetCurrentUser(String name) {
		super(name);
	}
	

	@Override
	public void execute() { 
		Map user = ScriptEnvironment.getUser();

		ObjectImpl obj = new ObjectImpl("user");
		// Numeric entries are cast to Integer and unboxed, so a missing key throws
		// NullPointerException and a value of another type throws ClassCastException.
		obj.setProperty("id", new ExpressionInteger(((Integer)user.get("id")).intValue()));
		obj.setProperty("customerId", new ExpressionInteger(((Integer)user.get("customerId")).intValue()));
		// Text entries go through toString, so any value type is accepted, but a missing key still
		// throws NullPointerException.
		obj.setProperty("lastName", new ExpressionString(user.get("lastName").toString(), false));
		obj.setProperty("firstName", new ExpressionString(user.get("firstName").toString(), false));
		obj.setProperty("userName", new ExpressionString(user.get("userName").toString(), false));
		obj.setProperty("statusId", new ExpressionInteger(((Integer)user.get("statusId")).intValue()));
		obj.setProperty("langId", new ExpressionInteger(((Integer)user.get("langId")).intValue()));
		obj.setProperty("role", new ExpressionInteger(((Integer)user.get("role")).intValue()));
		obj.setProperty("custName", new ExpressionString(user.get("custName").toString(), false));
		obj.setProperty("custLogo", new ExpressionString(user.get("custLogo").toString(), false));
		obj.setProperty("custUrl", new ExpressionString(user.get("custUrl").toString(), false));
		obj.setProperty("custAdmin", new ExpressionString(user.get("custAdmin").toString(), false));
		obj.setProperty("email", new ExpressionString(user.get("email").toString(), false));
		
        // The result holds only values copied at this moment, so later changes to the user map do
        // not reach it.
        setResult(obj);
	} // execute	

}
