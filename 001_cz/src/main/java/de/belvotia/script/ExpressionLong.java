/*
 * Long literal that is its own value: evaluate returns this instance. Unlike the int and float
 * literals, it has no constructor taking a line number.
 */
package de.belvotia.script;

public class ExpressionLong extends Expression implements Value {

    protected long number;

    public ExpressionLong(long number) {
        this.number = number;
    }

    public Value evaluate() {
        return this;
    }

    public long getNumber() {
        return number;
    }

    public String toString() {
        return String.valueOf(getNumber());
    }

    @Override
    public Expression cloneEx() {
        return new ExpressionLong(number);
    }
}
