/*
 * Maps each channel name to a HashSet of listeners; register creates the set on first use, and
 * send starts one new thread per listener of that name to call onMessage. Delivery is therefore
 * asynchronous and unordered, and send returns before any listener runs; an unregistered name
 * delivers nothing. newMessage builds messages bound to this dispatcher through HelpdeskFactory.
 */
package cz.zenvovan.helpdesk.messaging;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class MessageDispatcherImpl implements MessageDispatcher {

	protected HashMap mapping = new HashMap();
	
	public MessageDispatcherImpl() {
	}
	
	public void send( String name, Message message) {
		this.send( name, message, false);
	}
	
	protected void send( String name, final Message message, boolean synchro) {
		// Only synchro true locks the dispatcher; the public send always passes false.
		if ( synchro) { 
			synchronized ( this) {
				this.send( name, message, null);	
			}
		}
		else {
			this.send( name, message, null);
		}
	}
	
	protected void send( final String name, final Message message, Object placeHolder) {
		// The count is mapping.size(), the number of names: two names with three listeners each
		// print 2.
		System.out.println( "Nachricht wird an "+ mapping.size()+ " registrierte Empf\u0102\u00a4nger verschickt");
		Collection coll = (Collection) this.mapping.get( name);
		if ( coll!=null) {
			for ( Iterator iter = coll.iterator(); iter.hasNext();) {
				final MessageListener listener = (MessageListener) iter.next();
				new Thread( new Runnable() {
					public void run()  {
						listener.onMessage( message);
					}
				}).start();
			}
		}
		
	}
	
	public void register( String name, MessageListener listener) {
		Collection coll = (Collection) this.mapping.get( name);
		if ( coll==null) {
			coll = new HashSet();
			this.mapping.put( name, coll);
		}
		coll.add( listener);
	}
	
	public Message createMessage() {
		return this.newMessage();
	}
	
	public Message newMessage() {
		return  (Message) HelpdeskFactory.newInstance().newObject( "cz.zenvovan.helpdesk.messaging.Message", this);
	}
	
	
	
	
	
}
