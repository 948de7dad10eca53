/*
 * Loads the functions of a named file into the program at most once per file name, and always
 * returns true.
 */
package de.belvotia.script;

public class FunctionImport extends Function {

   protected Program program;
   
   public FunctionImport(String name, Program p) {
      super(name);
      addParamName("file");
      program = p;
   }

   public void execute() {
      String fileName = getVariable("file").toString();
      if (!program.getImportedFiles().contains(fileName)) {
         // The name is recorded only after importFunctions returns, so a throwing import is not
         // marked as done.
         program.importFunctions(fileName);
         program.getImportedFiles().add(fileName);
      }
      setResult(new ExpressionBoolean(true));
   }
}
