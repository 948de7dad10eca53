package de.belvotia.script;

import de.belvotia.util.AbstractTokenizer;
import de.belvotia.util.Token;

/**
 * Abstract factory for command parsers; newInstance always returns a CommandBuilderImpl.
 * BlockBuilderImpl passes the token it already read, or null for the first command inside braces.
 */
public abstract class CommandBuilder {

    public static CommandBuilder newInstance() {
        return new CommandBuilderImpl();
    }

    public abstract Command parse(AbstractTokenizer tk, Token token);

    public abstract Command parse(AbstractTokenizer tk, Token token,
            boolean needSemicolon);

}
