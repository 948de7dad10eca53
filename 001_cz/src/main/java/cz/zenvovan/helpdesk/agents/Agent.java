package cz.zenvovan.helpdesk.agents;

/**
 * Agent interface. 
 * Agent can be imagined as a small robot with its own scheduled behavior. 
 * Typically the agent can be thought as low-level one bean that does something
 * regularily or in response of various inputs. There is one input for direct 
 * messaging among agents and several predefined inputs for various kinds of 
 * events. Loop logic should be implemented in start() and loop() methods.  
 */
public interface Agent {
    /** address of agent */	
	public static int AGENT = 1;
    /** address of the caller that forked another agent - warrant */
	public static int WARRANT = 2;
	
	
	/**
	 * @return identification of the agent that can be used in business logic
	 * for clear agent definition
	 */
	public String getName();

	/**
	 * @return group name agent is associated with
	 */
	public String getGroup();
	
    /**
     * @return Object identifier.
     */
    public int getId();

    /**
     * Starts the agent.
     */
    public void start();

    /**
     * This function is called at time when the bean is taken away so it
     * ends own loop if needed or releases objects if neaded.
     */
    public void stop();
    
    /** 
     * Runs the loop on agent call 
     */
    public void loop();
    
    /**
     * Conveys the message to specified agent using schedule of caller 
     * blocking it until the callee finishes processing.
     * @param agent
     * @param params the parameters
     */
    public Object convey(Agent agent, Object params);
    
    /**
     * Lets the specified agent answer in a separate thread; the result is posted
     * to the WARRANT mailboxes of the returned runtime once it is activated.
     * @param agent
     * @param params the parameters
     */
    public AgentRuntime fork(Agent agent, Object params); 
    
    /**
     * Called by convey method when agent does not need caller's runtime
     * @param agent - the caller
     * @param params - payload
     */
    public Object answer(Agent agent, Object params);
    
    /**
     * Called by convey usually by calling another agent.
     * @param agent - the caller
     * @param params - payload
     * @param runtime - runtime of the caller, may be null
     */
    public Object answer(Agent agent, Object params, AgentRuntime runtime);
    
}
