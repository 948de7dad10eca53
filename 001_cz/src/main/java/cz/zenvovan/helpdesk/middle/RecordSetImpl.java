/*
 * A record set keyed by record id. toList encodes each record's list form as one string with
 * DynamicString, and the list constructor decodes those strings back into records, so a set can be
 * kept inside a single field or metatag. New records become members only once they are stored.
 */
package cz.zenvovan.helpdesk.middle;

import cz.zenvovan.util.DynamicString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RecordSetImpl implements RecordSet {

	/**
	 * Maps each record id to its record, so ids are unique within the set.
	 */
	protected Map records;

	public RecordSetImpl() {
		records = new HashMap();
	}

	public RecordSetImpl(List list) {
		this();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			String s = (String) iter.next();
			Record record = new RecordImpl(DynamicString.explodeList(s));
			// Each string is decoded into a record list whose first entry is the id, which becomes
			// the map key.
			records.put(record.getId(), record);
		}
	}

	public List toList() {
		List list = new ArrayList();
		for (Iterator iter = getRecords().iterator(); iter.hasNext();) {
			Record record = (Record) iter.next();
			list.add(DynamicString.implodeList(record.toList()));
		}
		return list;
	}

	public Record newRecord() {
		// The new record gets a fresh id but is not added to the set until store is called.
		return new RecordImpl();
	}

	public Record getRecord(String id) {
		return (Record) records.get(id);
	}

	public void store(Record record) {
		// Storing a record whose id is already present replaces the earlier one, which is how
		// changes to a record are saved.
		records.put(record.getId(), record);
	}

	public Collection getRecordIds() {
		// Returns a live view of the map's keys, not a copy.
		return records.keySet();
	}

	public Collection getRecords() {
		return records.values();
	}

	public RecordSubset getAllRecords() {
		// Wraps the live values view, so filtering starts from every record currently stored.
		return new RecordSubsetImpl(getRecords());
	}

	/**
	 * Demonstrates encoding three stored records to a list and decoding them back into a new set.
	 */
	public static void main(String[] args) {
		RecordSet rs = new RecordSetImpl();
		Record record = rs.newRecord();
		record.setField("f11", "1");
		record.setField("f12", "2");
		record.setField("f13", "3:33");
		Record record2 = rs.newRecord();
		record2.setField("f21", "1");
		record2.setField("f22", "2");
		record2.setField("f23", "3");
		Record record3 = rs.newRecord();
		record3.setField("f31", "1");
		record3.setField("f32", "2");
		record3.setField("f33", "3");
		rs.store(record);
		rs.store(record2);
		rs.store(record3);
		for (Iterator iter = rs.getRecordIds().iterator(); iter.hasNext();) {
			System.out.println(iter.next());
		}
		List list = rs.toList();
		rs = new RecordSetImpl(list);
		for (Iterator iter = rs.getRecords().iterator(); iter.hasNext();) {
			Record r = (Record) iter.next();
			for (Iterator iter2 = r.getFieldNames().iterator(); iter2.hasNext();) {
				String name = (String) iter2.next();
				System.out.println(name + ": " + r.getField(name));
			}
		}
	}
}
