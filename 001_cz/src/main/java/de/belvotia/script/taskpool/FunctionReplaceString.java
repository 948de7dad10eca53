package de.belvotia.script.taskpool;

import de.belvotia.script.ExpressionString;
import de.belvotia.script.Function;

/**
 * Replaces all occurrences of the pattern in the text by the replacement.
 */
public class FunctionReplaceString extends Function {

    /**
     * Returns the new instance of the function.
     * @param  name name of the function
     */
    public FunctionReplaceString(String name) {
        super(name);
        this.addParamName("text");
        this.addParamName("pattern");
        this.addParamName("replacement");
    }

    /**
     * Execute the function.
     */
    public void execute() {
        String text = this.getVariable("text").toString();
        String pattern = this.getVariable("pattern").toString();
        String replacement = this.getVariable("replacement").toString();
        // String.replace works on literal text, not a regular expression, and replaces every
        // occurrence. An empty pattern inserts the replacement around each character, so "ab" with
        // "-" becomes "-a-b-".
        this.setResult(new ExpressionString(text.replace(pattern, replacement), false));
    }
}
