/*
 * Stores a date and time as six separate calendar fields, with calendar arithmetic and comparison
 * done directly on those fields rather than on a millisecond count. Instances are built from a
 * field list, a "d.m.y h:m:s" string, a Datum, a java.util.Date or a millisecond count from
 * 1.1.1970. Time moves forward through single-step increase methods that carry into the next unit:
 * second to minute to hour to day to month to year. difference() counts the seconds between two
 * values by stepping a clone forward, and delta() turns that count into a signed distance using
 * compareTo().
 */
package cz.zenvovan.util;

import java.text.ParseException;
import java.util.Date;

/**
 * Kalendarni vyjadreni data i s casem.
 *
 */
public class DatumTime {

	/** Tovarnicky format a parsovaci format datumu. **/
	public static final int CENTRAL_EUROPEAN = 1;

	/** Litevsky format datumu. **/
	public static final int LITHUANIAN = 2;

	/** Lexicograficky zarovnane hodnoty. **/
	public static final int LEXICOGRAPHIC = 3;

	/** Den. **/
	public int day=0;

	/** Mesic. **/
	public int month=0;

	/** Rok. **/
	public int year=0;

	/** Hodina. **/
	public int hour=0;

	/** Minuta. **/
	public int minute=0;

	/** Sekunda. **/
	public int second=0;

	/** Chybova zprava - pokud je klasicke datum vyjadreni bezvyznamne. **/
	public String errorMsg = null;

	/**
	 * Prints the current local time in the default format and then in the fully zero-padded
	 * format.
	 */
	public static void main(String[] s) throws ParseException {
		DatumTime dt = new DatumTime();
		System.out.println(dt);
		System.out.println(dt.toString(DatumTime.LEXICOGRAPHIC));
	}

	/** Vraci znamenkovou vzdalenost v sekundach. **/
	public int delta(DatumTime dt) {
		// compareTo gives -1, 0 or 1, so the result is negative when this value is earlier than
		// dt.
		return compareTo(dt)*difference(dt);
	}

	/** Konstruktor. **/
	public DatumTime(long time) {
		// The epoch date is taken field by field, with no time-zone adjustment. Whole days are
		// added first and then the leftover seconds. For example, 90061000 ms gives 1 day and 3661
		// s, which is 2.1.1970 1:01:01.
		this(new Datum("1.1.1970"));
		long sec = time/1000;
		{ // dny
			long n = sec/(24*3600);
			while (n-->0) increaseDay();
		}
		{ // sek
			long n = sec%(24*3600);
			while (n-->0) increaseSecond();
		}
	}

	/** Konstruktor. **/
	public DatumTime(int d,int m, int y,int h, int mn, int s) {
		// Values are stored exactly as given, with no range check.
		day = d; month = m; year = y;
		hour = h; minute = mn; second = s;
	}

	/** Konstruktor. **/
	public DatumTime(String d) {
		// Expects "day.month.year hour:minute:second", for example "5.3.2021 7:04:09", with the
		// first space ending the year. On any parse or index failure, errorMsg becomes "error" and
		// the fields parsed so far are kept.
		try {
			int i1 =  d.indexOf('.');
			int i2 =  d.indexOf('.',i1+1);
			int i3 =  d.indexOf(' ');
			int i4 =  d.indexOf(':');
			int i5 =  d.indexOf(':',i4+1);
			day = Integer.parseInt(d.substring(0,i1));
			month = Integer.parseInt(d.substring(i1+1,i2));
			year = Integer.parseInt(d.substring(i2+1,i3));
			hour = Integer.parseInt(d.substring(i3+1,i4));
			minute = Integer.parseInt(d.substring(i4+1,i5));
			second = Integer.parseInt(d.substring(i5+1));
		} catch (Exception e) {
			errorMsg = "error";
		}
	}

	/** Konstruktor - vrati dnesni datum. **/
	public DatumTime() {
		// Uses the local fields of the current moment.
		this(new java.util.Date());
	}

	/** Konstruktor z daneho datumu, cas je 0:00:00. **/
	public DatumTime(Datum date) {
		day = date.day;
		month = date.month;
		year = date.year;
		second = minute = hour = 0;
	}

	/** Konstruktor z daneho java.util.Date. **/
	public DatumTime(java.util.Date date) {
		// Date counts years from 1900 and months from 0, so both are shifted here.
		day = date.getDate();
		month = date.getMonth()+1;
		year = 1900+date.getYear();
		hour = date.getHours();
		minute = date.getMinutes();
		second = date.getSeconds();
	}

	/** Vraci, zda datum je chybny (nemeni stav). **/
	public boolean isError() {
		// Only the string constructor sets errorMsg.
		return errorMsg != null;
	}

	/** Vraci datum v textove podobe. **/
	public String toString() {
		return toString(CENTRAL_EUROPEAN);
	}

	/** Vraci datum v textove podobe. **/
	public String toString(int format) {
		// Format 1 leaves day, month and hour unpadded. Format 2 pads the month and day. Format 3
		// also pads the hour, so 5.3.2021 7:04:09 becomes "2021-03-05 07:04:09". Any other code
		// returns null.
		if (errorMsg!=null) return errorMsg;
		switch (format) {
		case 1: return day+"."+month+"."+year+" "+hour+":"+(minute<10?"0":"")+minute+":"+((second<10)?"0":"")+second;
		case 2: return year+"-"+((month<10)?"0":"")+month+"-"+((day<10)?"0":"")+day+" "+hour+":"+(minute<10?"0":"")+minute+":"+((second<10)?"0":"")+second;
		case 3: return year+"-"+((month<10)?"0":"")+month+"-"+((day<10)?"0":"")+day+" "+((hour<10)?"0":"")+hour+":"+(minute<10?"0":"")+minute+":"+((second<10)?"0":"")+second;
		default: return null;
		}
	}

	/** Porovna dva datumy. **/
	public int compareTo(DatumTime dt) {
		// Fields are compared from the most significant to the least significant.
		if (year   <dt.year   ) return -1; if (year   >dt.year   ) return 1;
		if (month  <dt.month  ) return -1; if (month  >dt.month  ) return 1;
		if (day    <dt.day    ) return -1; if (day    >dt.day    ) return 1;
		if (hour   <dt.hour   ) return -1; if (hour   >dt.hour   ) return 1;
		if (minute <dt.minute ) return -1; if (minute >dt.minute ) return 1;
		if (second <dt.second ) return -1; if (second >dt.second ) return 1;
		return 0;
	}

	/** Porovna dva datumy. **/
	public boolean equals(Object o) {
		DatumTime dt = (DatumTime)o;
		return compareTo(dt)==0;
	}

	/** Vraci klon. **/
	public Object clone() {
		// Goes through the format-1 text and the string constructor, so a clone of an erroneous
		// value is also erroneous.
		return new DatumTime(toString());
	}

	/** Vypocita vzdalenost dvou datumu. **/
	public int difference(DatumTime dt) {

		// Arguments are swapped so that stepping always runs forward from the earlier value, which
		// keeps the count non-negative.
		if (compareTo(dt)>0) return dt.difference(this);
		DatumTime dt2 = (DatumTime)this.clone();

		int n = 0;

		// Whole years are added while the same calendar position in dt's year is not past dt. If
		// 365 days lands on a different day of the month, a leap day was crossed, so one more day
		// is added.
		while (dt2.year+1<dt.year || (dt2.year<dt.year && new DatumTime(dt2.day,dt2.month,dt.year,dt2.hour,dt2.minute,dt2.second).compareTo(dt)<=0))
		{ int d = dt2.day; dt2.increaseDay(365); n+= 365*24*60*60; if (dt2.day!=d) { dt2.increaseDay(); n+=1*24*60*60; } }

		while (dt2.year<dt.year || dt2.month<dt.month) {
			int len = 31;
			if ((dt2.month==2)&&(dt2.year%4==0)) {
				len = 29;
			} else
			if ((dt2.month==2)&&(dt2.year%4!=0)) {
				len = 28;
			} else
			if ((dt2.month==4)||(dt2.month==6)||(dt2.month==9)||(dt2.month==11)) {
				len = 30;
			}
			// The month step is tried on a copy and kept only if it does not pass dt.
			DatumTime next = new DatumTime(dt2.day,dt2.month,dt2.year,dt2.hour,dt2.minute,dt2.second);
			next.increaseDay(len);
			if (next.compareTo(dt)>0) break;
			dt2 = next; n += 60*60*24*len;
		}

		// Each following loop adds its unit only while one more unit cannot pass dt. For example,
		// 1.1 0:00:00 to 3.1 0:00:05 gives 2 days here, then 5 single seconds, for 172805 in
		// total.
		while (dt2.day+1<dt.day || (dt2.day<dt.day && dt2.hour*3600+dt2.minute*60+dt2.second<=dt.hour*3600+dt.minute*60+dt.second)) { dt2.increaseDay(); n+=1*24*60*60; }
		while (dt2.hour+1<dt.hour || (dt2.hour<dt.hour && dt2.minute*60+dt2.second<=dt.minute*60+dt.second)) {  dt2.hour++; n+=1*60*60; }
		while (dt2.minute+1<dt.minute || (dt2.minute<dt.minute && dt2.second<=dt.second)){ dt2.minute++; n+=1*60; }
		while (dt2.compareTo(dt)<0) {
			dt2.increaseSecond();
			n++;
		}
		return n;
	}

	/** Zvys datum o rok, mesic, den, cas. **/
	public DatumTime increase(int y, int m, int d, int h, int mn, int s) {
		while (y-->0) increaseYear();
		while (m-->0) increaseMonth();
		while (d-->0) increaseDay();
		while (h-->0) increaseHour();
		while (mn-->0) increaseMinute();
		while (s-->0) increaseSecond();
		return this;
	}

	/**
	 * Each unit wraps around and carries into the next larger unit only when it returns to zero.
	 */
	protected void increaseSecond() {
		second = (second+1)%60;
		if (second==0) {
 			increaseMinute();
		}
	}

	protected void increaseMinute() {
		minute = (minute+1)%60;
		if (minute==0) {
 			increaseHour();
		}
	}

	protected void increaseHour() {
		hour = (hour+1)%24;
		if (hour==0) {
 			increaseDay();
		}
	}

	protected void increaseYear() {
		year++;
	}

	/**
	 * Only the month and the year change, and the day field is kept as it is.
	 */
	protected void increaseMonth() {
		month++;
		if (month==13) {
			month=1;
			increaseYear();
		}
	}

	/**
	 * At most one rollover applies per call. February has 29 days only when year%4 is 0, so
	 * 28.2.2021 becomes 1.3.2021, but 28.2.2024 becomes 29.2.2024.
	 */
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
		if ((month==2)&&(day>28)&&((year%4!=0)||(day>29))) {
			day = 1;
			increaseMonth();
		}
	}

	/**
	 * A zero or negative n leaves the date unchanged.
	 */
	protected void increaseDay(int n) {
		while (n-->0) increaseDay();
	}
}
