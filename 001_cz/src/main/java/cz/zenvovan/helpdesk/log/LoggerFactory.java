/*
 * Entry point for loggers; newInstance always returns a new LoggerFactoryImpl.
 */
package cz.zenvovan.helpdesk.log;

public abstract class LoggerFactory {

    public static LoggerFactory newInstance() {
        return new LoggerFactoryImpl();
    }
    
    public abstract Logger newLogger( int type);
    
}
