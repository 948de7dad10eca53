/*
 * A record is an id plus a map of named string fields; typed setters and getters convert ints,
 * booleans, lists, records and record sets to and from strings. toList and the list constructor
 * form a flat round trip (id first, then name and value pairs) that nested records and
 * RecordSetImpl build on.
 */
package cz.zenvovan.helpdesk.middle;

import cz.zenvovan.util.DynamicString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RecordImpl implements Record {

	protected String id;

	protected Map fields;

	public RecordImpl() {
		// A new id is the current time in milliseconds, a colon, and the digits of a random double
		// after "0.", which makes it unlikely that two records share an id.
		id = System.currentTimeMillis() + ":"
				+ String.valueOf(Math.random()).substring(2);
		fields = new HashMap();
	}

	public RecordImpl(List list) {
		// this() creates the fields map; the id it generates is then replaced by the first list
		// element.
		this();
		Iterator iter = list.iterator();
		id = (String) iter.next();
		while (iter.hasNext()) {
			// Entries after the id are read in pairs as name then value; a list with an odd number
			// of entries after the id throws NoSuchElementException.
			fields.put(iter.next(), iter.next());
		}
	}

	public List toList() {
		List list = new ArrayList();
		list.add(getId());
		// Field order follows the HashMap and is not fixed between runs.
		for (Iterator iter = fields.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			list.add(entry.getKey());
			list.add(entry.getValue());
		}
		return list;
	}

	public void setField(String name, String value) {
		fields.put(name, value);
	}

	public boolean hasField(String name) {
		return fields.keySet().contains(name);
	}

	public void setField(String name, int value) {
		setField(name, String.valueOf(value));
	}

	public void setField(String name, boolean value) {
		// Booleans are stored as "1" or "0".
		setField(name, value ? 1 : 0);
	}

	public String getField(String name) {
		return (String) fields.get(name);
	}

	public void setField(String name, List value) {
		setField(name, DynamicString.implodeList(value));
	}

	public List getFieldAsList(String name) {
		return DynamicString.explodeList(getField(name));
	}

	public int getFieldAsInteger(String name) {
		// A missing or non-numeric field throws NumberFormatException.
		return Integer.parseInt(getField(name));
	}

	public boolean getFieldAsBoolean(String name) {
		// Only the stored value "1" reads as true.
		return getFieldAsInteger(name) == 1;
	}

	public void setField(String name, Record value) {
		setField(name, value.toList());
	}

	public Record getFieldAsRecord(String name) {
		return new RecordImpl(getFieldAsList(name));
	}

	public void setField(String name, RecordSet value) {
		setField(name, value.toList());
	}

	public RecordSet getFieldAsRecordSet(String name) {
		return new RecordSetImpl(getFieldAsList(name));
	}

	public Collection getFieldNames() {
		// The key set is live, so later setField calls show up in it.
		return fields.keySet();
	}

	public String getId() {
		return id;
	}

	/**
	 * Demonstrates a round trip: the id printed after rebuilding from toList equals the first one,
	 * and the list field comes back in its encoded string form.
	 */
	public static void main(String[] args) {
		List list = new ArrayList();
		list.add("Q");
		list.add("W");
		list.add("E");
		list.add("R");
		list.add("T:Y");
		Record record = new RecordImpl();
		record.setField("f1", "1");
		record.setField("f2", "2");
		record.setField("f3", "3:33");
		record.setField("f4", list);
		System.out.println(record.getId());
		list = record.toList();
		record = new RecordImpl(list);
		System.out.println(record.getId());
		for (Iterator iter = record.getFieldNames().iterator(); iter.hasNext();) {
			String name = (String) iter.next();
			System.out.println(name + ": " + record.getField(name));
		}
	}
}
