/*
 * Message contract: a data payload, sending to a named channel, and lifecycle calls for accepting,
 * rejecting and confirming, with matching state queries.
 */
package cz.zenvovan.helpdesk.messaging;

public interface Message {
	
	public void send( String channel);
	
	public Object getData();
	
	public void setData( Object object);
	
	public void discard();
	
	public void close();
	
	public void reject();
	
	public void accept();
	
	public void confirmAccepted();
	
	public void confirmProcessed();
	
	public void confirmDelivery();
	
	public boolean isDelivered();
	
	public boolean isProcessed();
	
	public boolean isRejected();
	
}
