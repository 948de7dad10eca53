/*
 * Holds the dispatcher and a data object; send hands this message to the dispatcher under the
 * channel name. Lifecycle calls do nothing and state queries always return false.
 */
package cz.zenvovan.helpdesk.messaging;

public class MessageImpl implements Message {

	protected MessageDispatcher dispatcher;
	
	protected Object object;
	
	/**
	 * A non-MessageDispatcher argument throws ClassCastException.
	 */
	public MessageImpl( Object dispatcher) {
		this.dispatcher = (MessageDispatcher) dispatcher;
	}

	public void send( String channel) {
		this.dispatcher.send( channel, this);
	}

	public void setData( Object object) {
		this.object = object;
	}
	
	public Object getData() {
		return this.object;
	}
	
	public void discard() {}
	
	public void close() {}
	
	public void reject() {}
	
	public void accept() {}
	
	public void confirmAccepted() {}
	
	public void confirmProcessed() {}
	
	public void confirmDelivery() {}
	
	public boolean isDelivered() { return false;}
	
	public boolean isProcessed() { return false;}
	
	public boolean isRejected() { return false;}
	
	/**
	 * With no data set, toString throws NullPointerException.
	 */
	@Override
	public String toString() {
		return this.getData().toString();
	}
}
