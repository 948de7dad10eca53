/*
 * Returns the character at index of string as a one-character string, so abc with index 1 gives b;
 * an index out of range throws.
 */
package de.belvotia.script;

public class FunctionCharAt extends Function {
   
   public FunctionCharAt(String name) {
      super(name);
      addParamName("string");
      addParamName("index");
   }

   public void execute() {
      String s = getVariable("string").toString();
      int index = Integer.parseInt(getVariable("index").toString());
      setResult(new ExpressionString(String.valueOf(s.charAt(index)), false));
   }
}
