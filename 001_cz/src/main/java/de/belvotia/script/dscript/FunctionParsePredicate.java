package de.belvotia.script.dscript;

import de.belvotia.dscript.Builder;
import de.belvotia.dscript.Grammar;
import de.belvotia.dscript.Predicate;
import de.belvotia.script.ExpressionNull;
import de.belvotia.script.Function;

/**
 * Parses predicate text against a grammar produced by FunctionParseGrammar.
 */
public class FunctionParsePredicate extends Function {

    /**
     * Returns the new instance of the function.
     *
     * @param name The name of the function.
     */
    public FunctionParsePredicate(String name) {
        super(name);
        this.addParamName("grammar");
        this.addParamName("text");
    }

    /**
     * Execute the function.
     */
    public void execute() {
        // The first argument must hold an ExpressionGrammar; any other value fails with
        // ClassCastException.
        Grammar grammar = ((ExpressionGrammar) this.getVariable("grammar")).getGrammar();
        String text = this.getVariable("text").toString();
        Predicate p = Builder.parse(text).buildPredicate(grammar);
        // A null predicate becomes ExpressionNull.
        this.setResult(p != null ? new ExpressionPredicate(p) : new ExpressionNull());
    }
}
