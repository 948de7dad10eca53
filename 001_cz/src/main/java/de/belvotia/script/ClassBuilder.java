package de.belvotia.script;

import de.belvotia.util.AbstractTokenizer;

/**
 * Abstract factory for class parsers; newInstance always returns a ClassBuilderImpl.
 */
public abstract class ClassBuilder {

    public static ClassBuilder newInstance() {
        return new ClassBuilderImpl();
    }

    public abstract ScriptClass parse(AbstractTokenizer tk);

}
