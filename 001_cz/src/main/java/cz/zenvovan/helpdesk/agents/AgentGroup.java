package cz.zenvovan.helpdesk.agents;

import java.util.Collection;
import java.util.Iterator;

/**
 * Agents of one group of the agent pool.
 */
public class AgentGroup {
	/** agents of the group */
	protected Collection agents;

	/**
	 * @param agents agents of the group
	 */
	public AgentGroup(Collection agents) {
		this.agents = agents;
	}

	/**
	 * Runs the loop of each agent of the group, one after another.
	 */
	public void runAll() {
		// Every element must be an Agent. A loop that does not return blocks the agents after it.
		Iterator iter = agents.iterator();
		while (iter.hasNext()) {
			((Agent) iter.next()).loop();
		}
	}
}
