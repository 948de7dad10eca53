/*
 * Builds the subject and body of notification mails about a job change from a template loaded once
 * from mailform.xml. Template actions and subject placeholders name keys such as JOB_ID or
 * MAIL_TO, and each key is resolved by reflection to the matching parXXX method. That method's
 * text becomes an XML element created from the shared parsed document. The body tree is then
 * either serialized as raw XML or run through mailtext.xsl and mailhtml.xsl to give plain and HTML
 * bodies. setPath and init must run before any instance is built, because the constructor pushes
 * the instance's history state and flags into the shared static format.
 */
package cz.zenvovan.jobpool.logic.mailing;

import cz.zenvovan.helpdesk.beans.LabelBean;
import cz.zenvovan.helpdesk.beans.OptionDynamicFieldBean;
import cz.zenvovan.helpdesk.beans.UsedDynamicFieldBean;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicField;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.DynamicFieldValue;
import cz.zenvovan.jobpool.beans.HistoryState;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.logic.AccessLists;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.utils.Str;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MailForming {

    /**
     * Directory prefix for mailform.xml and both XSL files; it is joined to the file names with
     * plain concatenation, so it must end with a separator.
     */
    private static String        path;
    /**
     * Shared by every instance, so each instance re-applies its own parameters before the actions
     * are read, under the class lock in getTagBody.
     */
    private static MailFormat    mailFormat;
    /**
     * Template parsed by init; every element the instances build is created from it, though none
     * of them is inserted into it.
     */
    private static Document      document;
    private HistoryState         hs;
    private Job                  j;
    /**
     * Loaded from the job's jobpool by getSubject and getTagBody; several parXXX methods read it,
     * so they only work after one of those two has run.
     */
    private Jobpool              jp;
    private User                 to;
    private User                 user;
    private User                 logger;
    private int                  oldPriority;
    private Map<String, String[]> dynamicFields;
    /**
     * State IDs that changed with this mail; only the keys are read, by parACTION.
     */
    private Map<Integer, Boolean> mapStatesId;
    private boolean              urgent;
    private boolean              rightPriority;
    private static Logger        log = Logger.getLogger(MailForming.class);

     /**
     * Creates a new instance of MailForming
     * 
     * @param j Job the mail is about
     * @param hs History State of the changed Job
     * @param mapStatesId Map of changed history state IDs, may be null
     * @param user user shown in TASK_FOR_NAME and USER
     * @param logger operator
     * @param to recipient of the mail
     * @param urgent urgent mark
     * @param rightPriority if the priority should be displayed in a mail
     * @param oldPriority the previous priority
     * @param dynamicFields dynamic fields listed in the mail, may be <code>null</code>
     */
    public MailForming(
            Job j,
            HistoryState hs,
            Map<Integer, Boolean> mapStatesId,
            User user,
            User logger,
            User to,
            boolean urgent,
            boolean rightPriority,
            int oldPriority,
            Map<String, String[]> dynamicFields) {
        
        this.j = j;
        // hs must be assigned before initMapStatesId runs, because that method reads the state ID
        // from it when no map is given.
        this.hs = hs;
        this.mapStatesId = initMapStatesId(mapStatesId);
        this.to = to;
        this.logger = logger;
        this.user = user;
        this.oldPriority = oldPriority;
        this.dynamicFields = dynamicFields;
        this.rightPriority = rightPriority;
        this.urgent = urgent;
        
        // Requires init to have loaded the static format, and overwrites whatever parameters
        // another instance set there last.
        mailFormat.setParameter(this.hs, this.mapStatesId, this.urgent, this.rightPriority);
    }

    /**
     * Sets the base path of mailform.xml and the mail XSL templates.
     * 
     * @param path path
     */
    public static void setPath(String path) {
        MailForming.path = path;
    }


    
    /**
     * Loads the mail format from mailform.xml, once.
     *
     * @throws javax.xml.parsers.ParserConfigurationException 
     * @throws java.io.IOException 
     * @throws org.xml.sax.SAXException 
     */
    public static  void init() throws ParserConfigurationException,IOException,SAXException{
        
        // Returns early once a format is loaded, so later calls keep the first template even if
        // setPath changed since.
        if (mailFormat !=null) return;

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Turns on validation of mailform.xml against the grammar the file declares.
        factory.setValidating(true);
        DocumentBuilder docBuilder = factory.newDocumentBuilder();

        document = docBuilder.parse(new File(path+"mailform.xml"));

        Element mail = document.getDocumentElement();


        // Both parts start empty; only the body part receives the Action elements read below.
        mailFormat =  new MailFormat(
                new  TagBody(),
                new  TagBody());
            // Only the first Body element is read, and each Action inside it becomes one action in
            // document order, taking the body's current parameters through addAction.
            NodeList nodeList = ((Element) mail.getElementsByTagName("Body").item(0)).getElementsByTagName("Action");

            for (int i = 0; i < nodeList.getLength(); i++) {
                mailFormat.getBody().addAction(new Action((Element) nodeList.item(i)));
            }
    }
    
    /**
     * valid only when setPath was called before
     * @return mail format
     * @throws java.io.IOException
     * @throws javax.xml.parsers.ParserConfigurationException
     * @throws org.xml.sax.SAXException
     */
    public MailFormat getMailFormat() throws IOException, ParserConfigurationException, SAXException {

        // Loads the template lazily on first use.
        if (mailFormat == null) init();
        return mailFormat;
    }

    /**
     * gets subject of e-mail
     *
     * @return formatted subject
     */
    public String getSubject() {

        // jp has to be loaded here, because the parXXX methods reached through the placeholders
        // read it.
        jp = TaskpoolLowLevelDomain.getInstance().getJobpools().getSmallJobpool(j.getJobpoolId());
        ResourceBundle rb = ResourceBundle.getBundle("cz.zenvovan.jobpool.ApplicationResources", getLocale(to));

      // Matches placeholders such as <#JOB_ID> or <#DYNAMIC_FIELD.Color NoLabel>; the optional
      // part after the dot reaches the handler as its sub key.
      Pattern myPattern = Pattern.compile("<#[A-Z_]+(\\.[\\w ]*)?>");
      StringBuffer myStringBuffer = new StringBuffer();
      Matcher myMatcher = myPattern.matcher(jp.getNotifSubject());

      while (myMatcher.find()) {
          // quoteReplacement keeps any $ or backslash in the resolved text literal instead of
          // treating it as a group reference.
          myMatcher.appendReplacement(myStringBuffer, 
                  Matcher.quoteReplacement(computeReplacementString(myMatcher.group(), rb, rightPriority, urgent)));
      }
      myMatcher.appendTail(myStringBuffer);
      
      return myStringBuffer.toString();
    }
    
    private String computeReplacementString(String subText, ResourceBundle rb, boolean isPrio, boolean isUrgent) {
        
        // strip the leading "<#" and the trailing ">"
        subText = subText.substring(2, subText.length() - 1);
        // PRIORITY appears only when rightPriority is set, prefixed by the localized priority
        // label; URGENT becomes a fixed localized text when urgent is set, not the output of
        // parURGENT.
        if (subText.equals("PRIORITY")) {
            return isPrio ? getLabel("job.priority.label", rb) 
                    + ": " 
                    + getParameter(subText, rb).getFirstChild().getNodeValue() : "";
        } else if (subText.equals("URGENT")) {
            return isUrgent ? getLabel("mail.urgent", rb) : "";
        } else {
            Node parameter = getParameter(subText, rb);
            // A key with no handler, or whose handler yields null or empty text, becomes empty in
            // the subject.
            return (parameter != null) ? parameter.getFirstChild().getNodeValue() : "";
        }
    }

    /**
     * gets body of e-mail built from a mail format template.
     *
     * @param xml if the raw xml should be returned instead of the transformed body
     * @param actions actions of the template
     * @return map where the key is the type and the value is the body
     */
    private Map<String, String> getTagBody(boolean xml, List<Action> actions) throws Exception {

        // jp has to be loaded before any parXXX method runs below.
        jp = TaskpoolLowLevelDomain.getInstance().getJobpools().getSmallJobpool(j.getJobpoolId());
        // The tree is Mail with a LangId attribute, then Task, then Comment, which receives one
        // child per accepted action.
        Element mail = document.createElement("Mail");
        mail.setAttribute("LangId", String.valueOf(to.getLangid()));
        Element task = document.createElement("Task");
        mail.appendChild(task);

        Element comment = document.createElement("Comment");
        task.appendChild(comment);

        ResourceBundle rb = ResourceBundle.getBundle("cz.zenvovan.jobpool.ApplicationResources", getLocale(to));

        // The lock keeps re-applying this instance's parameters and reading isAccept in one step,
        // so another thread cannot swap the shared parameters in between.
        synchronized (MailForming.class) {
            mailFormat.setParameter(this.hs, this.mapStatesId, this.urgent, this.rightPriority);
            for (Action action : actions) {
                if (!action.isAccept()) continue;
                String name = action.getName();
                List<String> parameters = action.getParameters();
                Element actionNode;
                // An action with parameters becomes a wrapper element named after it, holding one
                // child per parameter that produced text; an action without parameters is resolved
                // itself as a single key.
                if (parameters != null) {
                    actionNode = document.createElement(name);
                    for (String p : parameters) {
                        Element par = getParameter(p, rb);
                        if (par != null) {
                            actionNode.appendChild(par);
                        }
                    }
                } else {
                    actionNode = getParameter(name, rb);
                }
                // Actions that yield nothing are left out of the Comment.
                if (actionNode != null) {
                    comment.appendChild(actionNode);
                }
            }
        }
        // XML mode serializes only the Comment subtree; otherwise the whole Mail tree goes through
        // both stylesheets.
        return (xml ? getXML(new DOMSource(comment)) : getBodyTransform(mail));
    }

    private static void writeXML(Node doc) {

        try {
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            Source input = new DOMSource(doc);
            File f = new File("/home/jdoe/mail.xml");
            f.createNewFile();
            FileOutputStream fos = new FileOutputStream(f);
            Result output = new StreamResult(fos);

            transformer.transform(input, output);
            fos.close();

        } catch (Exception e) {
            System.out.println(e.toString());
        }

    }
    
    public static Map<String, String> getBodyTransform(String source) throws Exception {
        
        // A StreamSource over a reader can be consumed only once, so each of the two transforms
        // gets its own reader.
        return getBodyTransform(new StreamSource(new StringReader(source)), new StreamSource(new StringReader(source)));
    }
    
    public static Map<String, String> getBodyTransform(Node source) throws Exception {
            
        return getBodyTransform(new DOMSource(source), new DOMSource(source));
    }
    
    private static Map<String, String> getBodyTransform(Source sourceText, Source sourceHtml) throws Exception {

        Map<String, String>        resultMap = new HashMap<String, String>();
        TransformerFactory         factory = TransformerFactory.newInstance();
        StringWriter               html = new StringWriter();
        StringWriter               text = new StringWriter();

        // Both stylesheets are compiled again from the files under path on every call.
        Transformer tText = factory.newTransformer(new StreamSource(new File(path+"mailtext.xsl")));
        tText.setOutputProperty("encoding", "UTF-8");
        tText.transform(sourceText, new StreamResult(text));

        Transformer tHtml = factory.newTransformer(new StreamSource(new File(path+"mailhtml.xsl")));
        tHtml.setOutputProperty("encoding", "UTF-8");
        tHtml.transform(sourceHtml, new StreamResult(html));

        html.close();
        text.close();

        resultMap.put("text", text.toString());
        // Only the HTML output has its escaped carriage returns stripped; the text body is stored
        // exactly as the transform produced it.
        resultMap.put("html", replaceNewLine(html.toString()));
        
        return resultMap;
    }
    
    public static String replaceNewLine(String text) {
        
        // Removes every &#13; reference, the escaped carriage return, so only line feeds remain.
        text = text.replace("&#13;", "");
        return text;
    }
    
        /**
     * serializes the source to xml
     *
     * @param source source to serialize
     * @return map where the key is the type and the value is the body
     */
    public static Map<String, String> getXML(Source source) throws Exception {

        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer        transformer        = transformerFactory.newTransformer();
        
        // No indentation is added, so the text inside the serialized chunks stays as built;
        // carriage-return references are then stripped as in the HTML body.
        transformer.setOutputProperty(OutputKeys.INDENT, "no");
        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
        
        StringWriter sw = new StringWriter();
        transformer.transform(source, new StreamResult(sw));
        sw.close();
        Map<String, String> result = new HashMap<String, String>();
        result.put("xml", replaceNewLine(sw.toString()));
        return result;
    }

    /**
     * gets body of mail, broken into chunks in xml
     *
     * @return map having the xml under the key "xml"
     */
    public Map<String, String> getBodyXML() throws Exception {

        return getTagBody(true, getMailFormat().getBody().getActions());
    }
    
    /**
     * A null map means only the current history state changed. A given map is copied, and key -4
     * is dropped when the map has more than one entry, so {-4, 7} becomes {7} while a map holding
     * only -4 keeps it.
     */
    private Map<Integer, Boolean> initMapStatesId(Map<Integer, Boolean> map) {
        
        Map<Integer, Boolean> mapStatesId;
        if (map == null) {
            mapStatesId = new HashMap<Integer, Boolean>();
            mapStatesId.put(hs.getStateId(), true);
        } else {
            mapStatesId = new HashMap<Integer, Boolean>(map);
            if (map.size() > 1) {
                mapStatesId.remove(Integer.valueOf(-4));
            }
        }
        return mapStatesId;
    }
    
    
    /**
     * gets body of mail
     *
     * @return map having the text body under the key "text"
     * and the html body under the key "html"
     */
    public Map<String, String> getMailBody() throws Exception {

        return getTagBody(false, getMailFormat().getBody().getActions());
    }

    private String getLabel(String key, ResourceBundle rb) {

        return rb.getString(key);
    }

    private Element getParameter(String key, ResourceBundle rb) {

       // Splits at the first dot, so DYNAMIC_FIELD.Color gives key DYNAMIC_FIELD and sub key
       // Color; a dot at index 0 is not treated as a split.
       int index = key.indexOf(".");
       String subKey = null;
        
       if (index>0){
           subKey = key.substring(index+1);
           key = key.substring(0, index);
        }
       
        // The element takes the key as its name and is handed to the handler, which may add
        // attributes or children; it is discarded when the returned text is null or empty.
        Element ret = document.createElement(key);
        String retText = invokeParmatere(key,subKey, rb,  ret);
    	if(retText== null || retText.length()<=0) return null;
    	ret.appendChild(  document.createTextNode(retText ));
    	return ret;
        
    }
 
    private String parJOBPOOL_NAME(String key,String subKey,ResourceBundle rb,  Element node){
        return jp.getName();
    }

    private String parJOB_SEQ_ID(String key,String subKey,ResourceBundle rb,  Element node ){
        return String.valueOf(j.getJobSeqId());
    }

    private String parJOBPOOL_ID(String key,String subKey,ResourceBundle rb,  Element node ){
        return String.valueOf(j.getJobpoolId());
    }

    private String parJOB_ID(String key,String subKey,ResourceBundle rb,  Element node ){
        return String.valueOf(j.getId());
    }

    /**
     * Joins one action name per changed state with ", ". With more than one state the list is
     * wrapped as the localized updated text plus the names in parentheses, so states A and B give
     * "<updated>(A, B)".
     */
    private String parACTION(String key,String subKey,ResourceBundle rb,  Element node ){
        StringBuffer sb = new StringBuffer();
        
        for (int stateId : mapStatesId.keySet()) {
            sb.append(HistoryState.getActionName(
                    Integer.valueOf(stateId), 
                    Integer.valueOf(hs.getCondId()), 
                    Boolean.valueOf(hs.getAssignedTo() != null && hs.getAssignedTo().getId() != 0), rb)).append(", ");
        }
        
        // Drops the trailing separator left by the loop.
        int i = sb.lastIndexOf(", ");
        sb = sb.delete(i, i + 2);
        if (mapStatesId.size() > 1) {
            return rb.getString("mail.updated.subject") + "(" + sb.toString() + ")";
        }
        return sb.toString();
    }
    
    private String parDATE(String key,String subKey,ResourceBundle rb,  Element node ){
        return Utils.getTodayFull();
        
    }

    private String parTASK_NAME(String key,String subKey,ResourceBundle rb,  Element node   ){
        return j.getName();
    }


    private String parJOB_NAME(String key,String subKey,ResourceBundle rb,  Element node  ){
        // JOB_NAME is an alias producing the same text as TASK_NAME.
        return parTASK_NAME(key, subKey, rb, node);
    }


    private String parDESCRIPTION(String key,String subKey,ResourceBundle rb,  Element node ){
        return Str.nlUnix2Windows(j.getDescription());
    }

    private String parCOMMENT(String key,String subKey,ResourceBundle rb,  Element node ){
        return Str.nlUnix2Windows(hs.getComments());
    }

    private String parURL(String key,String subKey,ResourceBundle rb,  Element node ){
        return hs.getJobURL();
    }
    private String parATTACHMENT(String key,String subKey,ResourceBundle rb,  Element node ){

        // Yields a file.do link keyed by the history state ID only when that state has a non-empty
        // upload path; otherwise the empty string makes getParameter drop the element.
        Customer customer = TaskpoolLowLevelDomain.getInstance().getCustomers().getCustomer(jp.getCustomerId());
        return ( (hs.getUploadPath() != null  && ! hs.getUploadPath().equals("")) ?
           Utils.getCustomerURL(customer)+"/file.do?id="+String.valueOf(hs.getId()) :
               "");
    }

    private String parLINK(String key,String subKey,ResourceBundle rb,  Element node ){
        // Link to the job's page on the customer's base URL, keyed by the job ID.
        Customer customer = TaskpoolLowLevelDomain.getInstance().getCustomers().getCustomer(jp.getCustomerId());
        return Utils.getCustomerURL(customer)+"/showJob.do?id="+String.valueOf(j.getId());
    }

    
    
    private String parDEADLINE(String key,String subKey,ResourceBundle rb,  Element node ){
        return hs.getDeadline();
    }

    private String parPRICE(String key,String subKey,ResourceBundle rb,  Element node ){
        return hs.getPrice();
    }

    private String parCURRENCY(String key,String subKey,ResourceBundle rb,  Element node ){
        return hs.getCurrency();
    }

    /**
     * PRIORITY is the job's current priority, PRIORITY_OLD the value given to the constructor and
     * PRIORITY_NEW the history state's value; anything outside 0 to 5 yields no element.
     */
    private String parPRIORITY(String key,String subKey,ResourceBundle rb,  Element node ){
    	return getPriority(j.getPriority(),rb);
    }
    private String parPRIORITY_OLD(String key,String subKey,ResourceBundle rb,  Element node ){
    	return getPriority(oldPriority,rb);
    }
    private String parPRIORITY_NEW(String key,String subKey,ResourceBundle rb,  Element node ){
    	return getPriority(hs.getPriority(),rb);
    }
    

    private String parTASK_FOR_NAME(String key,String subKey,ResourceBundle rb,  Element node ){

        // Text is "Lastname Firstname". The id attribute carries the user ID and role carries the
        // user's role in this jobpool, or 0 without access lists; for user ID 0, role holds the
        // job's helpdesk company instead.
        String retText = user.getLastname()+" "+user.getFirstname();
        node.setAttribute("id",String.valueOf(user.getId()));

        AccessLists als = TaskpoolLowLevelDomain.getInstance().getAccessLists();
        int role = ( als != null ? 
        		als.getRoleForUser(user.getId(), jp.getId()) :
        		0);
        node.setAttribute("role",(user.getId() != 0 ?   String.valueOf(role) : j.getHelpdeskCompany() ) );
        return retText;
    }

   
    private String parUSER(String key,String subKey,ResourceBundle rb,  Element node ){
    	// USER produces the same text and attributes as TASK_FOR_NAME.
    	return parTASK_FOR_NAME(key,subKey, rb,  node);
    }
    
    private String parMAIL_TO(String key,String subKey,ResourceBundle rb,  Element node ){


        // Same layout as TASK_FOR_NAME, applied to the recipient instead of the user.
        String retText = to.getLastname() + " " + to.getFirstname();
        node.setAttribute("id", String.valueOf(to.getId()));
        
        AccessLists als = TaskpoolLowLevelDomain.getInstance().getAccessLists();
        int role = ( als != null ?
            als.getRoleForUser(to.getId(), jp.getId()) :
                0);
        node.setAttribute("role", (to.getId() != 0 ?
            String.valueOf(role) :
            j.getHelpdeskCompany()) );
        
        return retText;
    }




    private String parMAIL_BY(String key,String subKey,ResourceBundle rb,  Element node ){

        String retText;
        // A creator with ID 0 is shown by the job's helpdesk user name, with id "0" and the
        // helpdesk company as role; other creators get name, ID and jobpool role like MAIL_TO.
        if ( hs.getCreatedBy().getId() == 0 ) {
            retText = j.getHelpdeskUserName();
            node.setAttribute("id",  "0" );
            node.setAttribute("role",  j.getHelpdeskCompany() );
        } else {
            retText = hs.getCreatedBy().getLastname()+" "+hs.getCreatedBy().getFirstname();
            node.setAttribute("id",String.valueOf(hs.getCreatedBy().getId()));
            AccessLists als = TaskpoolLowLevelDomain.getInstance().getAccessLists();
            node.setAttribute("role",String.valueOf(als.getRoleForUser(hs.getCreatedBy().getId(),jp.getId()))  );
        }
        return retText;

    }

    private String parURGENT(String key,String subKey,ResourceBundle rb,  Element node ){
        // Fixed non-empty text, so the element is emitted whenever an accepted action names this
        // key.
        return "true";
    }

    private String parHIDDEN(String key,String subKey,ResourceBundle rb,  Element node ){
        return "true";
    }

    

    private String parDYNAMIC_FIELD(String key,String subKey,ResourceBundle rb,  Element node ){
        
        Element field;
        int count = 0;
            
        
        // A sub key asks for one field, handled by getDynamicFieldWithSubkey.
        if (subKey!=null) return getDynamicFieldWithSubkey(subKey);
        if (dynamicFields !=null) {
            // Each value array holds the name at index 0 and the value at index 1. Fields are
            // numbered from 1, so two entries give count 1 and 2 and the text "2". With no entries
            // the text is "", which makes getParameter drop the element.
            for(String keyDF : dynamicFields.keySet()){
                field = document.createElement("FIELD");
                field.setAttribute("name", dynamicFields.get(keyDF)[0]);
                field.setAttribute("value", Str.nlUnix2Windows(dynamicFields.get(keyDF)[1]));
                count++;
                field.setAttribute("count",String.valueOf(count));
                node.appendChild(field);
            } 
            return String.valueOf(count >0 ? (Object) count : "");
        }
        return null; 
    }

    private String invokeParmatere(String key, String subKey, ResourceBundle rb, Element node) {
        try {
            // dispatches to the parXXX method named after the key
            Method m = this.getClass().getDeclaredMethod("par"+key, 
                    String. class, String. class, ResourceBundle.class, Element.class);
            Object o = m.invoke(this, key, subKey, rb, node);

            return ( o == null ? null : o.toString() );
        }
        catch (Exception e) {
            log.error(e,e);
            return null;
        }
    }

    private String getDynamicFieldWithSubkey(String subKey) {
        // The sub key is the field name followed by up to two flags, NoLabel and Always, in either
        // order and in any case, so "Color Always NoLabel" selects Color with both flags set.
        String[] split = subKey.split(" ");
        boolean noLabel =  split.length > 1 && split[1].equalsIgnoreCase("NoLabel")
                || split.length > 2 && split[2].equalsIgnoreCase("NoLabel");
        boolean always = split.length > 1 && split[1].equalsIgnoreCase("Always")
                || split.length > 2 && split[2].equalsIgnoreCase("Always");
     
        // Unless Always is given, the name must have an entry in dynamicFields; only that entry's
        // presence is checked, and the value comes from the job's stored values below.
        if(!always && (dynamicFields == null || dynamicFields.get(split[0])== null)) return null;

        List<DynamicFieldValue> listDFV = TaskpoolLowLevelDomain.getInstance().getDynamicFields().getDynamicFields(hs.getJobId());
        ComponentBuilder builder =  HelpdeskFactory.newInstance().getComponentBuilder();
        
        AccessLists als = TaskpoolLowLevelDomain.getInstance().getAccessLists();
        for (DynamicFieldValue dfv : listDFV) {

            HelpdeskDynamicField hdf = builder.getHelpdeskDynamicField(dfv.getDynamicFieldId());

            // The first stored value whose field has this name, is used in the jobpool and is
            // visible to the recipient's role is returned; later matches are ignored.
            if (!split[0].equals(hdf.getName())) continue;
            UsedDynamicFieldBean udfb = TaskpoolLowLevelDomain.getInstance().getDynamicFields().loadUsedDynamicField(
                    jp.getId(),
                    hdf.getComponentId());
            
            if (udfb == null
                    || ((Boolean) udfb.getVisible().get(als.getRoleForUser(to.getId(),jp.getId()))).booleanValue() == false) continue;
        
            hdf.loadLabels();

            String value = dfv.getValueString();
            // Types 1 and 2 replace a stored option ident with that option's label in the
            // recipient's language; type 3 shows the localized on or off text; types 10 and 12 go
            // through Double, so "5" becomes "5.0".
            switch (hdf.getType()) {
                case 1:
                case 2:
                    hdf.loadOptions();
                    Set<OptionDynamicFieldBean> options = hdf.getOptionsSet();
                    for (OptionDynamicFieldBean o : options) {
                        if (value.equals(o.getOptionIdent())) {
                            value =  o.getLabel(to.getLangid()).getValue();
                        }
                    }                
                    break;
                case 3: 
                    String lang;
                    // Here language ID 1 maps to en, 3 to de and any other ID to cs.
                    switch (to.getLangid()) {
                        case 1: lang = "en"; break;
                        case 3: lang = "de"; break;
                        default: lang = "cs"; break;
                    }
                    ResourceBundle res = ResourceBundle.getBundle(
                            "cz.zenvovan.jobpool.ApplicationResources", 
                            new Locale(lang));
                    value = (value.equals("on") ? 
                        res.getString("dynamicField.checkbox.on"): 
                        res.getString("dynamicField.checkbox.off"));
                    break;
                case 10: case 12:
                    value = Double.valueOf(value).toString();
                
            }
            
            // Yields "Label:value" using the field's label for the recipient's language ID, or
            // only the value when NoLabel is set.
            return  (noLabel ? "" : ((LabelBean) hdf.getLabelsMap().get(String.valueOf(to.getLangid()))).getValue() + ":") + value;             
        }
        return null;
         
    }
    
    private String getPriority(int priority, ResourceBundle rb)
    {
    	// Priorities outside 0 to 5 yield null, which makes getParameter drop the element.
    	if (!(priority >=0 && priority <=5)) return null;
    	
    	List<String> labels;
    	// Checks the locale of the bundle actually loaded, which can differ from the one
    	// requested; any language other than cs or en takes the German list.
    	if (rb.getLocale().getLanguage().equals("cs"))
    		labels = jp.getCzechPriorityLabels();
    	else if (rb.getLocale().getLanguage().equals("en"))
    		labels = jp.getEnglishPriorityLabels();
    	else
    		labels = jp.getGermanPriorityLabels();
    	
    	// Without configured labels, index 0 is the localized not-specified text and indexes 1 to
    	// 5 are the digits, so priority 3 gives "3".
    	if (labels == null)
    	{
    		labels = new ArrayList<String>();
    		labels.add(rb.getString("job.priority.not_specified"));
    		labels.add("1");
    		labels.add("2");
    		labels.add("3");
    		labels.add("4");
    		labels.add("5");
    	}
    	
    	return labels.get(priority);
    }

    private static Locale getLocale(User u) {
        
        // Language ID 2 maps to cs_CZ, 3 to de_DE and any other ID to en_EN.
        if (u.getLangid() == 2) {
            
            return new Locale("cs", "CZ");
        } else if (u.getLangid() == 3) {
                
            return new Locale("de", "DE");
        } else {
            
            return new Locale("en", "EN");
        }
    }
	
}
