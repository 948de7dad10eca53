/*
 * Resolves a name when it is evaluated, through the function that owns the enclosing block. The
 * word this yields that function's class object; otherwise the name is tried as a local variable,
 * then as an object, then as a program function.
 */
package de.belvotia.script;

public class ExpressionVariable extends Expression {
   
   protected String varName;
   
   public ExpressionVariable(String name, int ln) {
      super(ln);
      varName = name;
   }
   
   public ExpressionVariable(String name) {
      varName = name;
   }

   public Value evaluate() {
      if (varName.equals("this"))
         return getCommand().getBlock().getFunction().getClassObject();
      
      Value value;
      // The first lookup that is not null wins, so a variable shadows an object or function with
      // the same name.
      value = getCommand().getBlock().getFunction().getVariable(varName);
      if (value == null) value = getCommand().getBlock().getFunction().getObject(varName);
      if (value == null) value = getCommand().getBlock().getFunction().getProgram().getFunction(varName);
      
      if (value == null) error("Undeclared variable " + varName);
      
      return value;
   }
}
