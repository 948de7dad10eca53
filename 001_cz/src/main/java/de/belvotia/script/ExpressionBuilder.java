package de.belvotia.script;

import de.belvotia.util.AbstractTokenizer;
import de.belvotia.util.Token;

/**
 * Expression parser builder.
 */
public abstract class ExpressionBuilder {
    /**
     * Get instance.
     * @return Instance.
     */
    public static ExpressionBuilder newInstance() {
        // Each call creates a new ExpressionBuilderImpl, and every parse in CommandBuilderImpl
        // takes its own instance from here.
        return new ExpressionBuilderImpl();
    }

    /**
     * Parse expression from a character sequence with default starting lexical element.
     * @param text Character sequence with expression description.
     * @return Expression.
     */
    public abstract Expression parse(String text);
    /**
     * Parse expression from a tokenizer with default starting lexical element.
     * @param tokenizer Tokenizer with expression description.
     * @return Expression.
     */
    public abstract Expression parse(AbstractTokenizer tokenizer);
    /**
     * Parse expression from a tokenizer with user-defined starting lexical element.
     * @param tokenizer Tokenizer with expression description.
     * @param nextToken Token.
     * @return Expression.
     */
    public abstract Expression parse(AbstractTokenizer tokenizer, Token nextToken);
}
