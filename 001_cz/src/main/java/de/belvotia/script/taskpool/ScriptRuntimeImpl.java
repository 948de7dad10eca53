/*
 * Runs scripts through a Program built by ProgramBuilder. The constructor parses a one-function
 * stub so that program is non-null and the expression methods work before any real parse. An
 * expression is compiled by wrapping it as the body of a function named tmp_eval, which is added
 * with parseFunctions. evaluate parses and runs in one call. parseExpression and
 * evaluateParsedExpression instead let one parsed tmp_eval run many times with different
 * variables. Variables are bound with setObject on that function before execute.
 */
package de.belvotia.script.taskpool;

import de.belvotia.script.Function;
import de.belvotia.script.ObjectImpl;
import de.belvotia.script.Program;
import de.belvotia.script.ProgramBuilder;
import de.belvotia.script.Value;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public class ScriptRuntimeImpl extends ScriptRuntime
{
   protected Program program;

   public ScriptRuntimeImpl()
   {
      try
      {
         // Loads a trivial program so that evaluate and parseExpression have a program to add
         // tmp_eval to.
         this.parse(new ScriptFragment("function test() { return 1; }"));
      } catch (IOException e)
      {
         e.printStackTrace();
      }
   }

   public boolean parse(ScriptFragment sf) throws IOException
   {
      Object obj = sf.getObject();

      // Only String and File are recognized; for any other object, program keeps its previous
      // value.
      if (obj instanceof String)
         program = ProgramBuilder.newInstance().parse((String)obj);

      if (obj instanceof File)
         program = ProgramBuilder.newInstance().parse((File)obj);

      // Reports whether any program is loaded, which after a failed or skipped parse may be the
      // previous one.
      return (program != null);
   }

   public Value execute(String functionName)
   {
      if (program != null)
      {
         Function f = program.getFunction(functionName);
         // An unknown function name or a missing program yields null rather than an exception.
         if (f != null)
         {
            f.execute();
            return f.getResult();
         }
      }

      return null;
   }

   public Value evaluate(String expr)
   {
      return evaluate(expr, null);
   }

   public Value evaluate(String expr, Map vars)
   {
      if (program != null)
      {
         // The expression text is pasted in unchanged; for example, a + 1 becomes function
         // tmp_eval() { return a + 1; }. Each call parses tmp_eval again.
         program.parseFunctions("function tmp_eval() { return " + expr + "; }");
         Function f = program.getFunction("tmp_eval");

         if (vars != null)
         {
            Iterator iter = vars.entrySet().iterator();
            while (iter.hasNext())
            {
               Map.Entry entry = (Map.Entry)iter.next();
               // Each map value must be an ObjectImpl, or the cast throws ClassCastException; keys
               // are turned into names with toString.
               f.setObject(entry.getKey().toString(), (ObjectImpl)entry.getValue());
            }
         }

         f.execute();
         return f.getResult();
      }

      return null;
   }

   public Value evaluateParsedExpression(Map vars)
   {
      if (program != null)
      {
         // Needs an earlier parseExpression or evaluate to have defined tmp_eval; the same
         // function is reused on every call.
         Function f = program.getFunction("tmp_eval");

         if (vars != null)
         {
            Iterator iter = vars.entrySet().iterator();
            while (iter.hasNext())
            {
               Map.Entry entry = (Map.Entry)iter.next();
               f.setObject(entry.getKey().toString(), (ObjectImpl)entry.getValue());
            }
         }

         f.execute();
         return f.getResult();
      }

      return null;
   }

    public void parseExpression(String expr)
    {
        if (program != null)
        {
            program.parseFunctions("function tmp_eval() { return " + expr + "; }");
        }
    }
}
