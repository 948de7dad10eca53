/*
 * Reads a whole file, decodes it as UTF-8 and returns it as a string.
 */
package de.belvotia.script;

import java.io.IOException;
import java.io.RandomAccessFile;

public class FunctionReadFile extends Function {
   
   public FunctionReadFile(String name) {
      super(name);
      addParamName("fileName");
   }

   public void execute() {
      String fileName = getVariable("fileName").toString();
      try {
         RandomAccessFile file = new RandomAccessFile(fileName, "r");
         // The buffer is sized from the file length cast to int.
         byte[] bytes = new byte[(int) file.length()];
         file.read(bytes);
         file.close();
         String content = new String(bytes, "UTF8");
         setResult(new ExpressionString(content, false));
      } catch (IOException e) {
         // An IOException, such as a missing file, yields a null value instead of an error.
         setResult(new ExpressionNull());
      }
      
   }
}
