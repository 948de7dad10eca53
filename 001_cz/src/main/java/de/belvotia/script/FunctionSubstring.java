/*
 * Returns the part of string from start inclusive to end exclusive, so hello, 1 and 3 give el.
 * Indices out of range throw.
 */
package de.belvotia.script;

public class FunctionSubstring extends Function {
   
   public FunctionSubstring(String name) {
      super(name);
      addParamName("string");
      addParamName("start");
      addParamName("end");
   }

   public void execute() {
      String s = getVariable("string").toString();
      int start = Integer.parseInt(getVariable("start").toString());
      int end = Integer.parseInt(getVariable("end").toString());
      setResult(new ExpressionString(s.substring(start, end), false));
   }
}
