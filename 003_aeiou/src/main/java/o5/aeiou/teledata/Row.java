package o5.aeiou.teledata;

import java.util.Collection;

/**
 * A row of a view: the values of its columns for one record.
 */
public class Row {

	protected Collection values;

	/**
	 * The values are in the order of the view's columns.
	 */
	public Row(Collection values) {
		this.values = values;
	}

	public Collection getValues(){
		return values;
	}
}
