/*
 * Adds to DatumTime a date-only Datum view and a demo main that prints two parsed times, their
 * difference and a no-argument instance.
 */
package o5.aeiou.util;

import cz.zenvovan.util.DatumTime;

public class Timepoint extends DatumTime {
	
	public Timepoint(String s) {
		super(s);
	}
	
	public Timepoint(int d, int m, int y, int ho, int mi, int se) {
		super(d, m, y, ho, mi, se);
	}
	
	public Timepoint()
	{
		super();
	}	
	
	public Datum getDatum() {
		// Keeps only day, month and year, dropping the time of day.
		return new Datum(this.day, this.month, this.year);
	}
	
	static public void main(String[] args) {
		Timepoint t1 = new Timepoint("22.4.2005 1:00:00");
		Timepoint t2 = new Timepoint("22.4.2005 3:00:00");
		System.out.println(t1+" - "+t2);
		System.out.println(t1.difference(t2));
		Timepoint t3 = new Timepoint();
		System.out.println(t3);
	}
	
} // Timepoint
