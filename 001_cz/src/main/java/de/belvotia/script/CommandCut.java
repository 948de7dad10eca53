/*
 * Requests a tail call by resolving a function by program name, then by the enclosing function's
 * variable, and handing it with this command's parameters to the envelope of the running function,
 * which runs it once the current run ends.
 */
package de.belvotia.script;

import java.util.ArrayList;

/**
 * Command for cut.
 */
public class CommandCut extends AbstractCommand {
    /** Function name. */
    protected String call;
    /**
     * Constructor.
     * @param call Function name.
     */
    public CommandCut(String call) {
        this.call = call;
        this.params = new ArrayList();
    }

    /** {@inheritDoc} */
    public boolean execute() {
        Function myFunction = getBlock().getFunction();
        // A null envelope means no call is currently running this function, so no cut can be
        // recorded.
        Envelope envelope = myFunction.getEnvelope();
        Function function = myFunction.getProgram().getFunction(call);
        if (function == null) {
            function = (Function)getBlock().getFunction().getVariable(call);
        }
        if (function == null) {
            System.err.println("Undefined function " + call);
        } else if (envelope == null) {
            System.err.println("Cut outside a call: " + call);
        } else {
            envelope.setCut(function, params);
        }
        return true;
    }
}
