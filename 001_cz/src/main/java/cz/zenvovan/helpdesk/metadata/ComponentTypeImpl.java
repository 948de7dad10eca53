/*
 * Plain holder behind ComponentType: init stores all three values at once and the getters return
 * them unchanged; before init runs, id and metatagsetId are 0 and name is null.
 */
package cz.zenvovan.helpdesk.metadata;

public class ComponentTypeImpl implements ComponentType
{
	protected int id;
	protected int metatagsetId;
	protected String name;

	public void init(int id, int metatagsetId, String name) {
		this.id = id;
		this.metatagsetId = metatagsetId;
		this.name = name;
	}

	public int getId()
	{
		return id;
	}

	public int getMetatagsetId()
	{
		return metatagsetId;
	}

	public String getName()
	{
		return name;
	}
}
