/*
 * Sends every entry to new file, database and central loggers, in that order.
 */
package cz.zenvovan.helpdesk.log;

public class LoggerMixed extends LoggerImpl {

    protected Logger logger1, logger2, logger3;

    public LoggerMixed() {
        super(Logger.MIXED);

        this.logger1 = new LoggerFile();
        this.logger2 = new LoggerDB();
        this.logger3 = new LoggerCentral();
    }

    public void log(final String category, final String developer, final String message) {
        log( this.logger1, category, developer, message);
        log( this.logger2, category, developer, message);
        log( this.logger3, category, developer, message);
    }

    /**
     * Daemon loggers run on their own thread; the three built here use the one-argument
     * constructor, so all run synchronously and an exception from one stops the later ones.
     */
    protected void log( final Logger logger, final String category, final String developer, final String message) {
        if (!logger.isDaemon() ) {
            logger.log( category, developer, message);
        }
        else {
            new Thread( new Runnable(){ public void run() { logger.log( category, developer, message);} }).start();  
        }
    }

}
