/*
 * Answers a GET or POST by proving a series of queries against the grammar, building their answers
 * into an XML document and rendering it as HTML through the main.xsl stylesheet. process() checks
 * the request, loads the grammar through the base class, waits for a transaction, then runs the
 * form, field, option, validation, view, column, record, data and action queries, each of which
 * adds one part under Root. Everything runs inside one transaction that is always closed by
 * rollback() in a finally block. The method is synchronized because the grammar lives in an
 * instance field shared by all requests to this servlet.
 */
package cz.zenvovan.proform.servlets;

import cz.zenvovan.jobpool.beans.User;

import de.belvotia.dscript.Builder;
import de.belvotia.dscript.Predicate;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PredicateToXmlServlet extends ProFormServlet {


    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        process(request, response);
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        process(request, response);
    }


    /**
     * Synchronized so that a second request cannot replace the shared grammar field while this one
     * is still proving against it. Any exception is logged and swallowed, so a failure before the
     * transform leaves the client an empty text/html response.
     */
    protected synchronized void process(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        try {
            response.setContentType("text/html");
            response.setCharacterEncoding("UTF-8");

            String inputId = request.getParameter("inputId"); // record id
            String inputAction = request.getParameter("inputAction");
            User userSession = (User) request.getSession().getAttribute("user");
            // inputAction is checked for null on its own because isPlainToken accepts null;
            // inputId may be absent. A missing user session or a value with quotes, spaces or
            // other characters outside the token set sends the client back to index.do.
            if (inputAction == null || userSession == null || !isPlainToken(inputAction) || !isPlainToken(inputId)) {
                response.sendRedirect("index.do");
                return;
            }

            PrintWriter pw = response.getWriter();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);

            DocumentBuilder builder = factory.newDocumentBuilder();

            Document proFormResult = builder.newDocument();

            // The grammar must be loaded before newTransaction(), which proves against it.
            parseGrammar(request);

            try {
                // start transaction
                while (!newTransaction()) {
                    Thread.sleep(1000);
                }

                // The action id is placed inside single quotes as an atom, with Label left as a
                // variable that the proof binds; for inputAction "order" the query is
                // form('order',Label).
                String predicate = "form('" + inputAction + "',Label)";
                Predicate p = Builder.parse(predicate).buildPredicate(grammar);
                Collection proofResult = p.proof();

                Element root = proFormResult.createElement("Root");
                Element user = proFormResult.createElement("User");

                // Actions is created here but only appended after Form and View, so the children
                // of Root come out in the order User, Form, View, Actions.
                Element actions = proFormResult.createElement("Actions");
                Element langId = proFormResult.createElement("LangId");
                langId.appendChild(proFormResult.createTextNode(String.valueOf(userSession.getLangid())));
                user.appendChild(langId);
                root.appendChild(user);

                if (proofResult != null) {

                    Element form = proFormResult.createElement("Form");
                    // Each solution sets the same three attributes on the one Form element, so
                    // when several solutions come back the last one wins. An empty but non-null
                    // result still leaves a Form element, with no Id or label.
                    for (Object o : proofResult) {
                        Map map = (Map) o;
                        String formName = ((Predicate) map.get("Label")).getName();
                        form.setAttribute("Id", inputAction);
                        form.setAttribute("FormLabel", formName);
                        form.setAttribute("RecordId", inputId);
                    }

                    // ErrorMessage and AVM are read from the session, where the code that handled
                    // an earlier submission of the form is expected to put them; they decide below
                    // whether field values come from the grammar or from the session.
                    String errorMessage = (String) request.getSession().getAttribute("ErrorMessage");
                    Map returnedValues = (Map) request.getSession().getAttribute("AVM");
                    form.setAttribute("ErrorMessage", errorMessage);

                    // Both ids are quoted here; the five capitalised arguments are unbound
                    // variables, and each solution maps those names to the matched predicates.
                    predicate = "field('" + inputAction + "','" + inputId + "',Name,Type,ReadOnly,Value,Label)";
                    p = Builder.parse(predicate).buildPredicate(grammar);
                    proofResult = p.proof();

                    if (proofResult != null) {

                        for (Object o : proofResult) {
                            Map map = (Map) o;
                            Element field = proFormResult.createElement("Field");
                            String name = ((Predicate) map.get("Name")).getName();
                            field.setAttribute("Name", name);
                            String type = ((Predicate) map.get("Type")).getName();
                            field.setAttribute("Type", type);
                            field.setAttribute("ReadOnly", ((Predicate) map.get("ReadOnly")).getName());
                            Element label = proFormResult.createElement("Label");
                            label.appendChild(proFormResult.createTextNode(((Predicate) map.get("Label")).getName()));
                            field.appendChild(label);

                            // With a non-empty error message the submitted values from the AVM map
                            // are shown again instead of the stored ones: a List gives one Value
                            // per entry, a String gives one Value, and any other type or a missing
                            // entry gives none.
                            if (errorMessage != null && errorMessage.length() != 0) {
                                Object o2 = returnedValues.get(name);
                                if (o2 instanceof List) {
                                     List<String> values = (List<String>)o2;
                                     for (String s : values) {
                                         Element value = proFormResult.createElement("Value");
                                         value.appendChild(proFormResult.createTextNode(s));
                                         field.appendChild(value);
                                     }
                                }

                                if (o2 instanceof String) {
                                     Element value = proFormResult.createElement("Value");
                                     value.appendChild(proFormResult.createTextNode(o2.toString()));
                                     field.appendChild(value);
                                }

                            } else {
                                Predicate valuePredicate = (Predicate) map.get("Value");
                                // A value named @list is a list term, and each of its arguments
                                // becomes its own Value element; any other value gives a single
                                // Value from its name.
                                if (valuePredicate.getName().equals("@list")) {

                                    List arguments = valuePredicate.getList();
                                    for (Object o2 : arguments) {
                                        Predicate argument = (Predicate) o2;
                                        Element value = proFormResult.createElement("Value");
                                        value.appendChild(proFormResult.createTextNode(argument.getName()));
                                        field.appendChild(value);
                                    }

                                } else {
                                    Element value = proFormResult.createElement("Value");
                                    value.appendChild(proFormResult.createTextNode(valuePredicate.getName()));
                                    field.appendChild(value);
                                }
                            }

                            // Only the listbox, combobox and radioselect types get an Options
                            // element; the fieldOption query is keyed by the action id and this
                            // field's name.
                            if (type.equals("listbox") || type.equals("combobox") || type.equals("radioselect")) {
                                Element options = proFormResult.createElement("Options");
                                String predicate2 = "fieldOption('" + inputAction + "','" + name + "',Value,Label)";
                                Predicate p2 = Builder.parse(predicate2).buildPredicate(grammar);
                                Collection proofResult2 = p2.proof();
                                for (Object o2 : proofResult2) {
                                    Map map2 = (Map) o2;
                                    Element option = proFormResult.createElement("Option");
                                    Element label2 = proFormResult.createElement("Label");
                                    Element value2 = proFormResult.createElement("Value");
                                    // An option whose Label or Value is not bound throws
                                    // NullPointerException, which is logged, and that option alone
                                    // is left out; the rest are still added.
                                    try {
                                        label2.appendChild(proFormResult.createTextNode(((Predicate) map2.get("Label")).getName()));
                                        value2.appendChild(proFormResult.createTextNode(((Predicate) map2.get("Value")).getName()));
                                        option.appendChild(label2);
                                        option.appendChild(value2);
                                        options.appendChild(option);
                                    } catch (NullPointerException e) {
                                     log.error("null pointer", e);
                                    }
                                }
                                field.appendChild(options);
                            }
                            form.appendChild(field);
                        }
                    }

                    Element validations = proFormResult.createElement("Validations");

                    // The last argument limits the query to validations marked 'client'; each
                    // match's Id then drives the param lookup below.
                    predicate = "validation(Id,'" + inputAction + "',FieldId ,Type , 'client')";

                    p = Builder.parse(predicate).buildPredicate(grammar);
                    proofResult = p.proof();
                    if (proofResult != null) {

                        for (Object o : proofResult) {
                            Map map = (Map) o;
                            Element validation = proFormResult.createElement("Validation");
                            validation.setAttribute("FieldId", ((Predicate) map.get("FieldId")).getName());
                            validation.setAttribute("Type", ((Predicate) map.get("Type")).getName());

                            // extend: param(IdValidation, Name, Value)
                            String idValidation = ((Predicate) map.get("Id")).getName();
                            // The validation Id is quoted here so the param query matches that one
                            // validation and binds the Name and Value of each of its parameters.
                            String predicate2 = "param('" + idValidation + "', Name, Value)";
                            Predicate p2 = Builder.parse(predicate2).buildPredicate(grammar);
                            Collection proofResult2 = p2.proof();
                            if (proofResult2 != null) {
                                for (Object o2 : proofResult2) {
                                    Map map2 = (Map) o2;
                                    Element param = proFormResult.createElement("Param");
                                    param.setAttribute("Name", ((Predicate) map2.get("Name")).getName());
                                    param.setAttribute("Value", ((Predicate) map2.get("Value")).getName());
                                    validation.appendChild(param);
                                }
                            }

                            validations.appendChild(validation);
                        }

                    }
                    // Validations is added even when no validation matched, so the stylesheet
                    // always finds the element under Form.
                    form.appendChild(validations);
                    root.appendChild(form);
                }

                // formName starts empty and is set from the view query; if no view solution binds
                // it, the record query below searches records of form ''.
                String formName = "";
                predicate = "view('" + inputAction + "',Label, Form)";
                p = Builder.parse(predicate).buildPredicate(grammar);
                proofResult = p.proof();

                if (proofResult != null) {

                    Element view = proFormResult.createElement("View");
                    // As with Form, every solution overwrites the same attributes, so the last one
                    // found sets ViewLabel and the Form used for the record query.
                    for (Object o : proofResult) {
                        Map map = (Map) o;
                        String viewName = ((Predicate) map.get("Label")).getName();
                        view.setAttribute("ViewLabel", viewName);
                        formName = ((Predicate) map.get("Form")).getName();
                        view.setAttribute("Form", formName);
                    }

                    predicate = "column('" + inputAction + "', Name, Label, Clickable)";
                    p = Builder.parse(predicate).buildPredicate(grammar);
                    proofResult = p.proof();

                    Element metadata = proFormResult.createElement("Metadata");

                    if (proofResult != null) {
                        for (Object o : proofResult) {
                            Map map = (Map) o;
                            Element column = proFormResult.createElement("Column");
                            String name = ((Predicate) map.get("Name")).getName();
                            column.setAttribute("Id", name);
                            String clickable = ((Predicate) map.get("Clickable")).getName();
                            column.setAttribute("Clickable", clickable);
                            Element label = proFormResult.createElement("Label");
                            label.appendChild(proFormResult.createTextNode(((Predicate) map.get("Label")).getName()));
                            column.appendChild(label);
                            metadata.appendChild(column);
                        }
                    }

                    // Records are looked up by the form name the view points at, not by
                    // inputAction; each record Id then feeds a data query that gives one Value per
                    // column.
                    predicate = "record(Id, '" + formName + "', Created, Creator)";
                    p = Builder.parse(predicate).buildPredicate(grammar);
                    proofResult = p.proof();

                    Element rows = proFormResult.createElement("Rows");

                    if (proofResult != null) {
                        for (Object o : proofResult) {
                            Map map = (Map) o;
                            Element row = proFormResult.createElement("Row");
                            String id = ((Predicate) map.get("Id")).getName();
                            row.setAttribute("Id", id);

                            Element values = proFormResult.createElement("Values");
                            String predicate2 = "data('" + id + "', ColumnName, Value)";
                            Predicate p2 = Builder.parse(predicate2).buildPredicate(grammar);
                            Collection proofResult2 = p2.proof();
                            // Each Value carries its column name as Id, so the stylesheet can
                            // match a cell to the Column of the same Id in Metadata.
                            for (Object o2 : proofResult2) {
                                Map map2 = (Map) o2;
                                Element value = proFormResult.createElement("Value");
                                value.setAttribute("Id", ((Predicate) map2.get("ColumnName")).getName());
                                value.appendChild(proFormResult.createTextNode(((Predicate) map2.get("Value")).getName()));
                                values.appendChild(value);
                            }
                            row.appendChild(values);
                            rows.appendChild(row);
                        }
                    }

                    view.appendChild(metadata);
                    view.appendChild(rows);

                    root.appendChild(view);
                }

                // Unlike the earlier queries, inputId goes in without quotes, so the grammar reads
                // it as a bare term; when the parameter is absent string concatenation writes the
                // text null there.
                predicate = "action('" + inputAction + "', " + inputId + ", Name,Type,Label,ColumnId,DefaultAction)";
                String defaultAction = "";
                p = Builder.parse(predicate).buildPredicate(grammar);
                proofResult = p.proof();

                if (proofResult != null) {
                    for (Object o : proofResult) {
                        Map map = (Map) o;
                        Element action = proFormResult.createElement("Action");
                        action.setAttribute("Id", ((Predicate) map.get("Name")).getName());
                        action.setAttribute("Type", ((Predicate) map.get("Type")).getName());
                        String columnId = ((Predicate) map.get("ColumnId")).getName();
                        // An empty ColumnId is left off the element instead of being written as an
                        // empty attribute.
                        if (columnId.length() != 0) {
                            action.setAttribute("ColumnId", columnId);
                        }
                        // When more than one action is flagged true, the last one in the proof
                        // order becomes the default; with none flagged, the DefaultAction
                        // attribute is written as an empty string.
                        if (((Predicate) map.get("DefaultAction")).getName().equals("true")) {
                            defaultAction = ((Predicate) map.get("Name")).getName();
                        }
                        Element label = proFormResult.createElement("Label");
                        label.appendChild(proFormResult.createTextNode(((Predicate) map.get("Label")).getName()));
                        action.appendChild(label);
                        actions.appendChild(action);
                    }
                }
                actions.setAttribute("DefaultAction", defaultAction);
                root.appendChild(actions);

                proFormResult.appendChild(root);

                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                // The resolver makes relative imports and includes inside main.xsl load from the
                // same xsltemplates folder in the web app.
                transformerFactory.setURIResolver(new MyResolver());
                Transformer transformer = transformerFactory.newTransformer(new StreamSource(getServletContext().getResource("/WEB-INF/proform/xsltemplates/main.xsl").openStream()));
                transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

                // The whole document is written to the response only here, after every query has
                // finished, so a failure in any query produces no HTML at all.
                transformer.transform(new DOMSource(proFormResult), new StreamResult(pw));

            } finally {
                // Runs whether building succeeded or threw, so every transaction opened by
                // newTransaction() is closed; nothing in this servlet proves a commit.
                rollback();
            }
        } catch (Exception e) {
            log.fatal("chyba", e);
        }
    }

    /**
     * Accepts null and the empty string, otherwise only letters, digits, underscore, dot and
     * hyphen: "edit-form.1" passes, while "a'b" or "a b" fails. This keeps the request values from
     * breaking out of the quoted atoms in the query strings.
     */
    private static boolean isPlainToken(String s) {
        return s == null || s.matches("[\\w.-]*");
    }

    /**
     * Inner class so it can reach getServletContext() and the log of the enclosing servlet.
     */
    class MyResolver implements URIResolver {

        public Source resolve(String href, String base) {
            Source s = null;
            try {
                // On an IOException the error is logged and null is returned, which under the JAXP
                // URIResolver contract lets the XSLT processor fall back to its own resolution of
                // href.
                s =  new StreamSource(getServletContext().getResource("/WEB-INF/proform/xsltemplates/" + href).openStream());
            } catch (IOException e) {
                log.fatal("chyba importu xsl templatu", e);
            }
            return s;
        }

    }
}
