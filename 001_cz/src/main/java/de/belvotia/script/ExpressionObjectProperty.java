/*
 * Reads a property from a script object picked by name. The name global means the program's global
 * object, this means the current function's class object, and any other name is looked up among
 * the function's objects. The property name comes from a fixed string, from a nested expression
 * evaluated at each read, or from a pipe-separated path walked through nested objects. A missing
 * property gives a null value.
 */
package de.belvotia.script;

import java.util.ArrayList;
import java.util.List;

public class ExpressionObjectProperty extends Expression {

    protected String objName, property;
    protected Expression exp;
    /**
     * Holds the path segments when the property string contains a pipe. It stays null for simple
     * names, and evaluate checks it to choose the path walk.
     */
    protected List chain;

    public ExpressionObjectProperty(String objName, String property, int ln) {
        super(ln);
        this.objName = objName;
        this.property = property;
        // For example, address|city becomes the chain [address, city]. this.property keeps the
        // full text, because only the parameter is shortened.
        int i = property.indexOf('|');
        if (i != -1) { // chained property
            chain = new ArrayList();
            String name;
            while (i != -1) {
                name = property.substring(0, i);
                chain.add(name);
                property = property.substring(i + 1);
                i = property.indexOf('|');
            }
            chain.add(property);
        }
    }

    public ExpressionObjectProperty(String objName, String property) {
        this.objName = objName;
        this.property = property;
    }

    public ExpressionObjectProperty(String objName, Expression exp, int ln) {
        super(ln);
        this.objName = objName;
        this.exp = exp;
        exp.setCommand(this.getCommand());
    }

    public ExpressionObjectProperty(String objName, Expression exp) {
        this.objName = objName;
        this.exp = exp;
        exp.setCommand(this.getCommand());
    }

    @Override
    public Value evaluate() {
        if (chain != null) return evalRecur();
        ObjectImpl object = (objName.equals("global")) ?
                getCommand().getBlock().getFunction().getProgram().getGlobal() :
                (objName.equals("this")) ? (ObjectImpl) getCommand().getBlock().getFunction().getClassObject() :
                        getCommand().getBlock().getFunction().getObject(objName);
        if (object == null) {
            Value ex = getCommand().getBlock().getFunction().getVariable(objName);
            // When no object has that name but a variable does, length returns the character count
            // of the variable's toString text; a variable whose text is hello gives 5.
            if (ex != null && property != null && property.equals("length"))
                return new ExpressionInteger(ex.toString().length());
            System.err.println("Undeclared object " + objName + ": " + getLineNumber());
        }
        if (exp != null) {
            // The key expression receives the current command before each evaluation, and its
            // toString result becomes the property name.
            exp.setCommand(getCommand());
            property = exp.evaluate().toString();
        }
        Value prop = object.getProperty(property);
        return (prop != null) ? prop : new ExpressionNull();
    }

    protected Value evalRecur() {
        ObjectImpl object = (objName.equals("global")) ?
                getCommand().getBlock().getFunction().getProgram().getGlobal() :
                (objName.equals("this")) ? (ObjectImpl) getCommand().getBlock().getFunction().getClassObject() :
                        getCommand().getBlock().getFunction().getObject(objName);
        if (object == null) {
            Value ex = getCommand().getBlock().getFunction().getVariable(objName);
            if (ex != null && property != null && property.equals("length"))
                return new ExpressionInteger(ex.toString().length());
            System.err.println("Undeclared object " + objName + ": " + getLineNumber());
        }
        int i = 0;
        // Every segment but the last must name a nested object. A missing link returns a null
        // value early.
        while (i < chain.size() - 1) {
            object = (ObjectImpl) object.getProperty(chain.get(i).toString());
            if (object == null) return new ExpressionNull();
            i++;
        }
        Value prop = object.getProperty(chain.get(i).toString());
        return (prop != null) ? prop : new ExpressionNull();
    }
}
