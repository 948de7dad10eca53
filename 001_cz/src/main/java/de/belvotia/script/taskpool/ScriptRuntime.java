/*
 * Abstract script runtime. parse loads a program, execute runs a named function, and evaluate runs
 * an expression. parseExpression followed by evaluateParsedExpression parses an expression once
 * and evaluates it many times.
 */
package de.belvotia.script.taskpool;

import de.belvotia.script.Value;

import java.io.IOException;
import java.util.Map;

public abstract class ScriptRuntime
{
   public static ScriptRuntime newInstance()
   {
      return new ScriptRuntimeImpl();
   }

   public abstract boolean parse(ScriptFragment scriptFragment) throws IOException;

   public abstract Value execute(String functionName);

   public abstract Value evaluate(String expr);

   public abstract Value evaluate(String expr, Map vars);

   public abstract Value evaluateParsedExpression(Map vars);

   public abstract void parseExpression(String expr);
}
