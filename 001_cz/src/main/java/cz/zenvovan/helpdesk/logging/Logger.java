/*
 * Minimal text logging contract with a single log method.
 */
package cz.zenvovan.helpdesk.logging;

public interface Logger {

	public void log( String text);
	
}
