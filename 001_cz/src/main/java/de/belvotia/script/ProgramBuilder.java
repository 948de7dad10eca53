package de.belvotia.script;

import de.belvotia.util.TextTokenizer;

import java.io.File;
import java.io.IOException;

/**
 * A builder of Program objects.
 */
public abstract class ProgramBuilder {

/**
 * Returns a new instance of ProgramBuilder
 */
  public static ProgramBuilder newInstance() {
    // Every call creates a new ProgramBuilderImpl, so callers never share one builder instance
    // through this method.
    return new ProgramBuilderImpl();
  }

/*-- interface methods --------------------------------------*/
/**
 * Reads a script file and creates a new Program object which represents
 * the parsed program.
 * @param  file the script file
 */
  public abstract Program parse(File file) throws IOException;

/**
 * Parses the script code and creates a new Program object which represents
 * the parsed program.
 */
  public abstract Program parse(String text);

/**
 * Parses the script code and adds parsed functions and classes to this program.
 */
  public abstract void parseFunctions(Program program, TextTokenizer tokenizer);

}
