/*
 * Starts a named function on a new thread. Arguments are bound to its parameters in the calling
 * thread, and execution goes on without waiting. Unlike CommandCall, it neither clones nor
 * restores the callee's variables, so they stay bound after the fork.
 */
package de.belvotia.script;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Command for launching a new thread.
 */
public class CommandFork extends AbstractCommand {
    /** Function name. */
    protected String call;
    /**
     * Constructor.
     * @param call Function name.
     */
    public CommandFork(String call) {
        this.call = call;
        this.params = new ArrayList();
    }

    /** {@inheritDoc} */
    public boolean execute() {
        Function function = getBlock().getFunction().getProgram().getFunction(call);
        if (function == null) {
            function = (Function)getBlock().getFunction().getVariable(call);
        }
        if (function == null) {
            System.err.println("Undefined function " + call);
            return false;
        }
        // Binding is positional. Extra arguments are ignored, and if there are too few, binding
        // stops after a message.
        Iterator iter = function.getParamNames().iterator();
        Iterator iter2 = params.iterator();
        while (iter.hasNext()) {
            if (!iter2.hasNext()) {
                System.err.println("Too few parameters");
                break;
            }
            String name = (String)iter.next();
            Expression expression = (Expression)iter2.next();
            function.setVariable(name, expression);
        }
        // The anonymous Runnable can only capture a final local, so the function is copied into
        // one.
        final Function function2 = function;
        Thread t = new Thread(new Runnable() {
            public void run() {
                function2.execute();
            }
        });
        t.start();
        // Returns false right after start(), so the thread runs alongside the rest of the caller's
        // block.
        return false;
    }
}
