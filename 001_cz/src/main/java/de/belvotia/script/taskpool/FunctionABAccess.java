package de.belvotia.script.taskpool;

import cz.zenvovan.jobpool.beans.AccessList;

import de.belvotia.script.ExpressionBoolean;
import de.belvotia.script.Function;
import de.belvotia.script.Value;

/**
 * Checks the access list of current user whether has access to adminBox or not.
 */
public class FunctionABAccess extends Function {

  /**
   * Returns the new instance of the function.
   * @param  name name of the function
   */
  public FunctionABAccess(String name) {
    super(name);
  }

  /**
   * Execute the function.
   */
  public void execute() {
    // Reads the AccessList stored under session attribute "access"; an attribute of another type
    // fails the cast.
    AccessList al = (AccessList)ScriptEnvironment.getSession().getAttribute("access");
    // A missing access list counts as no access, so the result is always a boolean.
    if (al != null && al.hasAccessToAB()) {
      setResult(new ExpressionBoolean(true));
    } else {
      setResult(new ExpressionBoolean(false));
    }
  }
}
