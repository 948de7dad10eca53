/*
 * Adds an Expression parameter list to Command. params starts null, so a subclass must assign a
 * list before addParameter.
 */
package de.belvotia.script;

import java.util.List;

public abstract class AbstractCommand extends Command {

    protected List params;

    public void addParameter(Expression param) {
        params.add(param);
    }
}
