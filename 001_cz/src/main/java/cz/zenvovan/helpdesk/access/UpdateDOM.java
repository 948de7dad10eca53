/*
 * Keeps a log of update runs as "update" elements under the root of an XML file and derives static
 * flags from it: whether an update started, whether it finished with or without error, and whether
 * the system is accessible. init must run first; it loads or creates the document and replays
 * every stored element through readUpdate and setPermission. createElement appends a new element
 * and remembers it as the current one, which setElementOptional, removeElementOptional and
 * updateElement change later. Each of these methods recomputes the flags and rewrites the whole
 * file.
 */
package cz.zenvovan.helpdesk.access;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class for managing update-file
 * 
 *
 */
public class UpdateDOM {
	private static Element root;
	private static Document doc;
	private static File file;
	/**
	 * Holds the latest UpdateInfo per map key. checkXML rebuilds it and setPermission changes it;
	 * key 1 holds the entry for version 1.
	 */
	private static Map<Integer, UpdateInfo> updateInfos;
	private static boolean systemAccessible;
	private static boolean updateDoneSuccesful;
	private static boolean updateDoneWithError;
	private static boolean updateStart;
	static final int UPDATE_START = 1;
	static final int DONE_SUCCESFUL = 2;
	static final int DONE_WITH_ERROR = 3;
	/**
	 * Set only by createElement; the modifying methods dereference it directly, so createElement
	 * must have run before them.
	 */
	private static Element nowNode;
	
	
	public static boolean isSystemAccessible() {
		return systemAccessible;
	}

	public static boolean isUpdateDoneSuccesful() {
		return updateDoneSuccesful;
	}

	public static boolean isUpdateDoneWithError() {
		return updateDoneWithError;
	}
	public static boolean isUpdateStart() {
		return updateStart;
	}
	
	/**
	 * Create new XML-element
	 * 
	 * @param version required version
	 * @param text required version info
	 */
	public static void createElement(int version, String text){
	    Element newNode = doc.createElement("update");
	    nowNode = newNode;
	    newNode.setAttribute("version", String.valueOf(version));
	    // state starts equal to version and updateElement later overwrites it. For an optional
	    // version-1 entry, setPermission uses state as the map key.
	    newNode.setAttribute("state",String.valueOf(version));
		Long time = System.currentTimeMillis();
		Date dat = new Date(time);
		newNode.setAttribute("time", time.toString());
		// New elements start with status UPDATE_START, so the flags computed right after mark an
		// update as started.
		newNode.setAttribute("status", String.valueOf(UPDATE_START));
		newNode.setAttribute("date", dat.toString());
		Node textNode = doc.createTextNode(text);
		newNode.appendChild(textNode);
		// The flags are recomputed before the element is attached to the root. The file is written
		// afterwards, and a write failure is only printed.
		UpdateInfo info = readUpdate(newNode);
		setPermission(info);
	    root.appendChild(newNode);
	    try {
			writeXML();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void setElementOptional(){
	    nowNode.setAttribute("optional", "true");
	    UpdateInfo info = readUpdate(nowNode);
		setPermission(info);
	    try {
			writeXML();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void removeElementOptional(){
	    nowNode.removeAttribute("optional");
	    UpdateInfo info = readUpdate(nowNode);
		setPermission(info);
	    try {
			writeXML();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void updateElement(int version, String text, int status){
		Long time = System.currentTimeMillis();
		Date dat = new Date(time);
	    nowNode.setAttribute("time", time.toString());
	    nowNode.setAttribute("date", dat.toString());
	    nowNode.setAttribute("status", String.valueOf(status));
	    nowNode.setAttribute("state", String.valueOf(version));
		Node textNode = doc.createTextNode(text);
		// Appends a further text node, so the earlier text stays in place and the new text follows
		// it.
		nowNode.appendChild(textNode);
		UpdateInfo info = readUpdate(nowNode);
		setPermission(info);
		try {
			writeXML();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Serializes the whole document, indented, over the file and replaces its former content.
	 */
	private static void writeXML() throws Exception{
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer =  transformerFactory.newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes"); 
        Source input = new DOMSource(doc);
        FileOutputStream fos = new FileOutputStream(file);
        Result output = new StreamResult(fos);
        transformer.transform(input, output); 
        fos.close();
	}
    public static void init(File file){
        try {
        	//Create instance of DocumentBuilderFactory
        	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        	// no DOCTYPE declarations, so no external entities are resolved
        	factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        	factory.setExpandEntityReferences(false);
        	//Get the DocumentBuilder
        	DocumentBuilder builder  = factory.newDocumentBuilder();
	    	UpdateDOM.file = file;
	    	// A missing file gets its parent directories and an empty document; nothing is written
	    	// until the first change.
	    	if (file.exists()){
	    		doc = builder.parse(file);
	    	}else{
	    		file.getParentFile().mkdirs();
	    		doc = builder.newDocument();
	    	}
	       
			root = doc.getDocumentElement();
			
			// A new document has no document element, so a "root" element is created. A parsed
			// file keeps its own root whatever its name.
			if(root == null){
			    root = doc.createElement("root");
			    doc.appendChild(root);
			}
	    	checkXML();
	    	
		    	
        } catch (Exception e) {
			e.printStackTrace();
		}
    }
    private static void checkXML() {
    	// Starts from an empty map and replays the elements in document order, so a later element
    	// replaces an earlier one with the same key.
    	updateInfos = new HashMap<Integer, UpdateInfo>();
    	
    	NodeList items = root.getElementsByTagName("update");
		int n = items.getLength();
		
		for(int i = 0; i<n;i++){
			Node item = items.item(i);
			UpdateInfo info = readUpdate(item);
			setPermission(info);
		}
	}
    
    private static UpdateInfo readUpdate(Node item){
    	NamedNodeMap mp = item.getAttributes();
    	// version, status and state must exist and be integers; otherwise a NullPointerException
    	// or NumberFormatException follows. optional is passed on as its attribute node, which is
    	// null when the attribute is absent.
    	String version = mp.getNamedItem("version").getNodeValue();
		String status = mp.getNamedItem("status").getNodeValue();
		String state = mp.getNamedItem("state").getNodeValue();
		Node optionalNode = mp.getNamedItem("optional");
	    Object optional = optionalNode;
		return new UpdateInfo(Integer.parseInt(status), Integer.parseInt(version), optional, Integer.parseInt(state));
    }
    
    /**
     * Stores the entry, then computes the four flags from the version-1 entry and the rest. A
     * non-optional version-1 entry clears all other entries first. Example: a lone version 1,
     * status 2, not optional, makes the map {1}. The entry is taken out, giving updateStart false,
     * systemAccessible true, error false and successful true. No other entries remain, so it goes
     * back under key 1.
     */
    private static void setPermission(UpdateInfo info) {
    	if(info.getVersion() == 1){
    		if(info.isOptional()){
    			updateInfos.put(info.getState(), info);
    		}else{
        		updateInfos.clear();
        		updateInfos.put(info.getVersion(), info);
    		}
    	}else{
    		updateInfos.put(info.getVersion(), info);
    	}
    	UpdateInfo lastUpdateState = updateInfos.remove(1);
        if(lastUpdateState != null){
        	updateStart = lastUpdateState.getStatus() ==  UPDATE_START;
            systemAccessible = lastUpdateState.getStatus() ==  DONE_SUCCESFUL || lastUpdateState.isOptional();
            updateDoneWithError = lastUpdateState.getStatus() ==  DONE_WITH_ERROR;
            updateDoneSuccesful = lastUpdateState.getStatus() ==  DONE_SUCCESFUL;
        }else{
        	systemAccessible = false;
            updateDoneWithError = false;
            updateDoneSuccesful = true;
        }
    	// Errors combine by OR, while success and accessibility combine by AND. updateStart is
    	// reassigned on each pass, so the entry iterated last decides it.
    	for(UpdateInfo ui: updateInfos.values()){
    		updateStart = ui.getStatus() ==  UPDATE_START;
    		systemAccessible = systemAccessible && (ui.isOptional() || ui.getStatus() ==  DONE_SUCCESFUL);
    		updateDoneWithError = updateDoneWithError || ui.getStatus() ==  DONE_WITH_ERROR;
    		updateDoneSuccesful = updateDoneSuccesful && ui.getStatus() ==  DONE_SUCCESFUL;	    			
    	}
    	// The version-1 entry was removed only to keep it out of the loop; it is put back under
    	// its version, 1.
    	if(lastUpdateState != null){
        	updateInfos.put(lastUpdateState.getVersion(), lastUpdateState);	
        }
	}

	
}
