package de.belvotia.script.taskpool;

import de.belvotia.script.ExpressionNull;
import de.belvotia.script.Function;
import de.belvotia.script.Value;

/**
 * Returns a session attribute, or null if it is not set.
 */
public class FunctionGetAttributeSession extends Function {

    /**
     * Returns the new instance of the function.
     *
     * @param name The name of the function.
     */
    public FunctionGetAttributeSession(String name) {
        super(name);
        this.addParamName("key");
    }

  /**
   * Execute the function.
   */
  public void execute() {
      // The key argument is read through toString.
      String key = this.getVariable("key").toString();
      Object o = ScriptEnvironment.getSession().getAttribute(key);
      Value result;
      if (o != null) {
          // A stored attribute must implement Value; any other type fails the cast.
          result = (Value)o;
      } else {
          // A missing attribute becomes ExpressionNull rather than a Java null.
          result = new ExpressionNull();
      }
      this.setResult(result);
  }
}
