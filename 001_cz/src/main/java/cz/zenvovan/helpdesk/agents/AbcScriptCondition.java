package cz.zenvovan.helpdesk.agents;

import de.belvotia.script.ExpressionBoolean;
import de.belvotia.script.ObjectImpl;
import de.belvotia.script.Value;
import de.belvotia.script.taskpool.ScriptFragment;
import de.belvotia.script.taskpool.ScriptRuntime;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** A scripted ABC condition.
 * 
 *
 */
public class AbcScriptCondition implements AbcCondition {
    protected ScriptRuntime runtime;
    protected String cond;
    
    /** Creates a new instance of AbcScriptCondition given the script. The script has access to the
     * "task" variable the contents of which can be read via its getProperty() method.
     * 
     * @param c The condition
     * @param sf The definitions to be loaded
     */
    public AbcScriptCondition(String c, ScriptFragment sf) {
        // If parsing fails, only the trace is printed and the runtime is kept without those
        // definitions.
        cond = c;
        runtime = ScriptRuntime.newInstance();
        
        try {
            if(sf != null) {
                runtime.parse(sf);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * prepareTask(task) is evaluated first, so the condition sees the task as it stands after that
     * call. A result that is not an ExpressionBoolean counts as false.
     */
    public boolean isFullfilled(ObjectImpl task) {
        Map vars = new HashMap();
        vars.put("task", task);
        
        runtime.evaluate("prepareTask(task)", vars);
        
        boolean result = false;
        Value value = runtime.evaluate(cond, vars);
        
        if(value instanceof ExpressionBoolean) {
            result = ((ExpressionBoolean) value).getBool();
        }
        
        return result;
    }
}
