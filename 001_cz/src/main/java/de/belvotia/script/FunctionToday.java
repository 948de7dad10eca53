/*
 * Returns the string form of a new Datum, in whatever format Datum.toString produces.
 */
package de.belvotia.script;

import cz.zenvovan.util.Datum;

public class FunctionToday extends Function {
   
   public FunctionToday(String name) {
      super(name);
   }

   public void execute() {
      setResult(new ExpressionString(new Datum().toString(), false));
   }
}
