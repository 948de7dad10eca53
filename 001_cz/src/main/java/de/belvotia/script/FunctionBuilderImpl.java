/*
 * Parses a function definition from tokens in the form name, parenthesised parameter names, then a
 * block. It reports each syntax error through input.error and returns null. Otherwise it returns a
 * Function whose block is linked to it.
 */
package de.belvotia.script;

import de.belvotia.util.AbstractTokenizer;

public class FunctionBuilderImpl extends FunctionBuilder {
   
   public Function parse (AbstractTokenizer input) {
      if (!input.hasNext()) { input.error("Unexpected end of file"); return null; }
      AbstractTokenizer.Token token = input.next();
      // An identifier is a token whose xar is -1 and whose text does not start with a quote.
      if (token.xar != -1 || token.text.startsWith("\"")) { input.error("Identifier expected instead of " + token); return null; }
      Function function = new Function(token.text);
      if (!input.hasNext()) { input.error("Unexpected end of file"); return null; }
      token = input.next();
      if (token.xar != '(') { input.error("Symbol '(' expected"); return null; }
      while (true) {
         if (!input.hasNext()) { input.error("Unexpected end of file"); return null; }
         token = input.next();
         if (token.xar == ')') break;
         // A comma is consumed before the next name but is not required, so (a b) and (,a) are
         // both accepted. In (a,) the token after the comma is ) and fails the identifier check.
         if (token.xar == ',') {
            if (!input.hasNext()) { input.error("Unexpected end of file"); return null; }
            token = input.next();
         }
         if (token.xar != -1 || token.text.startsWith("\"")) { input.error("Identifier expected instead of " + token); return null; }
         function.addParamName(token.text);
      }
      
      // BLOCK
      Block block = BlockBuilder.newInstance().parse(input);
      // A failed block parse is passed up as null.
      if (block == null) return null;
      function.setBlock(block);
      return function;
   }
}
