/*
 * Script function that reads two columns of a whole view and returns them as one flat list through
 * DeltaImpl.implodeList, giving the first and second value of each row in turn. Rows (x, A) and
 * (y, B) with column1 = 1 and column2 = 2 give [x, A, y, B]. Unlike the field-from-view functions,
 * it rebuilds the view from the server's view definition on every call and keeps nothing between
 * calls.
 */
package o5.aeiou.teledata.script;

import de.belvotia.script.ExpressionString;
import de.belvotia.script.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import o5.aeiou.http.TeleServer;
import o5.aeiou.teledata.DeltaImpl;
import o5.aeiou.teledata.RecordSetEngine;
import o5.aeiou.teledata.RecordSetException;
import o5.aeiou.teledata.Row;
import o5.aeiou.teledata.Telespace;
import o5.aeiou.teledata.View;

/** 
 * Returns the values of two columns of a view as a flat list of pairs.
 */
public class ViewColumnFunction extends Function
{
	protected Telespace space;
	protected TeleServer server;
	protected boolean cached;

	/**
	 * Chains to the two-argument constructor for the parameter names and space, then sets the
	 * server and the cache flag; execute needs this server to fetch the view definition.
	 */
	public ViewColumnFunction(String name, Telespace space, 
		TeleServer server, boolean readerMode)
	{
		this(name, space);

		this.server = server;

		cached = !readerMode;
	}

	public ViewColumnFunction(String name, Telespace space)
	{
		super(name);

		addParamName("view");
		addParamName("engine");
		addParamName("column1");
		addParamName("column2");

		this.space = space;
	}

	public void execute()
	{
		String viewName = getVariable("view").toString();
		String engine = getVariable("engine").toString();
		int col1 = Integer.parseInt(getVariable("column1").toString());
		int col2 = Integer.parseInt(getVariable("column2").toString());

		List result = new ArrayList();
		RecordSetEngine res = space.getEngine(engine);
		TeleServer.ViewDefinition vd = server.getViewDefinition(viewName);
		View view = res.getView(vd.getColumns());
		view.setDefaultForm(vd.getDefaultForm());
		view.setFilter(vd.getFilter());

		try
		{
			Collection rows = view.getRows(server, cached);
			for (Iterator iter = rows.iterator(); iter.hasNext(); )
			{
				Row row = (Row)iter.next();
				String val1="";
				String val2="";
				int idx = 0;
				for (Iterator iterv = row.getValues().iterator(); iterv.hasNext(); )
				{
					String cell = (String)iterv.next();
					// The pre-incremented idx makes columns 1-based; a column beyond the row's
					// length yields an empty string, so each row always adds exactly two entries.
					if (++idx == col1) val1 = cell;
					if (idx == col2) val2 = cell;
				}
				result.add(val1);
				result.add(val2);
			}
		}
		catch (RecordSetException rse)
		{
			rse.printStackTrace();
		}

		setResult(new ExpressionString(DeltaImpl.implodeList(result), false));
	}
}
