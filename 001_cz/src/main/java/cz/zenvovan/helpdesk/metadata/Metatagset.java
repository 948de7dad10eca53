/*
 * Declares a named metatag set with an Integer id and a raw List of metatags.
 */
package cz.zenvovan.helpdesk.metadata;

public interface Metatagset
{
	Integer getId();
	void setId(Integer id);

	String getName();
	void setName(String name);

	java.util.List getMetatags();
	void setMetatags(java.util.List metatags);
}
