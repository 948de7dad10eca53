/*
 * Iteration contract over Content values; callers check hasMore before each openNext.
 */
package cz.zenvovan.helpdesk.metadata;

public interface MetatagEnum
{
	boolean hasMore(); 
	Content openNext();
}
