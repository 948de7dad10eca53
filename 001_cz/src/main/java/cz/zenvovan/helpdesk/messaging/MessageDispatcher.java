package cz.zenvovan.helpdesk.messaging;

public interface MessageDispatcher {
	
	/**
	 * Posts message onto target.
	 * 
	 * @param name name used in register(..)
	 * @param message message to deliver
	 */
	public void send( String name, Message message);
	
	/**
	 * Registers listener receiving Messages sent to the name.
	 * 
	 * @param messageName channel 
	 * @param handler endpoint for listener
	 * @see Message
	 */
	public void register( String messageName, MessageListener handler);
	
	/**
	 * Creates fresh Message.
	 * @return  fresh Message
	 * @see Message#send(String)
	 */
	public Message newMessage();
	
	/**
	 * In MessageDispatcherImpl this only delegates to newMessage(), so both return equivalent
	 * fresh messages.
	 */
	public Message createMessage();
	
}
