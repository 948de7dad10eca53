/*
 * Script function with one argument, a field name, that returns that field's value from the record
 * given at construction; a null value is returned as an empty string.
 */
package o5.aeiou.teledata.script;

import de.belvotia.script.ExpressionString;
import de.belvotia.script.Function;

import o5.aeiou.teledata.Record;

public class FieldFunction extends Function 
{
	protected Record record;

	public FieldFunction(String name, Record record)
	{
		super(name);

		addParamName("name");

		this.record = record;
	}

	public void execute()
	{
		String name = getVariable("name").toString();
		String value = record.getField(name);
		if (value == null) value = "";
		setResult(new ExpressionString(value, false));
	}
}
