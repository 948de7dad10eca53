/*
 * Returns the type name of the argument as a string, chosen by the first instanceof test that
 * matches in the order string, integer, boolean, long, float, function, object. A null argument or
 * any other type gives unknown.
 */
package de.belvotia.script;

public class FunctionInstanceOf extends Function {
   
   public FunctionInstanceOf(String name) {
      super(name);
      addParamName("obj");
   }

   public void execute() {
      Value obj = getVariable("obj");
      String type = "unknown";
      if (obj instanceof ExpressionString) type = "string";
      else
      if (obj instanceof ExpressionInteger) type = "integer";
      else
      if (obj instanceof ExpressionBoolean) type = "boolean";
      else
      if (obj instanceof ExpressionLong) type = "long";
      else
      if (obj instanceof ExpressionFloat) type = "float";
      else
      if (obj instanceof Function) type = "function";
      else
      if (obj instanceof ObjectImpl) type = "object";
      
      setResult(new ExpressionString(String.valueOf(type), false));
   }
}
