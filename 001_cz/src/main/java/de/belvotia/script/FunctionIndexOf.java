/*
 * Returns the first index of pattern in string, or -1 when it is absent; an empty pattern gives 0.
 */
package de.belvotia.script;

public class FunctionIndexOf extends Function {
   
   public FunctionIndexOf(String name) {
      super(name);
      addParamName("string");
      addParamName("pattern");
   }

   public void execute() {
      String s = getVariable("string").toString();
      String p = getVariable("pattern").toString();
      setResult(new ExpressionInteger(s.indexOf(p)));
   }
}
