package cz.zenvovan.helpdesk.agents;

import de.belvotia.script.ObjectImpl;

/** Interface for ABC component actions.
 * 
 *
 */
public interface AbcAction {
    /**
     * Runs once for each task that met every condition of the agent in the same loop.
     */
    public void perform(ObjectImpl task);
}
