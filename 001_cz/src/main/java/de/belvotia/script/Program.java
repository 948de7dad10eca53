package de.belvotia.script;

import de.belvotia.util.TextTokenizer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A scripting program consisting of functions and classes.
 * Function main is always the entry point.
 */
public class Program {

  /**
   * Shared by reference with every peer made by getPeer, as are classes and controllers; only
   * functions and the global object are per peer.
   */
  protected List importedFiles;
  protected Map functions;
  protected Map classes;
  protected ObjectImpl global;
  protected ProgramBuilder builder;
  protected String sourcePath;
  protected Map attributes;
  protected Map controllers;

  /**
   * Creates a new Program object.
   */
  public Program() {
    this.importedFiles = new ArrayList();
    this.attributes = new HashMap();
    this.functions = new HashMap();
    this.classes = new HashMap();
    this.controllers = new HashMap();
  }

  /**
   * Creates a Program object using the given builder.
   */
  public Program(ProgramBuilder builder) {
    this();
    this.builder = builder;
  }

  /**
   * Creates a Program object using the given builder and global variable object.
   */
  public Program(ProgramBuilder builder, ObjectImpl global) {
    this(builder);
    this.global = global;
  }


  /**
   * Returns null when no controller is registered under the key.
   */
  public PluginController getPluginController(String key) {
    return (PluginController)controllers.get(key);
  }

  /**
   * A controller with an already registered key replaces the earlier one.
   */
  public void add(PluginController controller) {
    controllers.put(controller.getKey(), controller);
  }
  
  public void setAttribute(String name, Object obj) {
    attributes.put(name, obj);
  }

  public Object getAttribute(String name) {
    return attributes.get(name);
  }

  public void setSourcePath(String sp) {
    sourcePath = sp;
  }

/*-- parsing methods ----------------------------------------*/
/**
 * Reads a script file which adds all functions and classes to this program.
 * Previous set of functions and classes is not overwritten.
 * This method should be called only from another script file.
 * @param  fileName name of the script file to be executed (should be in the source directory)
 */
  public void importFunctions(String fileName) {
    // The file is resolved against sourcePath with a slash, e.g. sourcePath "scripts" and "lib.s"
    // give "scripts/lib.s".
    File file = new File(sourcePath+"/"+fileName);
    parseFunctions(file);
  }

/**
 * Parses the script code and adds parsed functions and classes to this program.
 */
  public void parseFunctions(String text) {
    // Requires a builder; a Program made with the no-argument constructor has none.
    TextTokenizer tokenizer = new TextTokenizer(text, false, false);
    builder.parseFunctions(this, tokenizer);
  }

/**
 * Parses the script file and adds parsed functions and classes to this program.
 */
  public void parseFunctions(File file) {
    try {
      TextTokenizer tokenizer = new TextTokenizer(file, false, false);
      builder.parseFunctions(this, tokenizer);
    }
    catch (IOException e) {
      // An unreadable file is only reported on the error stream; functions and classes added
      // before stay in place.
      e.printStackTrace();
    }
  }

/*------------------------------------------------------------*/

/*-- interface methods --------------------------------------*/

/**
 * Returns a global variable object specific for this program,
 * creating it on first access.
 */
  public ObjectImpl getGlobal() {
    // Created lazily on first access, so a program built without a global object still gets one.
    if (global == null) global = new ObjectImpl("global");
    return global;
  }

  public void setGlobal(ObjectImpl g) {
    global = g;
  }

  public de.belvotia.script.Function getFunction(String name) {
    return (de.belvotia.script.Function)functions.get(name);
  }

  public ScriptClass getClass(String name) {
    return (ScriptClass)classes.get(name);
  }

  public void addFunction(Function function) {
    // A function with the same name replaces the earlier one; the function is then bound to this
    // program.
    functions.put(function.getName(), function);
    function.setProgram(this);
  }

  public void addClass(ScriptClass cl) {
    classes.put(cl.getName(), cl);
    cl.setProgram(this);
  }

/**
 * Executes the progam. Calls the function main().
 */
  public void execute() {
    // A function named main must have been added, otherwise getFunction returns null and this call
    // fails.
    getFunction("main").execute();
  }

/*-- object methods -----------------------------------------*/

  public String toString() {
    return functions.toString();
  }
/*------------------------------------------------------------*/
  
  public List getImportedFiles() {
    return importedFiles;
  }
  
  public Program getPeer() {
    // The peer gets fresh attributes and its own copy of each function, but shares imported files,
    // classes and controllers.
    Program peer = new Program(builder);
    peer.importedFiles = importedFiles;
    peer.classes = classes;

    // A fresh global object keeps peers from seeing each other's global variables.
    peer.global = new ObjectImpl("global");
    peer.sourcePath = sourcePath;
    peer.controllers = controllers;
    
    Iterator iter = functions.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry entry = (Map.Entry)iter.next();
      // addFunction binds each function copy to the peer rather than to this program.
      peer.addFunction(((Function)entry.getValue()).getPeer());
    }    
    return peer;
  }

}
