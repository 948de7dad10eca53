/*
 * Describes a component type as an int id, a metatagset id and a name, all supplied together
 * through init.
 */
package cz.zenvovan.helpdesk.metadata;

public interface ComponentType
{
	public void init(int id, int metatagsetId, String name);

	public int getId();
	public int getMetatagsetId();
	public String getName();
}
