package cz.zenvovan.helpdesk.servlet;

import o5.aeiou.gui.MessageBox;

import cz.zenvovan.helpdesk.handler.Handler;
import cz.zenvovan.helpdesk.handler.SaveHelpdeskCommentHandler;
import cz.zenvovan.helpdesk.handler.SaveHelpdeskInquiryHandler;
import cz.zenvovan.helpdesk.handler.SaveHelpdeskPoolHandler;
import cz.zenvovan.helpdesk.handler.event.Event;
import cz.zenvovan.helpdesk.handler.event.SaveHelpdeskCommentEvent;
import cz.zenvovan.helpdesk.handler.event.SaveHelpdeskInquiryEvent;
import cz.zenvovan.helpdesk.handler.event.SaveHelpdeskPoolEvent;
import cz.zenvovan.util.LazyStringBuffer;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet is responsible for processing request on the helpdesk.
 * Request processing is done in three steps - pre-handle, handling and
 * post-handle. Each step is responsible for one part of the work.
 *
 * <p>
 * The pre-handle step reads the event name from the request parameter named
 * 'event' and fills an Event object with request parameters.
 * </p>
 *
 * <p>
 * The handling step runs the actual work which is related to the event. At
 * the end we get a response parameter.
 * </p>
 *
 * <p>
 * Post-handle decides where to forward user next according to the response
 * parameter from the handling step.
 * </p>
 *
 * <p>
 * <b>Note:</b> Both doGet() and doPost() delegate to the 'process()' method.
 * </p>
 */
public class HelpdeskServlet extends HttpServlet {

    /**
     * see process()
     */
    public void doGet(HttpServletRequest request,
                      HttpServletResponse response) {
        process(request, response);
    }

    /**
     * see process()
     */
    public void doPost(HttpServletRequest request,
                       HttpServletResponse response) {
        process(request, response);
    }

    /**
     * Handles request. This execution schedule is - pre-handle, handle and
     * post-handle.
     */
    protected synchronized void process(HttpServletRequest request,
                                        HttpServletResponse response) {

        // process is synchronized, so requests through this servlet instance are handled one at a
        // time.
        try {
            // pre-handle

            String cmd = request.getParameter("event");

            Map parameters = null;
            // When "event" is not an ordinary request parameter, the parameters are read through
            // Event and "event" is taken from that map; otherwise parameters stays null and is
            // passed to init as null.
            if (cmd == null) {
                parameters = Event.loadRequestParameters(request);
                cmd = (String) parameters.get("event");
            }

            // The content type is set before getWriter so the UTF-8 charset applies to the writer.
            response.setContentType("text/plain;charset=UTF-8");
            PrintWriter out = response.getWriter();
            out.println( "Event: " + cmd );

            Handler handler = null;
            Event event = null;

            if ("saveHelpdeskPool".equals(cmd)) {
                event = new SaveHelpdeskPoolEvent();
                event.init(request);
                handler = new SaveHelpdeskPoolHandler();
                handler.init(event);

            } else if ("saveHelpdeskInquiry".equals(cmd)) {
                event = new SaveHelpdeskInquiryEvent();
                event.init(request, parameters);
                handler = new SaveHelpdeskInquiryHandler();
                handler.init(event);

            } else if ("saveHelpdeskComment".equals(cmd)) {
                event = new SaveHelpdeskCommentEvent();
                event.init(request, parameters);
                handler = new SaveHelpdeskCommentHandler();
                handler.init(event);

            } else if ("guitest".equals(cmd)) {
                MessageBox.messageBox("1", "2", -1, 2);
            } else {

                // An unknown or missing event leaves handler null, so only this text is sent and
                // no redirect follows.
                out.println("Unbekanntes Ereignis");

            }

            // handling and post-handling
            if( handler != null ) {
                String forward = handler.perform();
                // A null forward from perform() means no redirect, and the response keeps only the
                // text written above.
                if( forward != null ) {
                    forward = translateForward(cmd, forward);

                    Map returnParameters = handler.getParameters();
                    if( returnParameters == null ) {
                        response.sendRedirect(forward);
                    } else {
                        String p = implodeParameters(returnParameters);
                        // For example {id=5, name="a b"} gives
                        // "../servlet/HelpdeskView?id=5&name=a+b&", with a trailing '&' left in.
                        forward = forward + "?" + p;
                        response.sendRedirect(forward);
                    }
                }
            }
        } catch(IOException e) {
            // Only IOException from getWriter or sendRedirect is caught and printed; other
            // exceptions propagate.
            e.printStackTrace();
        }
    }

    /**
     * Translate the meaningful - :-) - returned information to the actual URL
     * where the user should go.
     *
     * @param cmd    the name of the processed event
     * @param returnInfo     the return information from the processed event
     * @return URL or an empty string
     */
    protected String translateForward(String cmd, String returnInfo) {
        // cmd is never null here, because translateForward is reached only after a handler was
        // created for a known event.
        if( cmd.equals("saveHelpdeskPool") && returnInfo.equals("ok") ) {
            return "../helpdesk/editPool.jsp";
        }
        else if( cmd.equals("saveHelpdeskInquiry") ) {
            if( returnInfo.equals("ok") )
                return "../servlet/HelpdeskStored";
            else if( returnInfo.equals("error") )
                return "../helpdesk/inquiryError.jsp";
        }
        else if( cmd.equals("saveHelpdeskComment") && returnInfo.equals("ok") ) {
            return "../servlet/HelpdeskView";
        }
        else if( cmd.equals("saveHelpdeskContact") && returnInfo.equals("ok") ) {
            return "../helpdesk/editContact.jsp";
        }

        // Any unmatched pair, e.g. saveHelpdeskPool with "error", yields "", so the redirect
        // target is "" or "?" plus parameters.
        return "";
    }

    /**
     * Implodes parameters to be passed to the redirection as a part of the URL.
     *
     * @param p the map of the parameters
     * @return the flat row of parameters, e.g. par1=val1&par2=val2&
     */
    protected String implodeParameters(Map p) {
        LazyStringBuffer ret = new LazyStringBuffer();
        Iterator iter = p.keySet().iterator();
        while( iter.hasNext() ) {
            // Keys must be Strings and are appended unencoded; their order follows the map's
            // iteration order.
            String key = (String) iter.next();
            Object val = p.get(key);
            // A null value is written as "key=".
            if( val == null )
                val = "";
            ret.append(key).append('=').append(URLEncoder.encode(val.toString())).append('&');
        }

        return ret.toString();
    }
}
