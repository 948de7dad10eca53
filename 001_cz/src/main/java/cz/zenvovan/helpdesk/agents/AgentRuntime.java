package cz.zenvovan.helpdesk.agents;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Dynamic part of agent. 
 */
public class AgentRuntime {
	
	/** the behaviour, the agent responds to incoming messages with */
	protected Agent agent;
	
	/** period in milliseconds to call the loop(). 0 means no looping  */
	protected int period;
	
	/** where to deliver the answer message to */
	protected Map mailboxes;
	
	/** The active flag sets if the scheduled loop keeps running */
	protected boolean active;
	
	/** thread managing loop() */
	private Thread thread;
	
	/** log4j */
	private static Logger log = Logger.getLogger(AgentRuntime.class);

	/**
	 * Constructs the runtime with 0 scheduling. 
	 * @param agent we attach to 
	 */
	public AgentRuntime(Agent agent) {
		this(agent, 0);
	}
	
	/**
	 * Constructs the runtime not starting loop scheduling. 
	 * @param agent we attach to
	 */
	public AgentRuntime(Agent agent, boolean active) {
		this(agent, 0, active);
	}

	/**
	 * Constructs the runtime with defined scheduling of the loop. 
	 * @param agent we attach to
	 * @param period interval for loop() in milliseconds
	 */
	public AgentRuntime(Agent agent, int period) {
		this(agent, period, true);
	}

	/**
	 * Constructs the runtime with defined scheduling of the loop. 
	 * @param agent we attach to
	 * @param period interval for loop() in milliseconds
	 */
	public AgentRuntime(Agent agent, int period, boolean active) {
		this.agent = agent;
		this.period = period;
		this.active = active;
		mailboxes = new HashMap();
		// With a nonzero period this starts the first tick thread at once. Period 0 starts no
		// thread at all.
		schedule(this);
	}

	public boolean isActive() {
		return active;
	}

	public void activate() {
		this.active = true;
	}
	
	public void deActivate() {
		this.active = false;
	}

	
	/**
	 * Delivers posted data to appropriate direction. In case the direction does
	 * not have specified destination data are discarded.
	 * @param whom
	 * @param data
	 */
	public void post(int whom, Object data) {
		// Addressees are keyed by their number. With no mailbox registered for that number, the
		// data is discarded.
		Collection coll = (Collection) mailboxes.get(new Integer(whom));
		if (coll != null) {
			Iterator iter = coll.iterator();
			while (iter.hasNext()) {
				Mailbox mailbox = (Mailbox) iter.next();
				mailbox.newPost(data);
			}
		}
	}

	/**
	 * Registers a mailbox for the given addressee
	 * @param addressee
	 * @param mailbox
	 */
	public void add(int addressee, Mailbox mailbox) {
		Collection coll = (Collection) mailboxes.get(new Integer(addressee));
		if (coll == null)
			mailboxes.put(new Integer(addressee), coll = new HashSet());
		coll.add(mailbox);
	}
	
	/**
	 * Schedules the next tick of loop 
	 * @param runtime
	 */
	protected void schedule(final AgentRuntime runtime) {
		// Each tick runs loop(), sleeps period ms and then starts a new thread for the next tick.
		// For example, with period 2000, loop() runs about every 2 s plus its own run time. If
		// active is false, the tick ends without scheduling another.
		if (period != 0) {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						if (active) {
                            agent.loop();
                            Thread.sleep(period);
                            schedule(runtime);
						}
					} catch (InterruptedException e) {
						// An interrupt during the sleep ends the chain with no further tick.
						log.debug("AgentRuntime stopping");
					}
				}
			});
			// Holds only the newest tick thread, which is the one stop() interrupts.
			this.thread = thread;
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}
	}
	
	/**
	 * Stops the loop() function in AgentRuntime. So no new loop() will be called.
	 */
	public void stop() {
		// With period 0 no thread was ever created, so this does nothing.
		if (thread != null)
			thread.interrupt();
	}

}
