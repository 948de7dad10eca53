/*
 * Converts an HTTP request's parameters into a goal, proves it, and redirects to the next page
 * based on the answer. Parameters other than inputId and inputAction become an attribute-value
 * structure. That structure is wrapped with the id and action in a submit goal whose last three
 * arguments are left as variables. The first solution's bindings, then each later one's, are
 * copied into the session, and the client is sent to predicateToXml. parseGrammar runs first, then
 * a transaction is opened, and rollback closes it on every exit path.
 */
package cz.zenvovan.proform.servlets;

import de.belvotia.dscript.Builder;
import de.belvotia.dscript.Predicate;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DataToPredicateServlet extends ProFormServlet {
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        process(request, response);
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        process(request, response);
    }

    /**
     * Being synchronized, one instance handles a single request at a time, so the transaction
     * polling below never overlaps within this servlet.
     */
    protected synchronized void process(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            Enumeration parameterNames;
            Predicate p;
            String predicate;
            Predicate avm;
            Map<String, Object> mapForAvm;

            request.setCharacterEncoding("UTF-8");
            parseGrammar(request);
            try {
                // Retries once per second until newTransaction returns true, with no upper limit
                // on waiting.
                while (!newTransaction()) {
                    Thread.sleep(1000);
                }
                // Stays empty if the request has no inputId parameter.
                String inputId = "";
                String inputAction = request.getParameter("inputAction");

                if (inputAction != null) {
                    mapForAvm = new HashMap<>();

                    parameterNames = request.getParameterNames();
                    while (parameterNames.hasMoreElements()) {
                        String parameterName = (String) parameterNames.nextElement();
                        if (parameterName.equals("inputId")) {
                            inputId = request.getParameter("inputId");
                        } else if (parameterName.equals("inputAction")) {
                            inputAction = request.getParameter("inputAction");
                        } else {
                            String[] values = request.getParameterValues(parameterName);
                            // A single value is stored as a String, repeated values as a List, so
                            // color=red&color=blue maps color to [red, blue].
                            if (values.length == 1) {
                                mapForAvm.put(parameterName, values[0]);
                            } else {
                                List<String> list = Arrays.asList(values);
                                mapForAvm.put(parameterName, list);
                            }
                        }
                    }

                    // Both values are spliced between single quotes into the goal text below, so a
                    // null value or one containing a quote or backslash gets a redirect.
                    if (!isQuotedAtom(inputId) || !isQuotedAtom(inputAction)) {
                        response.sendRedirect("index.do");
                        return;
                    }

                    if (mapForAvm.size() != 0) {
                        avm = Predicate.create(mapForAvm, grammar);
                    } else {
                        // With no data parameters the structure is built from the literal "[]"
                        // instead of from an empty map.
                        avm = Builder.parse("[]").buildPredicate(grammar);
                    }
                    predicate = "submit('" + inputId + "','" + inputAction + "'," + avm.toString() + ",OutputId,OutputAction,ErrorMessage)";
                    p = Builder.parse(predicate).buildPredicate(grammar);
                } else {
                    response.sendRedirect("index.do");
                    return;
                }
                Collection proofResult = p.proof();
                // These defaults are used when the proof returns no solutions.
                String outputId = "0";
                String outputAction = "entryPoint";

                // Every solution overwrites the outputs and session attributes, so the last one
                // decides the redirect.
                for (Object aProofResult : proofResult) {
                    Map subst = (Map) aProofResult;
                    outputId = ((Predicate) subst.get("OutputId")).getName();
                    outputAction = ((Predicate) subst.get("OutputAction")).getName();
                    if (inputAction.equals("login")) {        // remember session
                        // The login name is stored only when the proof bound a non-empty OutputId.
                        if (outputId.length() > 0) {
                            request.getSession().setAttribute("loginName", outputId);
                        }
                    }
                    request.getSession().setAttribute("ErrorMessage", ((Predicate) subst.get("ErrorMessage")).getName());
                    request.getSession().setAttribute("AVM", mapForAvm);
                }
                response.sendRedirect("predicateToXml?inputId=" + outputId + "&inputAction=" + outputAction + "&stamp=" + System.currentTimeMillis());
            } finally {
                rollback();
            }
        } catch (Exception e) {
            // Any failure, including one from the redirect, is only logged.
            log.fatal("chyba", e);
        }
    }

    /**
     * Returns false for null, so a missing inputAction also fails the check.
     */
    private static boolean isQuotedAtom(String value) {
        return value != null && value.indexOf('\'') < 0 && value.indexOf('\\') < 0;
    }
}
