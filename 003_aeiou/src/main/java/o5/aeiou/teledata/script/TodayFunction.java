/*
 * Script function without parameters that returns the text of a newly constructed Datum, which
 * that class documents as today's date, so each call reflects the date at the time of the call.
 */
package o5.aeiou.teledata.script;

import de.belvotia.script.ExpressionString;
import de.belvotia.script.Function;

import o5.aeiou.teledata.Record;
import o5.aeiou.util.Datum;

public class TodayFunction extends Function 
{
	protected Record record;

	public TodayFunction(String name, Record record)
	{
		super(name);

		this.record = record;
	}

	public void execute()
	{
		String result = new Datum().toString();
		setResult(new ExpressionString(result, false));
	}
}
