package o5.aeiou.util;

/** A simple date.
* @see Timepoint
*/
public class Datum extends cz.zenvovan.util.Datum
{
	/** Initialize a datum from its date parts.
	* 
	* @param year new datum's year
	* @param month new datum's month
	* @param day new datum's day
	*/
	public Datum(int year, int month, int day)
	{
		super(year, month, day);
	}

	/** Initialize a datum from a string.
	* 
	* @param string a string representation of new datum
	*/
	public Datum(String string)
	{
		super(string);
	}
	
	/** Initialize today's datum.
	*/
	public Datum()
	{
		// Relies on the parent's no-argument constructor to supply today's date.
		super();
	}

	/** Return a timepoint on this date.
	* 
	* @param hour a time's hour
	* @param min a time's minute
	* @param sec a time's second
	* @return a timepoint on this date at specified time
	* @see Timepoint
	*/
	public Timepoint getTimepoint(int hour, int min, int sec)
	{
		// Timepoint takes day, month, year, the reverse of this class's constructor order.
		return new Timepoint(day, month, year, hour, min, sec);
	}
	
	/** Return a timepoint on this date.
	* 
	* @return a timepoint on this date at 0:0:0 time.
	* @see Timepoint
	*/
	public Timepoint getTimepoint()
	{
		return getTimepoint(0,0,0);
	}
}
