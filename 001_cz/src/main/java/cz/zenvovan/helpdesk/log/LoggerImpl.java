/*
 * Stores the type constant and daemon flag; the one-argument constructor makes the logger
 * non-daemon.
 */
package cz.zenvovan.helpdesk.log;

public abstract class LoggerImpl implements Logger {

	protected int type;

	protected boolean daemon;

	public LoggerImpl( int type) {
		this( type, false);
	}

	public LoggerImpl( int type, boolean daemon) {
		this.type = type;
		this.daemon = daemon;
	}

	public boolean isDaemon() {
		return this.daemon;
	}

}
