/*
 * Lists the property names of an object as a new array-like object with keys 0, 1, 2 and so on.
 */
package de.belvotia.script;

import java.util.Iterator;

public class FunctionProperties extends Function {
   
   public FunctionProperties(String name) {
      super(name);
      addParamName("object");
   }

   public void execute() {
      ObjectImpl obj = (ObjectImpl)getVariable("object");
      // Names come in hash map iteration order, not insertion order.
      Iterator iter = obj.getPropertyNames().iterator();
      int i = 0;
      // The length property of the result is computed from the entry count, so three names give
      // length 3.
      ObjectImpl arr = new ObjectImpl("_object_");
      while (iter.hasNext()) {
         String name = (String)iter.next();   
         arr.setProperty(String.valueOf(i++), new ExpressionString(name, false));
      }      
      setResult(arr);
   }
}
