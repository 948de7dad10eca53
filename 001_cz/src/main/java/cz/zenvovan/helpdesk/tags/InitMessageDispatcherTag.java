/*
 * Makes sure the session holds one MessageDispatcher under "HDMessageDispatcher". The first time,
 * it creates the dispatcher through the helpdesk factory by class name, so later pages of the same
 * session reuse it.
 */
package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.messaging.MessageDispatcher;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;


public class InitMessageDispatcherTag extends TagSupport {

    public InitMessageDispatcherTag() {
        super();
    }

    public int doStartTag() throws JspException {
        MessageDispatcher dispatcher = null;


        dispatcher = (MessageDispatcher) pageContext.getSession().getAttribute("HDMessageDispatcher");

        // A dispatcher is created only when none is found; an existing one is kept with its state.
        if (dispatcher == null) {
            dispatcher = (MessageDispatcher) HelpdeskFactory.newInstance().newObject(
                    "cz.zenvovan.helpdesk.messaging.MessageDispatcher");
            pageContext.getSession().setAttribute("HDMessageDispatcher", dispatcher);
        }

        return SKIP_BODY;
    }

}
