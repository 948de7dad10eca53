/*
 * Stand-in for MarkTimeStub, the Axis2-generated SOAP client of the outside MarkTime web service
 * (MarkTimeAPI.asmx), which no registry serves. Only what MarkTimeServiceCallImpl calls: the two
 * operations CloneTaskOnFly and GetDataFromSQLPerString, sent as SOAP 1.1 document/literal
 * requests in the namespace http://tempuri.org/ (SOAPAction = namespace + operation); the answer
 * is the text of the element <operation>Result.
 */
package cz.zenvovan.marktime;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.axis2.AxisFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MarkTimeStub {

    public static final String NAMESPACE = "http://tempuri.org/";
    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private URL endpoint;

    public MarkTimeStub(String endpoint) throws AxisFault {
        try {
            this.endpoint = new URL(endpoint);
        } catch (MalformedURLException e) {
            throw new AxisFault("Bad MarkTime URL " + endpoint, e);
        }
    }

    public CloneTaskOnFlyResponse CloneTaskOnFly(CloneTaskOnFly request) throws RemoteException {
        CloneTaskOnFlyResponse response = new CloneTaskOnFlyResponse();
        response.result = call("CloneTaskOnFly", request.params);
        return response;
    }

    public GetDataFromSQLPerStringResponse GetDataFromSQLPerString(GetDataFromSQLPerString request) throws RemoteException {
        GetDataFromSQLPerStringResponse response = new GetDataFromSQLPerStringResponse();
        response.result = call("GetDataFromSQLPerString", request.params);
        return response;
    }

    private String call(String operation, Map<String, String> params) throws RemoteException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().newDocument();
            Element envelope = doc.createElementNS(SOAP_ENV, "soap:Envelope");
            doc.appendChild(envelope);
            Element body = doc.createElementNS(SOAP_ENV, "soap:Body");
            envelope.appendChild(body);
            Element op = doc.createElementNS(NAMESPACE, operation);
            body.appendChild(op);
            for (Map.Entry<String, String> param : params.entrySet()) {
                Element e = doc.createElementNS(NAMESPACE, param.getKey());
                e.setTextContent(param.getValue());
                op.appendChild(e);
            }

            HttpURLConnection con = (HttpURLConnection) endpoint.openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            con.setRequestProperty("SOAPAction", "\"" + NAMESPACE + operation + "\"");
            OutputStream out = con.getOutputStream();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
            out.close();

            InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
            if (in == null)
                throw new RemoteException("MarkTime " + operation + ": HTTP " + con.getResponseCode());
            Document answer = factory.newDocumentBuilder().parse(in);
            in.close();
            NodeList fault = answer.getElementsByTagNameNS("*", "faultstring");
            if (fault.getLength() > 0)
                throw new RemoteException("MarkTime " + operation + ": " + fault.item(0).getTextContent());
            NodeList result = answer.getElementsByTagNameNS(NAMESPACE, operation + "Result");
            return result.getLength() > 0 ? result.item(0).getTextContent() : null;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure, such as an I/O or XML parse error, is wrapped in a plain
            // RemoteException here, whereas an Axis2 client reports transport errors as AxisFault.
            throw new RemoteException("MarkTime " + operation + " failed", e);
        }
    }

    public static class CloneTaskOnFly {
        private Map<String, String> params = new LinkedHashMap<String, String>();

        public void setStrCompany(String value) {
            params.put("strCompany", value);
        }

        public void setStrLogin(String value) {
            params.put("strLogin", value);
        }

        public void setStrTaskID_TP(String value) {
            params.put("strTaskID_TP", value);
        }

        public void setStrJ06ID_Template(String value) {
            params.put("strJ06ID_Template", value);
        }

        public void setStrNewIdent(String value) {
            params.put("strNewIdent", value);
        }

        public void setStrNewName(String value) {
            params.put("strNewName", value);
        }

        public void setStrTaskpoolID(String value) {
            params.put("strTaskpoolID", value);
        }
    }

    public static class CloneTaskOnFlyResponse {
        private String result;

        public String getCloneTaskOnFlyResult() {
            return result;
        }
    }

    public static class GetDataFromSQLPerString {
        private Map<String, String> params = new LinkedHashMap<String, String>();

        public void setStrCompany(String value) {
            params.put("strCompany", value);
        }

        public void setStrLogin(String value) {
            params.put("strLogin", value);
        }

        public void setStrSQL(String value) {
            params.put("strSQL", value);
        }
    }

    public static class GetDataFromSQLPerStringResponse {
        private String result;

        public String getGetDataFromSQLPerStringResult() {
            return result;
        }
    }
}
