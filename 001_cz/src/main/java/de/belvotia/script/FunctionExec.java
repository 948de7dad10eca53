/*
 * Runs statements given as text inside a generated function named exec. Each distinct text is
 * parsed once and cached in a static map. The cached function shares the caller's function table,
 * variables and objects, so changes made by the statements stay in the caller's scope.
 */
package de.belvotia.script;

import java.util.HashMap;
import java.util.Map;

public class FunctionExec extends Function {
   
   static protected Map cache = new HashMap();
   protected Function parent;
   
   public FunctionExec(String name, Function parent) {
      super(name);
      addParamName("expr");
      this.parent = parent;
   }

   public void execute() {
      String expr = getVariable("expr").toString();
      Function f = (Function)cache.get(expr);
      if (f == null) {
         // The text is placed in the body without a return, so it may hold several statements.
         Program p = ProgramBuilder.newInstance().parse("function exec() { " + expr + " }");
         f = p.getFunction("exec");
         cache.put(expr, f);
      }
      f.getProgram().functions = parent.getProgram().functions;
      f.variables = parent.variables;
      f.objects = parent.objects;
      f.execute();
      setResult(f.getResult());
   }
}
