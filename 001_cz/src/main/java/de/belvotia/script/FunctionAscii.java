/*
 * Returns the character code of the first character of text as an integer, so A gives 65; empty
 * text throws.
 */
package de.belvotia.script;

public class FunctionAscii extends Function {
   
   public FunctionAscii(String name) {
      super(name);
      addParamName("text");
   }

   public void execute() {
      int n = (int) getVariable("text").toString().charAt(0);
      setResult(new ExpressionInteger(n));
   }
}
