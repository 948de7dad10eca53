package de.belvotia.script;

import de.belvotia.util.AbstractTokenizer;
import de.belvotia.util.TextTokenizer;

import java.io.File;
import java.io.IOException;

/**
 * An implementation of ProgramBuilder.
 */
public class ProgramBuilderImpl extends ProgramBuilder {


/**
 * Reads a script file and creates a new Program object which represents
 * the parsed program.
 * @param  file the script file
 */
  public Program parse(File file) throws IOException {
    TextTokenizer tokenizer = new TextTokenizer(file, false, false);
    Program program = new Program(this);
    // Sets the parent directory so importFunctions finds files next to the script; a bare file
    // name has no parent and gives null.
    program.setSourcePath(file.getParent());
    parseFunctions(program, tokenizer);
    return program;
  }

/**
 * Parses the script code and creates a new Program object which represents
 * the parsed program.
 */
  public Program parse(String text) {
    TextTokenizer tokenizer = new TextTokenizer(text, false, false);
    Program program = new Program(this);
    // Text input sets no source path.
    parseFunctions(program, tokenizer);
    return program;
  }

/**
 * Parses the script code and adds parsed functions and classes to this program.
 */
  public void parseFunctions(Program program, TextTokenizer tokenizer) {
    // Fresh builders per call, so nothing carries over between parses.
    FunctionBuilder functionBuilder = FunctionBuilder.newInstance();
    ClassBuilder classBuilder = ClassBuilder.newInstance();
    // Only tokens with xar -1 and text "function" or "class" start a definition; all other tokens
    // are skipped. A null result from a builder is dropped and scanning goes on.
    while (tokenizer.hasNext()) {
      AbstractTokenizer.Token token = tokenizer.next();
      if (token.xar == -1 && token.text.equals("function")) {
        Function function = functionBuilder.parse(tokenizer);
        if (function != null)
          program.addFunction(function);
      }
      if (token.xar == -1 && token.text.equals("class")) {
        ScriptClass cl = classBuilder.parse(tokenizer);
        if (cl != null)
          program.addClass(cl);
      }
    }
  }

}
