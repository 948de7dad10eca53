/*
 * Abstract factory for block parsers; newInstance always returns a BlockBuilderImpl. Both parse
 * methods read one block from the tokenizer, with or without a required semicolon.
 */
package de.belvotia.script;

import de.belvotia.util.AbstractTokenizer;

public abstract class BlockBuilder {

    public static BlockBuilder newInstance() {
        return new BlockBuilderImpl();
    }

    public abstract Block parse(AbstractTokenizer tk);

    public abstract Block parse(AbstractTokenizer tk, boolean needSemicolon);
}
