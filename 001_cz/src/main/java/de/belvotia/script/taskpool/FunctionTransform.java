/*
 * Serializes a script object tree shaped like an XML document into markup text. traverseMap
 * recurses over the tree: a text node becomes escaped text, a document node is replaced by its
 * root, and an element writes its name, its numbered attributes and its numbered child elements.
 * Input that is not an object, or any throwable raised during traversal, gives a string result
 * holding null.
 */
package de.belvotia.script.taskpool;

import de.belvotia.script.ExpressionString;
import de.belvotia.script.Function;
import de.belvotia.script.ObjectImpl;
import de.belvotia.script.Value;

import java.util.Map;

import org.apache.struts.util.ResponseUtils;

public class FunctionTransform extends Function {
	public FunctionTransform(String name) {
		super(name);
		addParamName("obj");
	}
	
	public void execute() {
		Value val = getVariable("obj");
		String returnVal = null;
		if( val instanceof ObjectImpl) {
			try {
				ObjectImpl obj = (ObjectImpl)val;
				Map map = obj.getMap();
				
				returnVal = traverseMap(map);
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
		}
		setResult(new ExpressionString(returnVal, false));
	}
	
	String traverseMap(Map map) {
		String oclass = map.get("class").toString();
		if( "xmlTextNode".equals(oclass) ) {
			// ResponseUtils.filter escapes HTML-sensitive characters, so text and attribute values
			// are written as text rather than markup.
			return ResponseUtils.filter(map.get("value").toString());
		}
		if( "xmlDocument".equals(oclass) ) {
			ObjectImpl val = (ObjectImpl) map.get("root");
			map = val.getMap();
		}
		String name = map.get("name").toString();
		StringBuffer sb = new StringBuffer();
		sb.append('<');
		sb.append(name);
		
		ObjectImpl val = (ObjectImpl) map.get("attributes");
		if( val != null ) {
			Map atr = val.getMap();
			int size = atr.size();
			// Attributes are read by the keys "0" to size-1, so the map must hold exactly those
			// keys; for example, two attributes id and x produce ' id="..." x="..."'.
			for(int i=0;i<size;i++) {
				ObjectImpl entry = (ObjectImpl)atr.get(String.valueOf(i));
				Map attribute = entry.getMap();
				String key = attribute.get("name").toString();
				Value va = (Value) attribute.get("value");
				sb.append(' ');
				sb.append(key);
				sb.append("=\"");
				if( va != null) {
					sb.append(ResponseUtils.filter(va.toString()));
				}
				else {
					// A missing value is written as the literal text null.
					sb.append("null");
				}
				sb.append('"');
				va = null;
			}
			atr = null;
			// The attributes object loses its map once written, so the input tree is emptied as it
			// is serialized.
			val.setMap(null);
		}
		
		val = (ObjectImpl) map.get("elements");
		if (val != null) {
			Map el = val.getMap();
			int size = el.size();
			// An element with an empty elements map is self-closed, for example <br/>; an element
			// with children gets an end tag followed by a newline.
			if( size == 0 ) {
				sb.append("/>");
			}
			else {
				sb.append(">");
				for(int i=0;i<size;i++) {
					ObjectImpl entry = (ObjectImpl)el.get(String.valueOf(i));
					sb.append(traverseMap(entry.getMap()));
				}
				sb.append("</");
				sb.append(name);
				sb.append(">\n");
				el = null;
			}
			el = null;
			val.setMap(null);
		}
		else {
			// An element with no elements object also yields a self-closing tag.
			sb.append("/>");
		}

		return sb.toString();
	}
	
}
