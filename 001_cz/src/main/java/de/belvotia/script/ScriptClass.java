package de.belvotia.script;

import java.util.HashMap;

/**
 * A script class is a prototype for objects.
 */
public class ScriptClass implements Value {

  protected String name;
  protected Program program;
  /**
   * A name lives in at most one of variables and objects; each setter removes it from the other
   * map.
   */
  protected HashMap variables;
  protected HashMap objects;
  protected Block block;

  public ScriptClass(String name) {
    this.name = name;
    this.variables = new HashMap();
    this.objects = new HashMap();
  }

  public void setProgram(Program program) {
    this.program = program;
  }

  public Program getProgram() {
    return program;
  }

  public String getName() {
    return name;
  }

  public void setVariable(String varName, Expression expression) {
    // A null expression stores a null value under the name rather than removing it; any other
    // expression is evaluated once here, not on each read.
    if (expression == null)
      variables.put(varName, null);
    else
      variables.put(varName, expression.evaluate());
    if (objects.containsKey(varName))
      objects.remove(varName);
  }

  public Value getVariable(String varName) {
    return (Value)variables.get(varName);
  }

/**
 * Creates a new empty object with the given name, replacing any
 * variable of the same name.
 */
  public void initObject(String name) {
    ObjectImpl object;
    objects.put(name, object = new ObjectImpl(name));
    if (variables.containsKey(name))
      variables.remove(name);
  }

  public void setObject(String name, ObjectImpl obj) {
    objects.put(name, obj);
    if (variables.containsKey(name))
      variables.remove(name);
  }

  public void deleteObject(String name) {
    // setVariable below removes this entry again, so the name ends up only in variables, mapped to
    // null.
    objects.put(name, null);
    setVariable(name, null);
  }

/**
 * Returns the object with the specified name, falling back to a
 * variable of that name if it holds an object.
 */
  public ObjectImpl getObject(String name) {
    ObjectImpl object;
    object = (ObjectImpl)objects.get(name);
    try {
      // A variable holding a non-object value yields null instead of a ClassCastException.
      if (object == null) object = (ObjectImpl)getVariable(name);
    }
    catch (ClassCastException cce) {}
    return object;
  }

  public void setBlock(Block block) {
    this.block = block;
    // Links the block back to this class; block must not be null.
    block.setClass(this);
  }

  public Block getBlock() {
    return block;
  }

  public String toString() {
    return "class "+getName();
  }

}
