package o5.aeiou.teledata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import o5.aeiou.http.TeleServer;

/**
 * A view of the records of an engine. The columns are field names; the
 * filter, if set, is a list of field names and values in the delta format
 * (<code>field:value:field:value</code>) that a record must match. A cached
 * view returns its rows again until one of its records has been changed.
 */
public class ViewImpl implements View {

	protected RecordSetEngine engine;
	protected Collection columns;
	protected String defaultForm;
	protected String filter;
	protected Collection rows;
	protected Set rowIds;
	protected long time;

	public ViewImpl(RecordSetEngine engine, Collection columns) {
		this.engine = engine;
		this.columns = columns;
	}

	public void setDefaultForm(String form){
		defaultForm = form;
	}

	public void setFilter(String filter){
		this.filter = filter;
		// Dropping the rows makes the next getRows rebuild them under the new filter.
		rows = null;
	}

	public Collection getRows(TeleServer server, boolean cached) throws RecordSetException{
		Collection ids = getIds();
		// The cache holds only while the id set is unchanged and no record has changed since the
		// rows were built.
		if (cached && rows != null && rowIds.equals(new HashSet(ids)) && !changed(ids)){
			return rows;
		}
		// The time is taken before reading, so changes made during the read show up at the next
		// call.
		time = System.currentTimeMillis();
		rowIds = new HashSet(ids);
		Collection result = new ArrayList();
		for (Iterator it = ids.iterator(); it.hasNext(); ){
			Record rec = engine.getRecord(((Long)it.next()).longValue());
			if (rec == null){
				// Ids whose record is gone give no row.
				continue;
			}
			List values = new ArrayList();
			for (Iterator ic = columns.iterator(); ic.hasNext(); ){
				String value = rec.getField((String)ic.next());
				// Missing fields become "", so every row has one value per column.
				values.add(value == null ? "" : value);
			}
			result.add(new Row(values));
		}
		rows = result;
		return rows;
	}

	protected Collection getIds() throws RecordSetException{
		if (filter == null || filter.length() == 0){
			return engine.getCollection();
		}
		List items = DeltaImpl.explodeList(filter);
		List fields = new ArrayList();
		List values = new ArrayList();
		// The items are taken in pairs, and an odd last item is ignored: "a:1:b" gives the fields
		// [a] and the values [1].
		for (int i = 0; i + 1 < items.size(); i += 2){
			fields.add(items.get(i));
			values.add(items.get(i + 1));
		}
		return engine.getCollectionWithFields(DeltaImpl.implodeList(fields), DeltaImpl.implodeList(values));
	}

	protected boolean changed(Collection ids){
		for (Iterator it = ids.iterator(); it.hasNext(); ){
			if (engine.getTelespace().getManager().hasBeenChanged(engine, ((Long)it.next()).longValue(), time)){
				return true;
			}
		}
		return false;
	}
}
