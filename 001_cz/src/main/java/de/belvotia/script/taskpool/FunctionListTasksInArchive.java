/*
 * Lists archived tasks by running the inherited listing with true.
 */
package de.belvotia.script.taskpool;

public class FunctionListTasksInArchive extends FunctionListTasks 
{
	public FunctionListTasksInArchive(String name)
	{
		super(name);
	}
	
	public void execute()
	{
		execute(true);
	}
}
