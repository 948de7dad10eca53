/*
 * Returns the current system time in milliseconds as a long value.
 */
package de.belvotia.script;

public class FunctionMillis extends Function {
   
   public FunctionMillis(String name) {
      super(name);
   }

   public void execute() {
      setResult(new ExpressionLong(System.currentTimeMillis()));
   }
}
