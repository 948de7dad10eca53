/*
 * Handles GET and POST alike: reads the "name" and "value" parameters, finds the connector whose
 * dynamic field has that name, calls its connect with the value and passes the result to the
 * connector's handleReturnValue. The response content is left entirely to the connector.
 */
package cz.zenvovan.webservice.servlets;

import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.webservice.Connector;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class AjaxValidationServlet extends HttpServlet {

    private static Logger log = Logger.getLogger(AjaxValidationServlet.class);

    protected void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException {
        process(httpServletRequest, httpServletResponse);
    }

    protected void doPost(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException {
        process(httpServletRequest, httpServletResponse);
    }

    private void process(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
        String name = httpServletRequest.getParameter("name");
        String value = httpServletRequest.getParameter("value");
        // Returns null when no connector's field matches, including when the name parameter is
        // missing, and the next line then throws NullPointerException.
        Connector connector = TaskpoolLowLevelDomain.getInstance().getConnectorManager().getConnectorForDynamicField(name);
        // The request and response follow the result as context, so the connector can write the
        // reply itself.
        connector.handleReturnValue(connector.connect(value), httpServletRequest, httpServletResponse);
    }
}
