/*
 * Stand-in for MarkTime, the outside time-tracking service (its SOAP API webservice/MarkTimeAPI.asmx
 * and its page taskpool.aspx), which cannot be had. A small HTTP server on 127.0.0.1 that keeps the
 * MarkTime tasks (its table j06task: j06id, j06Name, j06TaskPoolID, j06TaskpoolTaskID) in memory and
 * answers the SOAP 1.1 requests that MarkTimeStub sends: CloneTaskOnFly copies a template task into a
 * new task for a Taskpool task and answers the new j06id ("ERROR" for an unknown template);
 * GetDataFromSQLPerString runs the selects of MarkTimeServiceCallImpl on j06task (columns, "where col
 * = 'value' AND ...", TOP n, order by) and answers the first row, its columns joined by "||" (no row:
 * no result). A request without login or company gets a SOAP fault. taskpool.aspx shows the fields
 * posted by the form of AjaxMarktimeFormServlet and the task of its pid.
 * Usage: MarkTimeServer <port> [template name...]   (the templates get the ids 1, 2, ...)
 */
package cz.zenvovan.marktime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class MarkTimeServer implements HttpHandler {

    private static final Pattern SELECT = Pattern.compile(
            "select\\s+(?:top\\s+(\\d+)\\s+)?(.+?)\\s+from\\s+j06task\\s+where\\s+(.+?)(?:\\s+order\\s+by\\s+(\\w+)(?:\\s+(asc|desc))?)?\\s*",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern CONDITION = Pattern.compile("\\s*(\\w+)\\s*=\\s*'((?:[^']|'')*)'\\s*");

    private int port;
    private HttpServer server;
    /** the tasks in the order of their ids: column (lower case) -> value */
    private List<Map<String, String>> tasks = new ArrayList<Map<String, String>>();

    public static void main(String[] args) throws IOException {
        MarkTimeServer server = new MarkTimeServer(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length; i++) {
            server.addTask(args[i], "", "");
        }
        server.start();
        System.out.println("MarkTime stand-in on http://127.0.0.1:" + args[0]);
    }

    public MarkTimeServer(int port) {
        this.port = port;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** @return the id of the new task */
    public synchronized String addTask(String name, String taskpoolId, String taskpoolTaskId) {
        Map<String, String> task = new LinkedHashMap<String, String>();
        task.put("j06id", String.valueOf(tasks.size() + 1));
        task.put("j06name", name);
        task.put("j06taskpoolid", taskpoolId);
        task.put("j06taskpooltaskid", taskpoolTaskId);
        tasks.add(task);
        return task.get("j06id");
    }

    /** @return the task's columns (lower case), null if there is none */
    public synchronized Map<String, String> task(String id) {
        for (Map<String, String> task : tasks) {
            if (task.get("j06id").equals(id)) {
                return task;
            }
        }
        return null;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String answer;
        int status = 200;
        try {
            if (exchange.getRequestURI().getPath().endsWith("/taskpool.aspx")) {
                answer = page(exchange);
            } else {
                answer = soap(exchange.getRequestBody());
            }
        } catch (Exception e) {
            status = 500;
            answer = envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(e.getMessage())
                    + "</faultstring></soap:Fault>");
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", answer.startsWith("<html") ? "text/html; charset=utf-8" : "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String soap(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document request = factory.newDocumentBuilder().parse(in);
        Element body = (Element) request.getDocumentElement().getElementsByTagNameNS("*", "Body").item(0);
        Element operation = null;
        for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                operation = (Element) n;
            }
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (Node n = operation.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                params.put(n.getLocalName(), n.getTextContent());
            }
        }
        if (isEmpty(params.get("strLogin")) || isEmpty(params.get("strCompany"))) {
            throw new IllegalArgumentException("Login and company are required");
        }
        String name = operation.getLocalName();
        String result;
        if (name.equals("CloneTaskOnFly")) {
            result = cloneTask(params);
        } else if (name.equals("GetDataFromSQLPerString")) {
            result = select(params.get("strSQL"));
        } else {
            throw new IllegalArgumentException("Unknown operation " + name);
        }
        return envelope("<" + name + "Response xmlns=\"" + MarkTimeStub.NAMESPACE + "\">"
                + (result == null ? "" : "<" + name + "Result>" + escape(result) + "</" + name + "Result>")
                + "</" + name + "Response>");
    }

    private synchronized String cloneTask(Map<String, String> params) {
        Map<String, String> template = task(params.get("strJ06ID_Template"));
        if (template == null) {
            return "ERROR";
        }
        String name = isEmpty(params.get("strNewName")) ? template.get("j06name") : params.get("strNewName");
        return addTask(name, params.get("strTaskpoolID"), params.get("strTaskID_TP"));
    }

    private synchronized String select(String sql) {
        Matcher m = SELECT.matcher(sql);
        if (!m.matches()) {
            throw new IllegalArgumentException("Unsupported SQL: " + sql);
        }
        Map<String, String> conditions = new LinkedHashMap<String, String>();
        // Only conditions of the form column = 'value' joined by AND are accepted; anything else
        // gives a fault, unlike SQL, which allows other comparisons.
        for (String condition : m.group(3).split("(?i)\\s+and\\s+")) {
            Matcher c = CONDITION.matcher(condition);
            if (!c.matches()) {
                throw new IllegalArgumentException("Unsupported condition: " + condition);
            }
            conditions.put(c.group(1).toLowerCase(), c.group(2).replace("''", "'"));
        }
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> task : tasks) {
            boolean match = true;
            for (Map.Entry<String, String> c : conditions.entrySet()) {
                match &= c.getValue().equals(task.get(c.getKey()));
            }
            if (match) {
                rows.add(task);
            }
        }
        // The order by column is not used: rows stay in id order, and desc only reverses them,
        // unlike SQL, which sorts by the named column.
        if (m.group(4) != null && "desc".equalsIgnoreCase(m.group(5))) {
            Collections.reverse(rows);
        }
        if (rows.isEmpty() || "0".equals(m.group(1))) {
            return null;
        }
        StringBuffer row = new StringBuffer();
        for (String column : m.group(2).split(",")) {
            if (!rows.get(0).containsKey(column.trim().toLowerCase())) {
                throw new IllegalArgumentException("Unknown column " + column);
            }
            row.append(row.length() == 0 ? "" : "||").append(rows.get(0).get(column.trim().toLowerCase()));
        }
        return row.toString();
    }

    private String page(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        InputStream in = exchange.getRequestBody();
        StringBuffer form = new StringBuffer(query == null ? "" : query);
        for (int c; (c = in.read()) >= 0;) {
            form.append((char) c);
        }
        StringBuffer page = new StringBuffer("<html><body><h1>MarkTime</h1><table>");
        Map<String, String> task = null;
        for (String field : form.toString().split("&")) {
            String[] nameValue = field.split("=", 2);
            if (nameValue.length == 2) {
                String value = URLDecoder.decode(nameValue[1], "UTF-8");
                page.append("<tr><td>").append(escape(nameValue[0])).append("</td><td>").append(escape(value)).append("</td></tr>");
                if (nameValue[0].equals("pid")) {
                    task = task(value);
                }
            }
        }
        page.append("</table><p>").append(task == null ? "No task" : "Task " + task.get("j06id") + ": " + escape(task.get("j06name")));
        return page.append("</p></body></html>").toString();
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
