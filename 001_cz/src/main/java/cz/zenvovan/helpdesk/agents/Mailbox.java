package cz.zenvovan.helpdesk.agents;

/**
 * Callback announcing destination that data has been posted to its mailbox
 */
public interface Mailbox {
	/**
	 * This method is called when the post has been made. 
	 * @param data posted object
	 */
	public void newPost(Object data);
}
