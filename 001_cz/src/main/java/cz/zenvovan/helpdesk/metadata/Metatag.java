/*
 * Declares a metatag as an Integer id and a name, both settable.
 */
package cz.zenvovan.helpdesk.metadata;

public interface Metatag
{
	Integer getId();
	void setId(Integer id);

	String getName();
	void setName(String name);
}
