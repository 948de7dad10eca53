package de.belvotia.script.taskpool;

import cz.zenvovan.jobpool.logic.AccessLists;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import de.belvotia.script.ExpressionInteger;
import de.belvotia.script.Function;
import de.belvotia.script.ObjectImpl;

/**
 * Returns the role of a user in a jobpool.
 */
public class FunctionGetAccess extends Function {

  /**
   * Returns the new instance of the function.
   * @param  name name of the function
   */
    public FunctionGetAccess(String name) {
        super(name);
        this.addParamName("userId");
        this.addParamName("jobpoolId");
    }

  /**
   * Execute the function.
   */
  public void execute() {
        // Both arguments are read as integers.
        int userId = getVariableAsInt("userId");
        int jobpoolId = getVariableAsInt("jobpoolId");
        AccessLists accessLists = TaskpoolLowLevelDomain.getInstance().getAccessLists();
        // The role comes straight from the access lists without further checks.
        int role = accessLists.getRoleForUser(userId, jobpoolId);
        // The role is returned under property "role" of a new object, not as a bare integer.
        ObjectImpl result = new ObjectImpl("role");
        result.setProperty("role", new ExpressionInteger(role));
        setResult(result);
  }
}
