/*
 * Prints each text as one line on standard output.
 */
package cz.zenvovan.helpdesk.logging;

public class LoggerImpl implements Logger {

	public void log( String text) {
		System.out.println( text);
	}

}
