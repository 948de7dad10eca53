/*
 * Represents a script function and its runtime scope, holding plain values and objects in two
 * separate maps keyed by name. Built-in functions subclass it, override execute, read their
 * arguments from variables under the names registered with addParamName, and store their output
 * with setResult. Setting a name in one map removes it from the other, so each name is held by at
 * most one map. Snapshots of both maps can be taken and merged back.
 */
package de.belvotia.script;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Function implements Value {

   protected String name;
   protected Program program;
   protected Block  block;
   protected HashMap variables;
   protected HashMap objects;
   protected List paramNames;
   /**
    * Last value produced by execute; callers read it with getResult.
    */
   protected Value  result;
   protected Envelope envelope;
   /**
    * Value returned when a script evaluates this.
    */
   protected Value classObj;

   /**
    * Used to create a new Function object that is a copy of this object, but it is not inherited
    */
   public Function getPeer() {
      // The peer shares this function's block, the same paramNames list object and the envelope,
      // but gets empty variable and object maps and has no program or class object. The block is
      // assigned directly, not through setBlock, so its function link is unchanged.
      Function fun = new Function(name);
      fun.block = block;
      fun.paramNames = paramNames;
      fun.envelope = envelope;
      
      return fun;
   }

   public void setClassObject(Value obj) {
      classObj = obj;
   }
   
   public Value getClassObject() {
      return classObj;
   }


   public void setEnvelope(Envelope e) {
      envelope = e;
   }
   
   public Envelope getEnvelope() {
      return envelope;
   }

   public Function(String name) {
      this.name = name;
      variables = new HashMap();
      objects = new HashMap();
      paramNames = new ArrayList();
   }

   public void setProgram(Program p) {
      program = p;
   }

   public Program getProgram() {
      return program;
   }

   public String getName() {
      return name;
   }

   public void setBlock(Block block) {
      this.block = block;
      // Back-links the block so that expressions inside it can reach this function's variables.
      block.setFunction(this);
   }

   public Block getBlock() {
      return block;
   }

   public void addParamName(String name) {
      paramNames.add(name);
   }

   public List getParamNames() {
      return paramNames;
   }

   public void execute() {
      // With no block, nothing runs; subclasses override execute instead.
      if (getBlock() != null) {
         getBlock().execute();
      }
   }

   public void setVariable(String varName, Expression expression) {
      if (expression == null) {
         variables.put(varName, null);
      } else {
         // The expression is evaluated once, here, and only the resulting Value is stored.
         variables.put(varName, expression.evaluate());
      }
      // Keeps the name in a single map so that lookups cannot find an older object.
      if (objects.containsKey(varName)) objects.remove(varName);
   }

   public Value getVariable(String varName) {
      return (Value) variables.get(varName);
   }

   public int getVariableAsInt(String varName) {
      // Parses the value's string form; a missing variable or a non-integer text throws.
      return Integer.parseInt(getVariable(varName).toString());
   }

   public void setResult(Value value) {
      result = value;
   }

   public Value getResult() {
      return result;
   }

   public void initObject(String name) {
      ObjectImpl object;
      objects.put(name, object = new ObjectImpl(name));
      // A new empty object replaces any earlier object or variable of that name.
      if (variables.containsKey(name))
         variables.remove(name);
   }

   public void setObject(String name, ObjectImpl obj) {
      objects.put(name, obj);
      if (variables.containsKey(name))
         variables.remove(name);
   }

   public void deleteObject(String name) {
      // After both steps the name is absent from objects and maps to null in variables, because
      // setVariable removes the objects entry.
      objects.put(name, null);
      setVariable(name, null);
   }

   public ObjectImpl getObject(String name) {
      ObjectImpl object = (ObjectImpl) objects.get(name);
      // Falls back to the variables map. If that value is not an ObjectImpl, the cast fails before
      // assignment, and the error is printed and null is returned.
      try {
         if (object == null)
            object = (ObjectImpl) getVariable(name);
      } catch (ClassCastException e) {
         System.err.println("Error in function '" + getName() + "': unknown object '" + name + "'");
         System.err.println("Should be ObjectImpl: " + getVariable(name).getClass().getName());
         e.printStackTrace();
      }
      return object;
   }

   /*
    * Vrati objekt typu Map, ktery obsahuje vsechny promenne
    */
   public Map cloneVariables() {
      // Shallow copy: the map is new but holds the same Value instances.
      Map vars = new HashMap();
      Iterator iter = variables.entrySet().iterator();
      while (iter.hasNext()) {
         Map.Entry entry = (Map.Entry) iter.next();
         vars.put(entry.getKey(), entry.getValue());
      }
      return vars;
   }

   public Map cloneObjects() {
      Map objs = new HashMap();
      Iterator iter = objects.entrySet().iterator();
      while (iter.hasNext()) {
         Map.Entry entry = (Map.Entry) iter.next();
         objs.put(entry.getKey(), entry.getValue());
      }
      return objs;
   }

   public void restoreVariables(Map vars) {
      // Merges entries back without clearing the map, so a name added after the snapshot survives
      // the restore.
      Iterator iter = vars.entrySet().iterator();
      while (iter.hasNext()) {
         Map.Entry entry = (Map.Entry) iter.next();
         variables.put(entry.getKey(), entry.getValue());
      }
   }

   public void restoreObjects(Map objs) {
      Iterator iter = objs.entrySet().iterator();
      while (iter.hasNext()) {
         Map.Entry entry = (Map.Entry) iter.next();
         objects.put(entry.getKey(), entry.getValue());
      }
      objs = null;
   }
   public String toString2() {
      return "function " + getName();
   }
}
