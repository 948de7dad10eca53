/*
 * Writes text to the named file as UTF-8, replacing any earlier content, and returns true, or
 * false if an IOException occurs.
 */
package de.belvotia.script;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class FunctionWriteFile extends Function {
   
   public FunctionWriteFile(String name) {
      super(name);
      addParamName("fileName");
      addParamName("text");
   }

   public void execute() {
      String fileName = getVariable("fileName").toString();
      String text = getVariable("text").toString();
      try {
         // PrintWriter does not throw on print, so false comes only from failures raised while
         // opening the file or creating the writer.
         PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF8"));
         pw.print(text);
         pw.close();
         setResult(new ExpressionBoolean(true));
      } catch (IOException e) {
         setResult(new ExpressionBoolean(false));
      }
   }
}
