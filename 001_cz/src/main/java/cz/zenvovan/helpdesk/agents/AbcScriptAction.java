package cz.zenvovan.helpdesk.agents;

import de.belvotia.script.ObjectImpl;
import de.belvotia.script.taskpool.ScriptFragment;
import de.belvotia.script.taskpool.ScriptRuntime;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** A scripted ABC action.
 * 
 *
 */
public class AbcScriptAction implements AbcAction {
    protected ScriptRuntime runtime;
    protected String code;
    
    /** Creates a new instance of AbcScriptAction that evaluates the given code. Standard definitions can be loaded via the sf argument.*/
    public AbcScriptAction(String c, ScriptFragment sf) {
        // Definitions in sf are parsed once into this runtime and kept for every perform call. If
        // parsing fails, the trace is printed and the action is still created.
        code = c;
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
     * The script sees the task as the variable task.
     */
    public void perform(ObjectImpl task) {
        Map vars = new HashMap();
        vars.put("task", task);
        runtime.evaluate(code, vars);
    }
}
