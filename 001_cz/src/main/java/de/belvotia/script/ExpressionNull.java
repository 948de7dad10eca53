/*
 * Null marker that evaluates to itself. Equality tests check for it by type before they check for
 * nil.
 */
package de.belvotia.script;

public class ExpressionNull extends Expression implements Value {

    public ExpressionNull() {
    }

    public ExpressionNull(int ln) {
        super(ln);
    }

    public Value evaluate() {
        return this;
    }

    public String toString() {
        return "null";
    }
}
