package de.belvotia.script;

import java.util.List;

/**
 * An interface that provides the method for setting a cut function.
 */
public interface Envelope {
    /**
     * Set the cut function.
     * @param function Cut function.
     * @param params Cut function parameters.
     */
    public void setCut(Function function, List params);
}
