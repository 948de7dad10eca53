package cz.zenvovan.jobpool.logic.notification.expression;

import de.belvotia.script.ObjectImpl;

import java.util.Map;

/**
 * Condition of a notification text block <#block:Name[condition]>...<#endBlock>: the class
 * NameExpression of this package decides whether the block is kept and how its text is changed.
 */
public abstract class Expression {
    /** condition written in the block start tag */
    protected String condition;
    /** variables of the notification */
    protected Map<String, ObjectImpl> vars;

    public void setParameters(String condition, Map<String, ObjectImpl> vars) {
        this.condition = condition;
        this.vars = vars;
    }

    /**
     * @return true if the block is kept
     */
    public abstract boolean evaluate();

    /**
     * @param text text of the block
     * @return the text that is kept
     */
    public String transformText(StringBuffer text) {
        return text.toString();
    }
}
