package cz.zenvovan.jobpool.logic.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Text helpers: line breaks for HTML and mail, and the date format of the forms (d.M.yyyy).
 */
public class Str {
	public static final String DATE_FORMAT = "d.M.yyyy";

	/**
	 * @return the text with its line breaks as &lt;br&gt;
	 */
	public static String nl2br(String text) {
		if (text == null)
			return null;
		// "\r\n" is tried first, so a Windows break gives one <br>, not two.
		return text.replaceAll("\r\n|\r|\n", "<br>");
	}

	/**
	 * @return the text with its &lt;br&gt; tags as line breaks
	 */
	public static String br2nl(String text) {
		if (text == null)
			return null;
		// The match is case-insensitive, covering <br>, <BR/> and <br />.
		return text.replaceAll("(?i)<br\\s*/?>", "\n");
	}

	/**
	 * @return the text with Windows line breaks (CR LF)
	 */
	public static String nlUnix2Windows(String text) {
		if (text == null)
			return null;
		// "\r?" keeps existing CR LF from being doubled; a lone CR stays.
		return text.replaceAll("\r?\n", "\r\n");
	}

	public static String formatDate(Date date) {
		// A new format is made for each call because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	/**
	 * @param date date in the format d.M.yyyy
	 * @return the date (at its start), or null if it is not a valid date
	 */
	public static Date parseDate(String date) {
		if (date == null)
			return null;
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		// With leniency off, 31.2.2024 gives null instead of rolling to 2.3.2024.
		format.setLenient(false);
		try {
			return format.parse(date.trim());
		} catch (ParseException e) {
			return null;
		}
	}
}
