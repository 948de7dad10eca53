/*
 * Evaluates one script function call and returns its result. It resolves the name to a Function in
 * this order: a fresh built-in chosen by exact name, then a function of the program, then a
 * variable of the enclosing function. It then binds the argument expressions to the parameter
 * names in order, runs the function with this call as its envelope, and restores the function's
 * variables and objects afterwards. During execution the called function can call setCut, and the
 * loop then runs that next function with new arguments before returning.
 */
package de.belvotia.script;

import cz.zenvovan.script.FunctionGetConfig;
import cz.zenvovan.script.FunctionGetFilters;
import cz.zenvovan.script.FunctionGetPoolsImpl;
import cz.zenvovan.script.FunctionGetSelectedPools;
import cz.zenvovan.script.FunctionLog;
import cz.zenvovan.script.FunctionSearchFulltext;

import de.belvotia.script.taskpool.FunctionABAccess;
import de.belvotia.script.taskpool.FunctionContains;
import de.belvotia.script.taskpool.FunctionCreateTask;
import de.belvotia.script.taskpool.FunctionDeleteFilterIndex;
import de.belvotia.script.taskpool.FunctionGetAccess;
import de.belvotia.script.taskpool.FunctionGetAttributeSession;
import de.belvotia.script.taskpool.FunctionGetComponents;
import de.belvotia.script.taskpool.FunctionGetCurrentUser;
import de.belvotia.script.taskpool.FunctionGetDynamicFields;
import de.belvotia.script.taskpool.FunctionGetMetatag;
import de.belvotia.script.taskpool.FunctionGetMetatagsets;
import de.belvotia.script.taskpool.FunctionGetPool;
import de.belvotia.script.taskpool.FunctionGetPoolsForUser;
import de.belvotia.script.taskpool.FunctionGetRecentlyChangedTasks;
import de.belvotia.script.taskpool.FunctionGetTask;
import de.belvotia.script.taskpool.FunctionGetUser;
import de.belvotia.script.taskpool.FunctionGetUsers;
import de.belvotia.script.taskpool.FunctionGetUsersForPool;
import de.belvotia.script.taskpool.FunctionIndexTaskForFilter;
import de.belvotia.script.taskpool.FunctionListTasks;
import de.belvotia.script.taskpool.FunctionListTasksInArchive;
import de.belvotia.script.taskpool.FunctionReindexTaskForFilter;
import de.belvotia.script.taskpool.FunctionReplaceString;
import de.belvotia.script.taskpool.FunctionSetAttributeSession;
import de.belvotia.script.taskpool.FunctionStoreConfig;
import de.belvotia.script.taskpool.FunctionTransform;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ExpressionCall extends Expression implements Envelope{

	protected String functionName;
	protected List params;
	/**
	 * Continuation target set through setCut while a function runs; it is reset to null before
	 * each run, so only a request made during that run counts.
	 */
	protected Function cut;
	/**
	 * Arguments for the continuation; they replace params on the next loop pass.
	 */
	protected List cutParams;
	/**
	 * Handed to the resolved function through setClassObject before it runs, including when it
	 * came from the program or a variable.
	 */
	protected Value classObj;
	
	public ExpressionCall(String name){
		functionName=name;
		params=new ArrayList();
	}
	
	public void setClassObject(Value v){
		classObj=v;
	}
	
	public Value evaluate(){
		Function f=null;
		
		// Names are matched exactly and case-sensitively, and each built-in is created anew per
		// evaluation, so built-ins keep no state between calls.
		if (functionName.equals("properties")){
			f=new FunctionProperties("properties");
		}else if (functionName.equals("instanceof")){
			f=new FunctionInstanceOf("instanceof");
		}else if (functionName.equals("charAt")){
			f=new FunctionCharAt("charAt");
		}else if (functionName.equals("toUpperCase")){
			f=new FunctionUpperCase("toUpperCase");
		}else if (functionName.equals("stringBefore")){
			f=new FunctionStringBefore("stringBefore");
		}else if (functionName.equals("parseInt")){
			f=new FunctionParseInt("parseInt");
		}else if (functionName.equals("ascii")){
			f=new FunctionAscii("ascii");
		}else if (functionName.equals("getMillis")){
			f=new FunctionMillis(functionName);
		}else if (functionName.equals("indexOf")){
			f=new FunctionIndexOf(functionName);
		}else if (functionName.equals("substring")){
			f=new FunctionSubstring(functionName);
		}else if (functionName.equals("readFile")){
			f=new FunctionReadFile("readFile");
		}else if (functionName.equals("writeFile")){
			f=new FunctionWriteFile("writeFile");
		}else if (functionName.equals("eval")){
			// eval and exec get the enclosing function and import gets the program, so these names
			// need a command set through setCommand first.
			f=new FunctionEval("eval",getCommand().getBlock().getFunction());
		}else if (functionName.equals("exec")){
			f=new FunctionExec("exec",getCommand().getBlock().getFunction());
		}else if (functionName.equals("import")){
			f=new FunctionImport("import",getCommand().getBlock().getFunction().getProgram());
		}else if (functionName.equals("today")){
			f=new FunctionToday(functionName);
		}else if (functionName.equals("dateDiff")){
			f=new FunctionDateDiff(functionName);
		}else if (functionName.equals("dateCompare")){
			f=new FunctionDateCompare(functionName);
		}else if (functionName.equals("sendMail")){
			f=new FunctionSendMail(functionName);
		}else if (functionName.equals("stdout")){
			f=new FunctionStdOut(functionName);
		}else if (functionName.equals("replacePlaceholders")){
			f=new FunctionReplacePlaceholders(functionName);
		}else if (functionName.equals("tp_transform")){
			f=new FunctionTransform("tp_transform");
		}else if (functionName.equals("tp_getComponents")){
			f=new FunctionGetComponents("tp_getComponents");
		}else if (functionName.equals("tp_getMetatagsets")){
			f=new FunctionGetMetatagsets("tp_getMetatagsets");
		}else if (functionName.equals("tp_getMetatag")){
			f=new FunctionGetMetatag("tp_getMetatag");
		}else if (functionName.equals("tp_getPool")){
			f=new FunctionGetPool(functionName);
		}else if (functionName.equals("tp_getPools")){
			f=new FunctionGetPoolsImpl(functionName);
		}else if (functionName.equals("tp_getSelectedPools")){
			f=new FunctionGetSelectedPools(functionName);
		}else if (functionName.equals("tp_getTask")){
			f=new FunctionGetTask(functionName);
		}else if (functionName.equals("tp_getFilters")){
			f=new FunctionGetFilters(functionName);
		}else if (functionName.equals("tp_getUsers")){
			f=new FunctionGetUsers(functionName);
		}else if (functionName.equals("tp_getUser")){
			f=new FunctionGetUser(functionName);
		}else if (functionName.equals("tp_getCurrentUser")){
			f=new FunctionGetCurrentUser(functionName);
		}else if (functionName.equals("tp_storeConfig")){
			f=new FunctionStoreConfig(functionName);
		}else if (functionName.equals("tp_indexTaskForFilter")){
			f=new FunctionIndexTaskForFilter(functionName);
		}else if (functionName.equals("tp_reindexTaskForFilter")){
			f=new FunctionReindexTaskForFilter(functionName);
		}else if (functionName.equals("tp_getRecentlyChangedTasks")){
			f=new FunctionGetRecentlyChangedTasks(functionName);
		}else if (functionName.equals("tp_deleteFilterIndex")){
			f=new FunctionDeleteFilterIndex(functionName);
		}else if (functionName.equals("tp_getConfig")){
			f=new FunctionGetConfig(functionName);
		}else if (functionName.equals("tp_searchFulltext")){
			f=new FunctionSearchFulltext(functionName);
		}else if (functionName.equals("tp_log")){
			f=new FunctionLog(functionName);
		}else if (functionName.equals("tp_listTasks")){
			f=new FunctionListTasks(functionName);
		}else if (functionName.equals("tp_listTasksInArchive")){
			f=new FunctionListTasksInArchive(functionName);
		}else if (functionName.equals("tp_replaceString")){
			f=new FunctionReplaceString(functionName);
		}else if (functionName.equals("tp_setAttributeSession")){
			f=new FunctionSetAttributeSession(functionName);
		}else if (functionName.equals("tp_getAttributeSession")){
			f=new FunctionGetAttributeSession(functionName);
		}else if (functionName.equals("tp_getDynamicFields")){
			f=new FunctionGetDynamicFields(functionName);
		}else if (functionName.equals("ab_isAccess")){
			f=new FunctionABAccess(functionName);
		}else if (functionName.equals("tp_getAccess")){
			f=new FunctionGetAccess(functionName);
		}else if (functionName.equals("tp_getUsersForPool")){
			f=new FunctionGetUsersForPool(functionName);
		}else if (functionName.equals("tp_getPoolsForUser")){
			f=new FunctionGetPoolsForUser(functionName);
		}else if (functionName.equals("tp_createTask")){
			f=new FunctionCreateTask(functionName);
		}else if (functionName.equals("contains")){
			f=new FunctionContains(functionName);
		}else{
			// Any name not listed above is looked up among the program's functions; a built-in
			// name therefore shadows a program function of the same name.
			f=getCommand().getBlock().getFunction().getProgram().getFunction(functionName);
		}
		// Used only if the program has no such function; the variable's value is cast to Function.
		if (f==null)
			f=(Function)getCommand().getBlock().getFunction().getVariable(functionName);
		
		
		if (f==null){
			// An unknown name is reported on stderr and the call yields null, not an
			// ExpressionNil.
			System.err.println("Undefined function "+functionName);
			return null;
		}
		f.setClassObject(classObj);
		Value retVal=null;
		List prms=params;
		Map vars=null;
		Map objs=null;
		// a called function may set a cut to continue with another function
		while (f!=null){
			// Variables and objects are snapshotted only when no snapshot is pending. When a
			// function cuts to itself, the first snapshot is kept, so the final restore returns it
			// to its state before the whole chain.
			if (vars==null){
				vars=f.cloneVariables();
				objs=f.cloneObjects();
			}
			// Parameters pair with arguments by position; extra arguments are ignored. With
			// parameters (a, b) and one argument x, a is bound to x, "Too few parameters" is
			// printed, and b keeps its current value.
			Iterator it=f.getParamNames().iterator();
			Iterator it2=prms.iterator();
			while (it.hasNext()){
				if (!it2.hasNext()){
					System.err.println("Too few parameters");
					break;
				}
				String paramName=(String)it.next();
				Expression param=(Expression)it2.next();
				// The unevaluated Expression object is bound, not a computed Value.
				f.setVariable(paramName,param);
			}
			cut=null;
			// This call is set as the envelope so the running function can reach setCut. The
			// previous envelope is put back after the run, which also happens after an exception
			// because the catch swallows it.
			Envelope outer=f.getEnvelope();
			f.setEnvelope(this);
			try{
				f.execute();
				retVal=f.getResult();
			}catch (Exception e){
				// A failing function yields an ExpressionNil result and the chain still proceeds
				// with any cut set before the failure.
				retVal=new ExpressionNil();
				e.printStackTrace();
			}
			f.setEnvelope(outer);
			// cutParams is read even when no cut was requested; in that case f becomes null and
			// the value is never used.
			prms=cutParams;	
			// Restore happens when leaving a function for a different one or ending the chain.
			// Clearing the snapshot makes the next function take its own.
			if (f!=cut){
				f.restoreVariables(vars);
				f.restoreObjects(objs);
				vars=null;
				objs=null;
			}	
			f=cut;
		}
		return retVal;
	}
	
	/**
	 * Order of calls sets argument positions, which must match the order of the callee's parameter
	 * names.
	 */
	public void addParameter(Expression expr){
		params.add(expr);
	}

	/**
	 * Arguments get the same command so that calls nested inside them can resolve names through
	 * it.
	 */
	public void setCommand(Command cmd){
		super.setCommand(cmd);
		Iterator it=params.iterator();
		while (it.hasNext()){
			Expression expr=(Expression)it.next();
			expr.setCommand(cmd);
		}
	}

	/**
	 * Called by a running function through its envelope. evaluate then continues with function and
	 * p instead of returning; a null function ends the chain after the current run.
	 */
	public void setCut(Function function,List p){
		cut=function;
		cutParams=p;
	}
}
