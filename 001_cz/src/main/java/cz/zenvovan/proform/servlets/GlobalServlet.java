/*
 * HTTP servlet whose init does nothing and which overrides no request method.
 */
package cz.zenvovan.proform.servlets;

import javax.servlet.http.HttpServlet;

public class GlobalServlet extends HttpServlet {
    @Override
    public void init() {
    }
}
