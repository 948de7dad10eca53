/*
 * Parses a script text and runs its function named "debut", exposing string parameters to it as
 * properties of an object called "args". Before running, it points the static ScriptEnvironment at
 * the jobpools, jobs and history states of the shared domain instance, and returns the function's
 * result as a string.
 */
package cz.zenvovan.util;

import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import de.belvotia.script.ExpressionString;
import de.belvotia.script.Function;
import de.belvotia.script.ObjectImpl;
import de.belvotia.script.Program;
import de.belvotia.script.ProgramBuilder;
import de.belvotia.script.taskpool.ScriptEnvironment;

import java.util.Iterator;
import java.util.Map;

public class ScriptRuntime {
    
    public String execute(String script) {
        return execute(script, null);
    }

	/**
	 * Runs the function "debut" of the script with the given params as "args".
	 * @param script
	 */
	public String execute(String script, Map params) {
        Program program = ProgramBuilder.newInstance().parse(script);
        String functionName = "debut";
        String result  = null;
        // The result stays null when the script does not parse to a program or has no "debut"
        // function.
        if(program != null) {
        	Function f = program.getFunction(functionName);
            if(f != null) {
                if(params != null) {
                    ObjectImpl obj = new ObjectImpl( "args");
                    for( Iterator iter = params.keySet().iterator(); iter.hasNext();) {
                        String name = (String)iter.next();
                        // Keys and values must be Strings; each value is evaluated as an
                        // expression before it becomes a property.
                        String value = (String)params.get(name);
                        obj.setProperty( name, new ExpressionString( value, false).evaluate());
                    }
                    f.setObject( "args", obj);
                }

                ScriptEnvironment.setPools(TaskpoolLowLevelDomain.getInstance().getJobpools());
                ScriptEnvironment.setJobs(TaskpoolLowLevelDomain.getInstance().getJobs());
                ScriptEnvironment.setHistoryStates(TaskpoolLowLevelDomain.getInstance().getHistoryStates());
                                
                f.execute();
                
                result  = f.getResult().toString();
            }
        }
        return result;
	}
	
}
