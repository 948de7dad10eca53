/*
 * Returns a fresh logger for each of the four Logger constants; any other type, such as 0, returns
 * null.
 */
package cz.zenvovan.helpdesk.log;

public class LoggerFactoryImpl extends LoggerFactory {

	public LoggerFactoryImpl() { }
	
	public Logger newLogger( int type) {
		switch ( type) {
			case Logger.FILE:			return new LoggerFile();
			case Logger.DATABASE:	return new LoggerDB();
			case Logger.MIXED:		return new LoggerMixed();
            case Logger.CENTRAL:    return new LoggerCentral();
		}
		return null;
	}

}
