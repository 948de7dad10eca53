/*
 * Wraps a parsed predicate so scripts can pass it around as a value; evaluating returns the
 * wrapper itself, and cloning makes a new wrapper around the same predicate object.
 */
package de.belvotia.script.dscript;

import de.belvotia.dscript.Predicate;
import de.belvotia.script.Expression;
import de.belvotia.script.Value;

/**
 * An expression representing a predicate.
 */
public class ExpressionPredicate extends Expression implements Value {

  protected Predicate predicate;

  public ExpressionPredicate(Predicate p) {
    predicate = p;
  }

  public Value evaluate() {
    return this;
  }

  public Predicate getPredicate() {
    return predicate;
  }

  public String toString() {
    return predicate.toString();
  }

  public Expression cloneEx() {
    return new ExpressionPredicate(predicate);
  }

}
