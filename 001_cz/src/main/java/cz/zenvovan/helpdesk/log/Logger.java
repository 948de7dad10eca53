package cz.zenvovan.helpdesk.log;

/**
 * Logs messages to file, database or central log.
 * The constants select the target in LoggerFactory#newLogger(int).
 */

public interface Logger {
    
    /**
     * Other values make newLogger(int) return null.
     */
    public static final int FILE = 1;
    public static final int DATABASE = 2;
    public static final int MIXED = 3;
    public static final int CENTRAL = 4;
    public void log( String category, String developer, String message);
    
    /**
     * When true, LoggerMixed calls this logger on a separate thread.
     */
    public boolean isDaemon();
}
