/*
 * Callback; MessageDispatcherImpl calls onMessage on a separate thread per listener.
 */
package cz.zenvovan.helpdesk.messaging;

public interface MessageListener {
	
	public void onMessage( Message message);
	
}
