package cz.zenvovan.helpdesk.agents;

/**
 * Abstract class implementing basic functionality of agents.
 */
public abstract class AbstractAgent implements Agent {
    /** Agent name that is used as unique address of agent */
    public String name;
    /** Group associated with agent, null means the agent belongs to no group. */
    public String group;

	/**
	 * @param name Agent name that will identify agent from outside
	 * @param group the group the agent will be associated with
	 */	
	public AbstractAgent(String name, String group) {
		this.name = name;
		this.group = group;
	}

	/**
	 * @param name Agent Name
	 */
	public AbstractAgent(String name) {
		this.name = name;
	}

	/* (non-Javadoc)
	 * @see cz.zenvovan.helpdesk.agents.Agent#getName()
	 */
	public String getName() {
		return name;
	}

	/* (non-Javadoc)
	 * @see cz.zenvovan.helpdesk.agents.Agent#getGroup()
	 */
	public String getGroup() {
		return group;
	}
	
	/* (non-Javadoc)
	 * @see cz.zenvovan.helpdesk.agents.Agent#convey(cz.zenvovan.helpdesk.agents.Agent)
	 */
	public Object convey(final Agent agent, Object params) {
		// Runs the callee's answer on the caller's own thread, so the call blocks until the callee
		// returns.
		return agent.answer(this, params);
	}
	
	/* (non-Javadoc)
	 * @see cz.zenvovan.helpdesk.agents.Agent#fork(cz.zenvovan.helpdesk.agents.Agent)
	 */
	public AgentRuntime fork(final Agent agent, final Object params) {
		// The runtime starts inactive, so the forked thread holds its result until the caller has
		// added WARRANT mailboxes and called activate(). A post made earlier would find no mailbox
		// and be dropped.
		final AgentRuntime runtime = new AgentRuntime(this, false);
		final Agent me = this;
		new Thread(new Runnable() {
		    public void run() {
		    	// The callee gets the forked runtime. Its result is posted to the WARRANT
		    	// mailboxes rather than returned to the caller.
		    	Object result = agent.answer(me, params, runtime);
		    	// wait until the caller activates the runtime before posting the result
		    	while (!runtime.isActive()) {
		    	}
                runtime.post(Agent.WARRANT, result);
		    }
		}).start();
		return runtime; 
	}
}
