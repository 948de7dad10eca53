/*
 * Named set of metatags whose raw list is stored and returned as given, without a copy, and stays
 * null until setMetatags is called.
 */
package cz.zenvovan.helpdesk.metadata;

public class MetatagsetIbatis implements Metatagset
{
	Integer id;
	String name;
	java.util.List metatags;

	public Integer getId()
	{
		return id;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public java.util.List getMetatags()
	{
		return metatags;
	}

	public void setMetatags(java.util.List metatags)
	{
		this.metatags = metatags;
	}
}
