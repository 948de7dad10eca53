package cz.zenvovan.jobpool.logic.notification;

import cz.zenvovan.jobpool.beans.Jobpool;

import de.belvotia.script.ExpressionBoolean;
import de.belvotia.script.ObjectImpl;
import de.belvotia.script.Value;
import de.belvotia.script.taskpool.ScriptRuntime;
import de.belvotia.util.Converter;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Support utility for Notification classes
 *
 */
public class UtilsNotification {
    /**
     * The shared ScriptRuntime
     */
    private static ScriptRuntime runtime = ScriptRuntime.newInstance();

    /** Get property value as a String from property tree
     * like : task.date.name, this shortend to task, date, name, etc.
     * @param methods
     * @param vars
     * @return String at last property
     */
    public static String getProperty(String[] methods, Map<String, ObjectImpl> vars) {
        try {
            Value methodObj = null;
            for (String method : methods) {
                // The first name is looked up in vars, each later one on the previous object.
                methodObj = methodObj == null ? vars.get(method) : ((ObjectImpl) methodObj).getProperty(method);
            }
            // A null result throws here; any failure is logged with the dotted path and null is
            // returned, which callers read as empty or as a failed number.
            return methodObj.toString();
        } catch (Exception e) {
            StringBuffer sb = new StringBuffer();
            if (methods != null && methods.length >0) {
                final int l = methods.length;
                sb.append(methods[0]);
                for (int i=1;i<l;i++) {
                    sb.append(".").append(methods[i]);
                }
            }
            else {
                // An empty or null path is logged as "null".
                sb.append("null");
            }
            Logger.getLogger(NotificationSender.class).error("Property failed:" + sb + ", exception: " + e);
            return null;
        }
    }

    /** Get property value as a Object from property tree
     * like : task.date.name, this shortend to task, date, name, etc.
     * @param methods
     * @param vars
     * @return Value at last property
     */
    public static Value getProperties(String[] methods, Map<String, ObjectImpl> vars) {
        try {
            Value methodObj = null;
            for (String method : methods) {
                methodObj = methodObj == null ? vars.get(method) : ((ObjectImpl) methodObj).getProperty(method);
            }
            // Unlike getProperty, no toString, so the value keeps its type.
            return methodObj;
        } catch (Exception e) {
            StringBuffer sb = new StringBuffer();
            if (methods != null && methods.length >0) {
                final int l = methods.length;
                sb.append(methods[0]);
                for (int i=1;i<l;i++) {
                    sb.append(".").append(methods[i]);
                }
            }
            else {
                sb.append("null");
            }
            Logger.getLogger(NotificationSender.class).error("Properties failed:" + sb + ", exception: " + e);
            return null;
        }
    }

    /**
     * Create objects (properties) which are available for evaluating conditions,
     * @param task taskpool task
     * @param jobpool used jobpool
     * @return first parameter for evaluating content(replaceable) condition
     */
    public static Map<String,ObjectImpl> objectsForEvaluating(ObjectImpl task, Jobpool jobpool) {
        Map<String,ObjectImpl> vars = new HashMap<String,ObjectImpl>();
        // These keys are the first names of the property paths and conditions, such as
        // task.poolId.
        vars.put("task", task);
        vars.put("pool", Converter.poolToObject(jobpool));
        return vars;
    }



    /**
     * Evaluating in condition tasks props as expression "task.takenBy.age<100"
     *    "task.status=='STARTED'" "task.history.action=='COMMENTED'"
     * @param vars first parameter for evaluating content(replaceable) condition
     * @param condition evaluating condition
     * @return result of evaluating
     */
    public static boolean isFullfilled(Map<String, ObjectImpl> vars, String condition) {
        Value result;
        // One runtime is shared by all threads; parse and evaluate must run under one lock, or
        // another thread's parse could replace the expression between them.
        synchronized (runtime) {
            runtime.parseExpression(condition);
            result = runtime.evaluateParsedExpression(vars);
        }
        // A non-boolean or null result counts as not fulfilled.
        return result instanceof ExpressionBoolean && ((ExpressionBoolean) result).getBool();

    }

    /**
     * Evaluating in Expression change in task
     * @param vars first parameter for evaluating content(replaceable) condition
     * @return result of evaluating
     */
    public static Boolean taskChanged(Map<String, ObjectImpl> vars) {
        // True only when the task carries a history entry; a failed lookup counts as no change.
        return getProperties(new String[]{"task", "history"}, vars) != null;
    }
}
