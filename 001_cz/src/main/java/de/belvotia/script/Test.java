/*
 * Parses the script file named by the first argument, binds each command-line argument to function
 * main as _arg0, _arg1 and onward, then runs main.
 */
package de.belvotia.script;

import java.io.File;
import java.io.IOException;

/**
 * Testing of the scripting system
 */
public abstract class Test {

/**
 * Run example
 */
  public static void main(String[] args) throws IOException {

    ProgramBuilder programBuilder = ProgramBuilder.newInstance();
    Program program = programBuilder.parse(new File(args[0]));
    System.out.println(program != null? "Program parsed" : "Syntax error");
    if (program != null) {
      Function f = program.getFunction("main");
      // set all arguments
      for (int i = 0; i < args.length; i++) {
        // args[0], the script path itself, is also bound, as _arg0.
        f.setVariable("_arg"+i, new ExpressionString(args[i], false));
      }
      f.execute();
    }
  }
}
