package cz.zenvovan.helpdesk.agents;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Agent Pool
 */
public class AgentPool {
	/** logger */
	protected Logger log = Logger.getLogger(AgentPool.class);

	/** set of agents. Typically there are a few agents so the fast set access do not 
	 * look necessary. */
	protected Collection agents;
	/** Agent name <-> Agent map */
	protected Map agentsByName;
	/** Agent Id <-> Agent map */
	protected Map agentsById;
	/** group name to agent map */
	protected Map groups;
	/** container to keep several runtimes from various agents */
	private List<AgentRuntime> runtimes;
	
	public AgentPool() {
		agents = new HashSet();
		agentsByName = new HashMap();
		agentsById = new HashMap();
		groups = new HashMap();
		this.runtimes = new ArrayList<AgentRuntime>();
	}
	
	/**
	 * Tries to add the agent to the pool. 
	 * @param agent
	 */
	public void add(Agent agent) {
		addWithId(agent, -1);
	}

	/**
	 * Tries to add the agent to the pool and if successfull also map it by its ID. 
	 * @param agent
	 */
	public void addWithId(Agent agent, int id) {
		agents.add(agent);
		// A second agent with the same name replaces the first in the name map, while both stay in
		// the agents set.
		agentsByName.put(agent.getName(), agent);
		// -1 means no id mapping, so such an agent can be found only by name.
		if (id != -1)
		    agentsById.put(new Integer(id), agent);
		// Agents with a null group are never put into any group.
		if (agent.getGroup() != null) {
			Collection coll = (Collection) groups.get(agent.getGroup());
			if (coll == null)
				groups.put(agent.getGroup(), coll = new HashSet());
			coll.add(agent);
		}
	}
	
	/**
	 * Removes group with specified name from pool
	 * @param name
	 */
	public void removeGroup(String name) {
		// Drops the name and id mappings of every member, but the members stay in the agents set.
		// An unknown group name is ignored.
		Collection group = (Collection)groups.get(name);
		if (group != null) {
			Iterator iter = group.iterator();
			while (iter.hasNext()) {
				Agent agent = (Agent)iter.next();
				agentsByName.remove(agent.getName());
                // Uses the agent's own getId(), which need not equal the id passed to addWithId.
                agentsById.remove(new Integer(agent.getId()));
			}
			groups.remove(name);
		}
	}
	
	/**
	 * Adds the agent to the pool and starts its static behaviour loop in separate thread.
	 * @param agent
	 * @param period period to call agent's loop()
	 */
	public void add(Agent agent, int period) {
		add(agent, -1, period);
	}

	/**
	 * Adds the agent to the pool and starts its static behaviour loop in separate thread.
	 * @param agent
	 * @param period period to call agent's loop()
	 */
	public void add(Agent agent, int id, int period) {
		addWithId(agent, id);
		// The runtime is created active with the given period, so loop() scheduling starts at
		// once. It is kept so that stop() can end it.
		AgentRuntime runtime = new AgentRuntime(agent, period);
		runtimes.add(runtime);
	}
	/**
	 * Looks for agent by name
	 * @param name
	 * @return the found agent
	 */
	public Agent getAgent(String name) {
		return (Agent) agentsByName.get(name);
	}

	/**
	 * Looks for agent by id
	 * @param id 
	 * @return the found agent
	 */
	public Agent getAgent(int id) {
		return (Agent) agentsById.get(new Integer(id));
	}

	/**
	 * @return agents in the group
	 */
	public AgentGroup getGroup(String name) {
		Collection coll = (Collection) groups.get(name);
		// Returns null for an unknown group name.
		return coll != null ? new AgentGroup(coll) : null;
	}

	/**
	 * Agent Pool test
	 */
	public static void main(String[] args) {
		final AgentPool pool = new AgentPool();
		{
		    Agent a1;
			pool.add(a1 = new StandardAgent("TestAgent") {

				/* (non-Javadoc)
				 * @see cz.zenvovan.helpdesk.agents.AbstractAgent#loop()
				 */
				public void loop() {
					System.out.println("*****");
					System.out.println(convey(pool.getAgent("TestAgent2"), "&&&&&"));
				}
			}, 2000);
			Agent a2;
			pool.add(a2 = new StandardAgent("TestAgent2") {
				public Object answer(Agent agent, Object params, AgentRuntime runtime) {
					System.out.println("> " + agent.getName() + " " + params);
					return "###";
				}
			});
            // fork returns an inactive runtime. The mailbox must be added before activate(), or
            // the result reaches no one.
            AgentRuntime runtime = a2.fork(a2, "/////");
			runtime.add(Agent.WARRANT, new Mailbox() {
				public void newPost(Object data) {
					System.out.println("POST: " + data);
				}
			});
            runtime.activate();
			while (true) {
			}
		}
	}
	
    /**
     * Deactivates and stops all runtimes started by the pool.
     */
    public void stop() {
            // Deactivating first stops a running tick from scheduling another. Stopping then
            // interrupts a tick thread that is sleeping.
            for (AgentRuntime ar : runtimes) {
                ar.deActivate();
                ar.stop();
            }
    }
	
}
