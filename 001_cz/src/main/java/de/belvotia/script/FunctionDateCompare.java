/*
 * Parses both arguments into Datum objects and returns as an integer whatever Datum.compareTo
 * yields for them.
 */
package de.belvotia.script;

import cz.zenvovan.util.Datum;

public class FunctionDateCompare extends Function {
   public FunctionDateCompare(String name) {
      super(name);
      addParamName("date1");
      addParamName("date2");
   }

   public void execute() {
      Datum d1 = new Datum(getVariable("date1").toString());
      Datum d2 = new Datum(getVariable("date2").toString());
      int diff = d1.compareTo(d2);
      setResult(new ExpressionInteger(diff));
   }
}
