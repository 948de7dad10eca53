/*
 * Parses text as a decimal integer, so 12 gives 12; text with spaces or letters throws
 * NumberFormatException.
 */
package de.belvotia.script;

public class FunctionParseInt extends Function {
   
   public FunctionParseInt(String name) {
      super(name);
      addParamName("text");
   }

   public void execute() {
      int n = Integer.parseInt(getVariable("text").toString());
      setResult(new ExpressionInteger(n));
   }
}
