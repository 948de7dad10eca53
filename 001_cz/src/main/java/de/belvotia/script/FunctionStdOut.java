/*
 * Prints text and a line break to standard output and returns true.
 */
package de.belvotia.script;

public class FunctionStdOut extends Function {
   
   public FunctionStdOut(String name) {
      super(name);
      addParamName("text");
   }

   public void execute() {
      String text = getVariable("text").toString();
      System.out.println(text);
      setResult(new ExpressionBoolean(true));
   }
}
