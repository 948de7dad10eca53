/*
 * Mutable text cell whose value can be changed in place. Holders such as DynamicStringBuffer keep
 * the object itself, so a later setString shows up the next time they are rendered; Merger relies
 * on this to blank out removed characters.
 */
package o5.aeiou.util;

/**
 * A mutable string value, used as an element of a DynamicStringBuffer.
 */
public class DynamicString
{
	protected String value;
	/**
	 * Starts true and changes only through setActive.
	 */
	protected boolean active = true;

	public DynamicString(String value)
	{
		setString(value);
	}
	
	public DynamicString(int value)
	{
		setString(String.valueOf(value));
	}
	
	public DynamicString(long value)
	{
		setString(String.valueOf(value));
	}
	
	public DynamicString(float value)
	{
		setString(String.valueOf(value));
	}

	public DynamicString(double value)
	{
		setString(String.valueOf(value));
	}
	
	public void setString(String value)
	{
		this.value = value;
	}
	
	public void setActive(boolean active)
	{
		this.active = active;
	}
	
	public boolean isActive()
	{
		return active;
	}
	
	public String toString()
	{
		return value;
	}

	public int length()
	{
		return value.length();
	}
	
	public char charAt(int index)
	{
		return value.charAt(index);
	}
	
	public DynamicString append(Object string)
	{
		value = value + string.toString();
		return this;
	}
	
	/**
	 * Returns a new String and leaves value unchanged; matches are replaced left to right without
	 * overlap, so "aaa" with "aa" replaced by "b" gives "ba". before must not be empty, or from
	 * never advances.
	 */
	public String replace(String before, String after)
	{
		int from = 0;
		DynamicStringBuffer buffer = new DynamicStringBuffer();
		while (true)
		{
			int at = value.indexOf(before, from);
			if (at == -1)
			{
				buffer.append(value.substring(from));
				return buffer.toString();
			}
			else
			{
				buffer.append(value.substring(from, at));
				buffer.append(after);
				from = at + before.length();
			}
		}
	}
	
	/**
	 * Accepts ASCII digits and letters only; accented letters return false.
	 */
	public static boolean isAlphanumeric(char c)
	{
		return 	(((c >= '0') && (c <= '9')) ||
				 ((c >= 'A') && (c <= 'Z')) ||
				 ((c >= 'a') && (c <= 'z')));
	}

	// comparators are created lazily
	protected static AutoComparator comparator;
	protected static AutoComparator univComparator;

	/**
	 * Compares against the argument's toString, so any object, including another DynamicString,
	 * can be passed; the comparator is created on first use.
	 */
	public int compare(Object string)
	{
		if (comparator == null) comparator = new AutoComparator();
		return comparator.compare(value, string.toString());
	}

	public int univCompare(Object string)
	{
		if (univComparator == null) univComparator = new AutoComparator();
		return univComparator.compare(value, string.toString());
	}

	public boolean equals(Object string)
	{
		return value.equals(string.toString());
	}

}
