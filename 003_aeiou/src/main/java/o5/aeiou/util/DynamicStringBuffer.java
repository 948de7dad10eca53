/*
 * Ordered list of parts that is rendered only when toString or getStringBuffer is called, each
 * part through its own toString and a null part as empty. Parts that change after being appended,
 * such as DynamicString cells or nested buffers, therefore appear in their current state.
 */
package o5.aeiou.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DynamicStringBuffer
{
	protected List elements = new ArrayList();

	public DynamicStringBuffer append(Object string)
	{
		elements.add(string);
		return this;
	}

	public DynamicStringBuffer append(char c)
	{
		elements.add(String.valueOf(c));
		return this;
	}

	public StringBuffer getStringBuffer()
	{
		StringBuffer buffer = new StringBuffer();

		for (Iterator iter = elements.iterator(); iter.hasNext(); )
		{
			Object element = iter.next();
			buffer.append((element != null)? element.toString(): "");
		}

		return buffer;
	}

	public String toString()
	{
		return getStringBuffer().toString();
	}

}
