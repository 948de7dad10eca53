/*
 * Orders task script objects by a boolean script expression over obj1 and obj2 that is true when
 * obj1 should come first. The constructor parses the expression once and substitutes a built-in
 * rule for DEFAULT. compare evaluates it with both objects bound, then again with them swapped, to
 * tell after from equal.
 */
package de.belvotia.script.taskpool;

import de.belvotia.script.ExpressionBoolean;
import de.belvotia.script.ObjectImpl;
import de.belvotia.script.Value;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Comparator for task, that use script language for task's comparison.
 */
class TaskComparator implements Comparator {
    /**
     * Each comparator has its own runtime, because the parsed tmp_eval function and its bound
     * variables live in that runtime.
     */
    private ScriptRuntime runtime = ScriptRuntime.newInstance();
    private static Logger log = Logger.getLogger(TaskComparator.class);


   public TaskComparator(String sorting, boolean archiv){
       // DEFAULT is matched ignoring case. The active rule orders by sideTask, then sortPriority,
       // then userRole. For equal role 1 it then orders by toDeadline, and for role 2 by handover.
       // It falls back to sequenceId when deadlines match. The archive rule puts larger archived
       // values first.
       if (sorting.equalsIgnoreCase("DEFAULT"))
           if(!archiv)
               sorting = "(obj1.sideTask < obj2.sideTask) | (obj1.sideTask = obj2.sideTask & obj1.sortPriority < obj2.sortPriority) | (obj1.sideTask = obj2.sideTask & obj1.sortPriority = obj2.sortPriority & obj1.userRole < obj2.userRole) | (obj1.sideTask = obj2.sideTask & obj1.sortPriority = obj2.sortPriority & obj1.userRole = obj2.userRole & obj1.userRole = 1 & obj1.toDeadline < obj2.toDeadline) | (obj1.sideTask = obj2.sideTask & obj1.sortPriority = obj2.sortPriority & obj1.userRole = obj2.userRole & obj1.userRole = 2 & obj1.handover < obj2.handover) | (obj1.sideTask = obj2.sideTask & obj1.sortPriority = obj2.sortPriority & obj1.userRole = obj2.userRole & obj1.toDeadline = obj2.toDeadline & obj1.sequenceId < obj2.sequenceId)";
           else
               sorting = "obj1.archived > obj2.archived";
       
        runtime.parseExpression(sorting);
   }   

   public int compare(Object obj1, Object obj2) {
      // A result that is neither ExpressionBoolean nor null leaves 0, meaning equal.
      int compare = 0;
        ObjectImpl object1 = (ObjectImpl) obj1;
        ObjectImpl object2 = (ObjectImpl) obj2;

        Map<String, ObjectImpl> vars = new HashMap();
        vars.put("obj1", object1);
        vars.put("obj2", object2);

        Value result = runtime.evaluateParsedExpression(vars);

        if(result instanceof ExpressionBoolean){
            boolean resultBoolean = ((ExpressionBoolean)result).getBool();

            // Example: obj1 before obj2 gives -1. If false but the swapped test is true, the
            // result is 1. If both are false, the two tasks count as equal and give 0.
            if(resultBoolean)
                compare = -1;
            else {
                vars.put("obj1", object2);
                vars.put("obj2", object1);
                Value reverse = runtime.evaluateParsedExpression(vars);
                compare = (reverse instanceof ExpressionBoolean && ((ExpressionBoolean)reverse).getBool()) ? 1 : 0;
            }
        }

        // When evaluation yields null, it is rerun with obj1 bound to both names; a non-null
        // result then gives -1, otherwise 1.
        if(result == null){
          vars.put("obj2", object1);
          result = runtime.evaluateParsedExpression(vars);
          compare = (result != null)? -1 : 1;
        }
        
        return compare;        

    }
}
