package de.belvotia.script.taskpool;

import cz.zenvovan.helpdesk.middle.ComponentBuilder;

import de.belvotia.script.ExpressionBoolean;
import de.belvotia.script.Function;

/**
 * Checks whether the text contains the specified pattern.
 */
public class FunctionContains extends Function {

    protected ComponentBuilder builder;

    /**
     * Returns the new instance of the function.
     * @param  name name of the function
     */
    public FunctionContains(String name) {
        super(name);
        this.addParamName("text");
        this.addParamName("pattern");
    }

    /**
     * Execute the function.
     */
    public void execute() {
        // Both arguments are converted with toString before comparing.
        String text = this.getVariable("text").toString();
        String pattern = this.getVariable("pattern").toString();
        // Case-sensitive substring test; an empty pattern always gives true.
        this.setResult(new ExpressionBoolean(text.contains(pattern)));
    }
}
