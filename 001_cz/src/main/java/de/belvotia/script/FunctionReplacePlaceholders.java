/*
 * Substitutes values into a template string.
 */
package de.belvotia.script;

import cz.zenvovan.util.DynamicString;

import java.util.Iterator;

/**
 * Replace placeholders in given text with given map of values
 */
public class FunctionReplacePlaceholders extends Function {

   public FunctionReplacePlaceholders(String name) {
      super(name);
      addParamName("text");
      addParamName("map");
      addParamName("prefix");
      addParamName("suffix");
   }

   public void execute() {

      String text = getVariable("text").toString();
      String prefix = getVariable("prefix").toString();
      String suffix = getVariable("suffix").toString();

      ObjectImpl map = (ObjectImpl)getVariable("map");
      Iterator iter = map.getPropertyNames().iterator();
      while (iter.hasNext()) {
         String name = (String)iter.next();   
         // The key wraps each property name in prefix and suffix, so the name x with prefix <# and
         // suffix > is looked up as <#x>.
         String key = prefix + name + suffix;
         // Properties are taken in hash map order, so a substituted value that contains another
         // key may or may not be replaced, depending on that order.
         text = DynamicString.replace(text, key, map.getProperty(name).toString(), false);
      }

      // Any placeholder of the form <#task.dynamicFields.name> still left is removed, so
      // <#task.dynamicFields.x1> becomes an empty string.
      text = text.replaceAll("<#task\\.dynamicFields\\.\\w*>", "");
      setResult(new ExpressionString(text, false));
   }
}
