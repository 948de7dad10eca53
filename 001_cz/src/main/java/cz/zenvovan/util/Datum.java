package cz.zenvovan.util;

import java.util.Date;

/**
 * Kalendarni datum.
 *
 */
public class Datum {

	/** Den. **/
	public int day=0;

	/** Mesic. **/
	public int month=0;

	/** Rok. **/
	public int year=0;

	/** Chybova zprava - pokud je klasicke datum vyjadreni bezvyznamne. **/
	public String errorMsg = null;

	boolean lith = false;

	/** Konstruktor. **/
	public Datum(int d,int m, int y) {
		day = d; month = m; year = y;
	}

	/** Konstruktor. **/
	public Datum(String d) {
		try {
			int i1 =  d.indexOf('.');
			int i2 =  d.indexOf('.',i1+1);
			day = Integer.parseInt(d.substring(0,i1));
			month = Integer.parseInt(d.substring(i1+1,i2));
				// A string ending in the second dot, such as "5.3.", takes the current year.
				if (i2+1==d.length()) {
					Date d2 = new Date();
					year = d2.getYear()+1900;
				} else {
					year = Integer.parseInt(d.substring(i2+1));
					// The order matters: 0 to 5 becomes 2000 to 2005 and is then no longer below
					// 100, while 6 to 99 becomes 1906 to 1999.
					if (year<=5) year += 2000;
					if (year<100) year += 1900;
				}
		} catch (Exception e) {
			// Any parse failure (missing dot, non-numeric part, null input) marks the date as an
			// error, and some fields may already be set.
			errorMsg = "error";
		}
	}

	/** Konstruktor - vrati dnesni datum. **/
	public Datum() {
		Date d = new Date();
		day = d.getDate();
		month = d.getMonth()+1;
		year = 1900+d.getYear();
	}

	/** Vraci, zda datum je chybny (nemeni stav). **/
	public boolean isError() {
		return errorMsg != null;
	}

	/** Dej den. **/
	public int getDay() {
		return day;
	}

	/** Dej mesic. **/
	public int getMonth() {
		return month;
	}

	/** Dej rok. **/
	public int getYear() {
		return year;
	}

	/** Zvys datum o den. **/
	public Datum increase() {
		increase(0,0,1);
		return this;
	}

	/** Sniz datum o den. **/
	public void decrease() {
		decrease(0,0,1);
	}

	/** Zvys datum o rok, mesic a den - zadej kladna cisla. **/
	public Datum increase(int y, int m, int d) {
		while (y-->0) {
			increaseYear();
		}
		while (m-->0) {
			increaseMonth();
		}
		while (d-->0) {
			increaseDay();
		}
		return this;
	}

	/** Sniz datum o rok, mesic a den - zadej kladna cisla. **/
	public void decrease(int y, int m, int d) {
		while (y-->0) decreaseYear();
		while (m-->0) decreaseMonth();
		while (d-->0) decreaseDay();
	}

  protected void decreaseYear() {
		year--;
	}

	protected void decreaseMonth() {
		month--;
		if (month==0) {
			month = 12;
			decreaseYear();
		}
	}

	protected void increaseYear() {
		year++;
	}

	protected void increaseMonth() {
		month++;
		if (month==13) {
			month=1;
			increaseYear();
		}
	}

	protected void increaseDay() {
		day++;
		if ((day>31)&&(month==1||month==3||month==5||month==7||month==8||month==10||month==12)) {
			day = 1;
			increaseMonth();
		}
		if ((day>30)&&(month==4||month==6||month==9||month==11)) {
			day = 1;
			increaseMonth();
		}
		// February rolls over after day 28, or after day 29 when the year is divisible by 4.
		if ((month==2)&&(day>28)&&((year%4!=0)||(day>29))) {
			day = 1;
			increaseMonth();
		}
	}

	protected void decreaseDay() {
		day--;
		if (day==0) {
			decreaseMonth();

			// decreaseMonth has already moved to the previous month and year, so the day becomes
			// that month's last day.
			if (month==1||month==3||month==5||month==7||month==8||month==10||month==12) day = 31;
			if (month==4||month==6||month==9||month==11) day = 30;
			if (month==2) {
				if (year%4==0) day = 29;
				else day = 28;
			}
		}
	}

	/** Nastav, zda vypisuj pres toString() datum litevsky. **/
	public Datum setLith(boolean l) {
		lith = l;
		return this;
	}

	/** Vraci datum v textove podobe. **/
	public String toString() {
		if (errorMsg!=null) return errorMsg;
		if (!lith) return day+"."+month+"."+year;
		else return year+"/"+month+"/"+day;
	}

	/** Vraci datum v textove podobe pro dany separator. **/
	public String toString(String separator) {
		if (errorMsg!=null) return errorMsg;
		return day+separator+month+separator+year;
	}

	/** Porovna dva datumy. **/
	public int compareTo(Datum d) {

		if (year<d.year) return -1;
		if (year>d.year) return 1;

		if (month<d.month) return -1;
		if (month>d.month) return 1;

		if (day<d.day) return -1;
		if (day>d.day) return 1;

		return 0;
	}

	/** Porovna dva datumy. **/
	public boolean equals(Object o) {
		Datum d = (Datum)o;
		return (compareTo(d)==0);
	}

	/** Vypocita vzdalenost dvou datumu. **/
	public int difference(Datum d) {

		if ((isError())||(d.isError())) return 0;

		// This makes the earlier date the start, so the result is never negative.
		if (compareTo(d)>0) return d.difference(this);
		// difference2 moves the fields of the date it is called on, so it works on a copy.
		Datum dd = (Datum)this.clone();
		return dd.difference2(d);
	}

	protected int difference2(Datum d) {
		int n=0;
		// Whole years are added while at least a year remains. A year counts 366 days when it
		// crosses 29 February: for example, 1.3.2023 to 1.3.2024 crosses February 2024, giving
		// 366.
		while (year!=d.year && (year+1!=d.year || month<=d.month))
		{ if (month<=2 ? year%4==0 : (year+1)%4==0) { n++; } year++; n+= 365; }

		while (month!=d.month)
		{
			if ((month==2)&&(year%4==0)) {
				n += 29;
			} else
			if ((month==2)&&(year%4!=0)) {
				n += 28;
			} else
			if ((month==4)||(month==6)||(month==9)||(month==11)) {
				n += 30;
			} else {
				n += 31;
			}
			month++;
			if (month==13) { month=1; year++; }
		}

		// After the month steps the day may be on either side of the target, so the rest is
		// stepped one day at a time in whichever direction is needed.
		while (compareTo(d)<0)
		{ increase(); n++; }
		while (compareTo(d)>0)
		{ decrease(); n--; }
		return n;
	}

	/** Vraci klon. **/
	public Object clone() {
		// The copy is made by writing the date out as text and parsing it back, so an error date
		// copies as an error date.
		return new Datum(toString(".")).setLith(lith);
	}

	/** Datum v tomto roce. **/
	public Datum thisYear() {
		Datum d = (Datum)clone();
		// Day and month are kept and only the year changes.
		d.year = (new Datum()).year;
		return d;
	}

	/** Dej kod ve tvaru RRRRMMDD. **/
	public String getCode() {
		// For example, 5.3.2024 gives "20240305".
		StringBuffer sb = new StringBuffer();
		sb.append(year);
		if (month <10) sb.append('0');
		sb.append(month);
		if (day  <10) sb.append('0');
		sb.append(day);
		return sb.toString();
	}


	/** Vraci znamenkovou vzdalenost ve dnech. **/
	public int delta(Datum d) {
		// The result is positive when this date is later than d.
		return compareTo(d)*difference(d);
	}

	public static void main(String[] s) {
		Datum defaultDatum = new Datum("1.1.");
		Datum today = new Datum("31.12.");

		System.out.println(defaultDatum.delta(today));
		System.out.println(today.delta(defaultDatum));
		System.out.println(defaultDatum+", "+today);
	}
}
