/*
 * Script function that resolves one field of the current record through a view. It scans the
 * view's rows for the first one whose column1 cell equals the field value and returns that row's
 * column2 cell. Views are built from the server's view definition on the first use of a view name
 * and kept in this class's static views map. A missing record gives an empty string, and an
 * unmatched value comes back in square brackets: field value 42 with no matching row gives "[42]".
 */
package o5.aeiou.teledata.script;

import de.belvotia.script.ExpressionString;
import de.belvotia.script.Function;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import o5.aeiou.http.TeleServer;
import o5.aeiou.teledata.Record;
import o5.aeiou.teledata.RecordSetEngine;
import o5.aeiou.teledata.RecordSetException;
import o5.aeiou.teledata.Row;
import o5.aeiou.teledata.Telespace;
import o5.aeiou.teledata.View;

public class FieldFromViewFunction extends Function 
{
	protected Record record;
	protected Telespace space;
	protected TeleServer server;
	protected boolean cached;
	
	// caches views by name, shared by all instances of this function
	protected static Map views = new HashMap();

	public FieldFromViewFunction(String name, Record record, Telespace space, 
		TeleServer server, boolean readerMode)
	{
		super(name);

		addParamName("name");
		addParamName("view");
		addParamName("engine");
		addParamName("column1");
		addParamName("column2");

		this.record = record;
		this.space = space;
		this.server = server;

		cached = !readerMode;
	}

	public void execute()
	{
		if (record == null)
		{
			setResult(new ExpressionString("", false));
			return;
		}
		
		String name = getVariable("name").toString();
		String id = record.getField(name);
		// A missing field is treated as the empty id, so it matches a row whose column1 cell is
		// empty, and otherwise yields "[]".
		if (id == null) id = "";
		
		String viewName = getVariable("view").toString();
		String engine = getVariable("engine").toString();
		int col1 = Integer.parseInt(getVariable("column1").toString());
		int col2 = Integer.parseInt(getVariable("column2").toString());
		
		if (space == null)
			space = record.getEngine().getTelespace();

		RecordSetEngine res = space.getEngine(engine);
		String result = null;

		// The lookup key is the view name alone; the engine argument only shapes the view the
		// first time that name is seen.
		View view = (View)views.get(viewName);
		if (view == null)
		{
			TeleServer.ViewDefinition vd = server.getViewDefinition(viewName);
			view = res.getView(vd.getColumns());
			view.setDefaultForm(vd.getDefaultForm());
			view.setFilter(vd.getFilter());
			views.put(viewName, view);
		}
		
		try
		{
			// linear scan over view rows
			Collection rows = view.getRows(server, cached);
			
			for (Iterator iter = rows.iterator(); iter.hasNext(); )
			{
				boolean match = false;
				String val = "";
				Row row = (Row)iter.next();
				int idx = 0;
				for (Iterator iterv = row.getValues().iterator(); iterv.hasNext(); )
				{
					String cell = (String)iterv.next();
					// Columns count from 1 because idx is pre-incremented; the inner loop always
					// runs to the row's end, so val is found even when column2 comes before
					// column1.
					if (++idx == col1 && id.equals(cell)) match = true;
					if (idx == col2) val = cell;
				}
				if (match)
				{
					result = val;
					// The first matching row wins; later rows with the same key are ignored.
					break;
				}
			}
			
			// no match: show the id in brackets
			if (result == null)
				result = ("[" + id + "]");
			
			setResult(new ExpressionString(result, false));
		}
		catch (RecordSetException rse)
		{
			rse.printStackTrace();
		}
	}
}
