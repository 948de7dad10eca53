package cz.zenvovan.helpdesk.agents;

import de.belvotia.script.ObjectImpl;

/** Interface for ABC component conditions.
 * 
 *
 */
public interface AbcCondition {
    /** Tests whether the given task fulfills that condition. */
    public boolean isFullfilled(ObjectImpl task);
}
