/*
 * Returns the part of string before the first occurrence of pattern, so a-b-c with - gives a. The
 * whole string comes back when pattern is absent, and an empty pattern gives an empty result.
 */
package de.belvotia.script;

public class FunctionStringBefore extends Function {
   
   public FunctionStringBefore(String name) {
      super(name);
      addParamName("string");
      addParamName("pattern");
   }

   public void execute() {
      String s = getVariable("string").toString();
      String p = getVariable("pattern").toString();
      int i = s.indexOf(p);
      String r = i == -1 ? s : s.substring(0, i);
      setResult(new ExpressionString(r, false));
   }
}
