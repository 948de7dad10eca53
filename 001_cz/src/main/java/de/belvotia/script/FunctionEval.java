package de.belvotia.script;

import java.util.HashMap;
import java.util.Map;

public class FunctionEval extends Function {
   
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
         p.setGlobal(getProgram().getGlobal());
         f = p.getFunction("eval");
         p.functions = parent.getProgram().functions;
         cache.put(expr, f);
      }
      f.variables = parent.variables;
      f.objects = parent.objects;
      f.execute();
      setResult(f.getResult());
   }
}
