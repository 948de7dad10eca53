/*
 * Evaluates an expression given as text by wrapping it as the return value of a generated function
 * named eval. It parses each distinct text only once and keeps it in a cache. Before each run it
 * points the cached function at the caller's globals, function table, variables and objects.
 */
package de.belvotia.script;

import java.util.HashMap;
import java.util.Map;

public class FunctionEval extends Function {
   
   /**
    * Static cache, shared by every instance and keyed by the exact expression text.
    */
   static protected Map cache = new HashMap();
   protected Function parent;
   
   public FunctionEval(String name, Function parent) {
      super(name);
      addParamName("expr");
      this.parent = parent;
   }

   public void execute() {
      String expr = getVariable("expr").toString();
      Function f = (Function)cache.get(expr);
      if (f == null) {
         Program p= ProgramBuilder.newInstance().parse("function eval() { return " + expr + "; }");
         f = p.getFunction("eval");
         cache.put(expr, f);
      }
      // Rebinding happens on each call because a cached function may last have run for a different
      // caller.
      f.getProgram().setGlobal(parent.getProgram().getGlobal());
      f.getProgram().functions = parent.getProgram().functions;
      // The same map objects are assigned, so assignments made inside the expression change the
      // caller's scope.
      f.variables = parent.variables;
      f.objects = parent.objects;
      f.execute();
      setResult(f.getResult());
   }
}
