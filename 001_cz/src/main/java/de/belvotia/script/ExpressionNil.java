/*
 * Nil marker that evaluates to itself. The equality expressions recognise it by type, and its text
 * is nil.
 */
package de.belvotia.script;

public class ExpressionNil extends Expression implements Value {

    public ExpressionNil() {
    }

    public ExpressionNil(int ln) {
        super(ln);
    }

    public Value evaluate() {
        return this;
    }

    public String toString() {
        return "nil";
    }
}
