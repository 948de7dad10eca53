/*
 * Wraps a parsed grammar as a script value: it evaluates to itself, prints as the grammar, and
 * clones into a new wrapper holding the same grammar object.
 */
package de.belvotia.script.dscript;

import de.belvotia.dscript.Grammar;
import de.belvotia.script.Expression;
import de.belvotia.script.Value;

/**
 * An expression representing a grammar.
 */
public class ExpressionGrammar extends Expression implements Value {

  protected Grammar grammar;

  public ExpressionGrammar(Grammar g) {
    grammar = g;
  }

  public Value evaluate() {
    return this;
  }

  public Grammar getGrammar() {
    return grammar;
  }

  public String toString() {
    return grammar.toString();
  }

  public Expression cloneEx() {
    return new ExpressionGrammar(grammar);
  }

}
