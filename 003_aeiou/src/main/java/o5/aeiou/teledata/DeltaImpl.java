package o5.aeiou.teledata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements a notification requried to update the local
 * system. Deltas contain information for remote systems to understand
 * the structure of the remote information and interprete that
 * information correctly.
 * <P>
 * A Delta is a <b>colon</b> separated string of elements. The elements
 * in correct order are:
 * <ol>
 *   <li value="0">change code
 *   <li>telespaceId that the delta applys to
 *   <li>recordset name
 *   <li>data to be inserted, updated or deleted
 * </ol>
 * <P>
 * For the processing of the data, you also need to know what
 * implementation is contained. This information is deached from
 * interpreting the code.
 */
public class DeltaImpl implements Delta {
	//---------------------------------------------- Protected instance members
	
	/**
	 * The change id.
	 */
	protected int change;

	/**
	 * The object that represents the change data.
	 */
	protected Object obj;

	/**
	 * The engine that represents the changed record(s).
	 */
	protected RecordSetEngine engine;
	
	/**
	 * The address to which to communicate this delta.
	 */
	protected String addressee;
	
	//----------------------------------------------------------- Constructors

	/**
	 * Create a new delta.
	 * @param _change the delta opcode.
	 * @param _obj the object representing the delta data.
	 * @param _engine the engine containing the records.
	 * @see getData()
	 */
	public DeltaImpl(int _change, Object _obj, RecordSetEngine _engine) {
		change = _change;
		obj = _obj;
		engine = _engine;
	}

	//---------------------------------------------------------- Public methods

	/**
	 * Sets the addressee.
	 * @param _addressee the addressed to which this delta applies.
	 * Set to null for any addressee.
	 */
	public void setAddressee(String _addressee) {
		addressee = _addressee;
	}
	
	/**
	 * Returns the data an implemenation has to parse. This method encodes
	 * the object in the <code>obj</code> instance variable according to the
	 * change code.
	 * @return the serialized data.
	 */
	public String getData() {
		List v = new ArrayList();
		v.add(new Integer(change));
		v.add(engine.getTelespace().getId());
		v.add(engine.getName());
		switch (change) {
			case 1:
			case 2:
				Record rec = (Record)obj;
				for (Iterator ee = rec.getChangedFieldNames().iterator(); ee.hasNext(); ee.next());
				v.add(new Long(rec.getId()));
				v.add(new Integer(rec.getVersion()));
				v.add("x");
				for (Iterator ee = rec.getFieldNames().iterator(); ee.hasNext(); /*  */) {
					String fieldName = (String)ee.next();
					v.add(fieldName);
					v.add(rec.getField(fieldName));
				}
				break;
			case 3:
				v.add(obj);
				break;
			default:
				break;
		}
		return implodeList(v);
	}

	//--------------------------------------------------- Protected class methods

	/**
	 * Implodes a List of elements into a String. All occurences of
	 * the separator and of the <i>backslash</i> in the strings are escaped
	 * using <i>backslash</i>.
	 * @param data the data to be imploded.
	 * @return the imploded string.
	 */
	public static String implodeList(List data) {
		if (data.size() == 0) return "";
		StringBuffer ret = new StringBuffer(
			replace(replace(data.get(0).toString(), "\\", "\\\\", true), ":", "\\:", true));
		for (int i = 1; i < data.size(); /**/) {
			ret.append(':').append(replace(replace(data.get(i++).toString(), "\\", "\\\\", true), ":", "\\:", true));
		}
		return ret.toString();
	}

	/**
	 * Replaces occurences of a string in a string with the replacement.
	 * @param data the data to operate on.
	 * @param from the string to be replaced.
	 * @param to the replacement.
	 * @param rec do we want to iterate over all possibilities? If so,
	 *   set this to <code>true</code>, else <code>false</code>.
	 * @return the modified string.
	 */
	protected static String replace(
			String data,
			String from,
			String to,
			boolean rec) {
		int aSize = from.length();
		int pos = data.indexOf(from);
		if (pos == -1) return data;
		StringBuffer ret = new StringBuffer();
		ret.append(data.substring(0, pos));
		ret.append(to);
		String tempo = data.substring(pos + aSize);
		ret.append(rec ? replace(tempo, from, to, rec) : tempo);
		return ret.toString();
	}

	/**
	 * Splits a String into a List of elements. Separators and
	 * <i>backslashes</i> escaped using <i>backslash</i> are unescaped and
	 * kept in the elements.
	 * @param imploded the imploded string.
	 * @return the list of elements.
	 */
	public static List explodeList(String imploded) {
		ArrayList ret = new ArrayList();
		if (imploded.equals("")) return ret;
		// the pointer
		int i = imploded.indexOf(':');
		while (i != -1) {
			int n = 0;
			while (n < i && imploded.charAt(i - 1 - n) == '\\') n++;
			if (n % 2 == 1) {
				// this is an escaped ':'
				imploded = imploded.substring(0, i - 1)
					+ ':'
					+ imploded.substring(i + 1);
				i = imploded.indexOf(':', i);
			} else {
				ret.add(replace(imploded.substring(0, i), "\\\\", "\\", true));
				imploded = imploded.substring(i + 1);
				i = imploded.indexOf(':');
			}
		}
		ret.add(replace(imploded, "\\\\", "\\", true));
		return ret;
	}

	public static void main(String args[]) {
		List v = new ArrayList();
		v.add("1:2");
		v.add("3:4");
		System.out.println(implodeList(v));
	}
}
