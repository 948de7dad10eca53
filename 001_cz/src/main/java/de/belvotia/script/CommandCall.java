package de.belvotia.script;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Command for calling a function.
 */
public class CommandCall extends AbstractCommand implements Envelope {
    /** Function name. */
    protected String call;
    /** Cut function. */
    protected Function cut;
    /** Parameters of cut function. */
    protected List cutParams;

    /**
     * Constructor.
     * @param call Function name.
     */
    public CommandCall(String call) {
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
        List par = params;
        Map vars = null;
        Map objs = null;
        do {
            if (vars == null) {
                vars = function.cloneVariables();
                objs = function.cloneObjects();
            }
            Iterator iter = function.getParamNames().iterator();
            Iterator iter2 = par.iterator();
            while (iter.hasNext()) {
                if (!iter2.hasNext()) {
                    System.err.println("Too few parameters");
                    break;
                }
                String name = (String)iter.next();
                Expression expression = (Expression)iter2.next();
                function.setVariable(name, expression);
            }
            cut = null;
            // the envelope of an outer run of the function comes back when this run ends
            Envelope outer = function.getEnvelope();
            function.setEnvelope(this);
            function.execute();
            function.setEnvelope(outer);
            par = cutParams;
            // A cut to the same function keeps its current variables and objects
            if (function != cut) {
                function.restoreVariables(vars);
                function.restoreObjects(objs);
                vars = null;
                objs = null;
            }
            function = cut;
        } while (function != null);
        
        return false;
    }

    /** {@inheritDoc} */
    public void setCut(Function function, List params) {
        cut = function;
        cutParams = params;
    }
}
