/*
 * Holds a string literal as a mutable buffer and serves as its own value, so evaluating it returns
 * the same instance.
 */
package de.belvotia.script;

public class ExpressionString extends Expression implements Value {
   
   protected StringBuffer sb;
   
   public ExpressionString(String s) {
      this(s,true);
   }

   public ExpressionString(String s, int ln) {
      this(s,true,ln);
   }
   
   public ExpressionString(String s, boolean quotes) {
      // With quotes set, the first and last characters are cut off, so "\"ab\"" becomes ab; input
      // shorter than two characters throws.
      if (quotes) s = s.substring(1, s.length()-1);
      sb = new StringBuffer();
      sb.append(s);
   }

   public ExpressionString(String s, boolean quotes, int ln) {
      super(ln);
      if (quotes) s = s.substring(1, s.length()-1);
      sb = new StringBuffer();
      sb.append(s);
   }

   public Value evaluate() {
      return this;
   }

   public String toString() {
      return sb.toString();
   }
   
   public void append(String s) {
      sb.append(s);
   }
   
   public Expression cloneEx() {
      // Passes false because toString already holds the text without quotes, so nothing is cut a
      // second time.
      return new ExpressionString(toString(), false);
   }
}
