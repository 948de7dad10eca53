/*
 * Returns string in upper case as converted by CEStringComparator.toUpperCase rather than
 * String.toUpperCase.
 */
package de.belvotia.script;

import org.ixnorix.CEStringComparator;

public class FunctionUpperCase extends Function {
   
   public FunctionUpperCase(String name) {
      super(name);
      addParamName("string");
   }

   public void execute() {
      String s = getVariable("string").toString();
      setResult(new ExpressionString(CEStringComparator.toUpperCase(s), false));
   }
}
