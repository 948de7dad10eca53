/*
 * CEStringComparator constructed with a null first argument and 6; DynamicString uses it for its
 * comparisons.
 */
package o5.aeiou.util;

import org.ixnorix.CEStringComparator;

public class AutoComparator extends CEStringComparator
{
	public AutoComparator()
	{
		super(null, 6);
	}
}
