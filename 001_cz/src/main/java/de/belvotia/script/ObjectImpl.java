/*
 * Stores script object properties as Values in a map keyed by name.
 */
package de.belvotia.script;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Keeps object properties
 */
public class ObjectImpl implements Value {

   protected String name;
   protected Map properties;

   public ObjectImpl(String name) {
      this.name = name;
      this.properties = new HashMap();
   }

   /**
    * Constructor for string map, each value will be converted to ExpressionString object
    * @param name
    * @param m
    */
   public ObjectImpl(String name, Map m) {
      // Each value is stored as its toString text wrapped as a string expression, so a map of
      // numbers becomes string properties.
      this(name);
      Iterator iter = m.keySet().iterator();
      while (iter.hasNext()) {
         String key = iter.next().toString();
         properties.put(key, new ExpressionString(m.get(key).toString(), false));
      }
   }

   public void setProperty(String name, Value value) {
      // Assigning a null value deletes the property rather than storing it.
      if (value instanceof ExpressionNull) {
         properties.remove(name);
      } else {
         properties.put(name, value);
      }
   }

   public Value getProperty(String name) {
      // length is always computed from the entry count and shadows any stored property of that
      // name; three properties give 3.
      if (name.equals("length")) {
         return new ExpressionInteger(properties.size());
      } else {
         return (Value) properties.get(name);
      }
   }

   public Set getPropertyNames() {
      // Returns the live key set, so changes to the object show up in it.
      return properties.keySet();
   }

   public Map getMap() {
      // The map itself is handed out and setMap stores the one passed in, so later changes on
      // either side are shared.
      return properties;
   }

   public void setMap(Map m) {
      properties = m;
   }

   public String toString() {
      return properties.toString();
   }

}
