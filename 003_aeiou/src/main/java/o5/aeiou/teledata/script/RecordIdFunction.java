/*
 * Script function without parameters that returns the id of the record given at construction,
 * converted to text with String.valueOf.
 */
package o5.aeiou.teledata.script;

import de.belvotia.script.ExpressionString;
import de.belvotia.script.Function;

import o5.aeiou.teledata.Record;

public class RecordIdFunction extends Function 
{
	protected Record record;

	public RecordIdFunction(String name, Record record)
	{
		super(name);

		this.record = record;
	}

	public void execute()
	{
		String result = "";
		
		try
		{
			result = String.valueOf(record.getId());
		}
		catch (NullPointerException npe)
		{
			// no record: empty result
		}

		setResult(new ExpressionString(result, false));
	}
}
