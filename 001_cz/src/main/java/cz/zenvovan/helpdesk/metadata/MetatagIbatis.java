/*
 * Id and name of one metatag, both null until their setters run.
 */
package cz.zenvovan.helpdesk.metadata;

public class MetatagIbatis implements Metatag
{
	Integer id;
	String name;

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
}
