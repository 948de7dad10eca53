package cz.zenvovan.helpdesk.agents;

/**
 * Standard implementation 
 */
public abstract class StandardAgent extends AbstractAgent {
	
	public StandardAgent(String name) {
		super(name);
	}

	public StandardAgent(String name, String group) {
		super(name, group);
	}

    public void start() { }
    
    public void stop() { }
	
	/**
	 * Does nothing by default 
	 */
	public void loop() {
	}
	
    /**
     * Returns null by default 
     */
	public Object answer(Agent agent, Object params) {
		// Forwards with a null runtime, so subclasses need to override only the three-argument
		// form.
		return answer(agent, params, null);
	}

    /**
     * Returns null by default 
     */
	public Object answer(Agent agent, Object params, AgentRuntime runtime) {
		return null;
	}

    /**
     * Every StandardAgent reports id 0 unless a subclass overrides this.
     */
    public int getId() {
        return 0;
    }

}
