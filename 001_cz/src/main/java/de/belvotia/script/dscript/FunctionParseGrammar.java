package de.belvotia.script.dscript;

import de.belvotia.dscript.Builder;
import de.belvotia.dscript.Grammar;
import de.belvotia.script.ExpressionNull;
import de.belvotia.script.Function;

/**
 * Parses a grammar definition.
 */
public class FunctionParseGrammar extends Function {

    /**
     * Returns the new instance of the function.
     *
     * @param name The name of the function.
     */
    public FunctionParseGrammar(String name) {
        super(name);
        // Takes a single argument, bound to "text" and read through toString.
        this.addParamName("text");
    }

    /**
     * Execute the function.
     */
    public void execute() {
        String text = this.getVariable("text").toString();
        Grammar grammar = Builder.parse(text).buildGrammar();
        // A null grammar becomes ExpressionNull, so the script gets a null value rather than a
        // Java null.
        this.setResult(grammar != null ? new ExpressionGrammar(grammar) : new ExpressionNull());
    }
}
