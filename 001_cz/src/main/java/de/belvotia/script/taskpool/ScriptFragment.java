/*
 * Wraps script source as either a File or a String of code, which getObject returns untyped so
 * parse can test its type.
 */
package de.belvotia.script.taskpool;

import java.io.File;

public class ScriptFragment
{
   protected Object script;

   public ScriptFragment(File file)
   {
      script = file;
   }

   public ScriptFragment(String code)
   {
      script = code;
   }

   public Object getObject()
   {
      return script;
   }
}
