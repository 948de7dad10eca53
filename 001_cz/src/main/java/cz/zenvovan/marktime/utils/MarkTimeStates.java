/*
 * Constants for marktime synchronization modes and task states, plus checks on a marktime id
 * string.
 */
package cz.zenvovan.marktime.utils;

public class MarkTimeStates {

    static final public int MARKTIME_SYNCHRONIZATION_NEVER = 0;
    static final public int MARKTIME_SYNCHRONIZATION_AUTO = 1;
    static final public int MARKTIME_SYNCHRONIZATION_MANUAL = 2;

    static final public int MARKTIME_TASK_STATE_INACTIVE = 0;
    static final public int MARKTIME_TASK_STATE_ACTIVE = 1;
    static final public int MARKTIME_TASK_STATE_CREATING = 2;
    static final public int MARKTIME_TASK_STATE_OTHER = 3;

    /**
     * isMarktimeIdValid and existMarktimeId give the same result.
     */
    public static boolean isMarktimeIdValid(String mtId) {
        return mtId != null && !mtId.equals("") && !mtId.equals("ERROR");
    }

    public static boolean existMarktimeId(String mtId) {
        return mtId != null && !mtId.equals("") && !mtId.equals("ERROR");
    }

    /**
     * Only null or "" count as missing, so "ERROR" is neither valid nor missing.
     */
    public static boolean notExistMarktimeId(String mtId) {
        return mtId == null || mtId.equals("");
    }
}
