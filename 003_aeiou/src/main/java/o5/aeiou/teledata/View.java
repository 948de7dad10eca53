package o5.aeiou.teledata;

import java.util.Collection;

import o5.aeiou.http.TeleServer;

/**
 * A view of the records of an engine: one row of column values per record.
 */
public interface View {
	public void setDefaultForm(String form);
	public void setFilter(String filter);
	/**
	 * When cached is true, rows are reused until the records change.
	 */
	public Collection getRows(TeleServer server, boolean cached) throws RecordSetException;
}
