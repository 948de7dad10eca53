package de.belvotia.script;

import org.apache.log4j.Logger;

/**
 * Logs an evaluated expression at a level given by a second expression. The level is DEBUG when
 * that expression is null.
 */
public class CommandAlert extends Command {

    protected Expression expression;
    protected Expression levelLog;

    private static Logger log = null;

    public CommandAlert(Expression expression, Expression levelLog) {
        log = Logger.getLogger(CommandAlert.class);
        this.expression = expression;
        this.levelLog = levelLog;
        expression.setCommand(this);
    }

    public boolean execute() {

        String level = null;
        if (levelLog != null)
            level = levelLog.evaluate().toString();
        else
            level = "DEBUG";

        // Levels match without regard to case, so "warn" logs at WARN. Any other text is printed
        // to standard output instead. Only the chosen branch evaluates the expression.
        if (level.equalsIgnoreCase("DEBUG"))
            log.debug(expression.evaluate());
        else if (level.equalsIgnoreCase("INFO"))
            log.info(expression.evaluate());
        else if (level.equalsIgnoreCase("WARN"))
            log.warn(expression.evaluate());
        else if (level.equalsIgnoreCase("ERROR"))
            log.error(expression.evaluate());
        else if (level.equalsIgnoreCase("FATAL"))
            log.fatal(expression.evaluate());
        else
            System.out.println(expression.evaluate());

        // Never asks the block to exit.
        return false;
    }
}
