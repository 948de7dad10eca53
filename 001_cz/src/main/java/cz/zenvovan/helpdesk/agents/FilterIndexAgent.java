package cz.zenvovan.helpdesk.agents;

/**
 * Static agent which ensures consistent filter index
 */
public class FilterIndexAgent extends StandardAgent {

	/**
	 * Its loop() override is empty, so scheduling it runs nothing.
	 */
	public FilterIndexAgent(String name) {
		super(name);
	}

	/* (non-Javadoc)
	 * @see cz.zenvovan.helpdesk.agents.AbstractAgent#loop()
	 */
	public void loop() {
	}

}
