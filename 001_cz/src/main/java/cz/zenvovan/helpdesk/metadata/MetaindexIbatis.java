/*
 * Mutable bean behind Metaindex: four package-private fields, each stored by its setter and
 * returned by its getter unchanged. Unlike ContentIbatis it is not Serializable and has no
 * toString, so it prints in Object's default form.
 */
package cz.zenvovan.helpdesk.metadata;

public class MetaindexIbatis implements Metaindex
{
	Integer objectId;
	Integer metatagId;
	Integer precise;
	String pattern;

	public Integer getObjectId()
	{
		return objectId;
	}

	public void setObjectId(Integer objectId)
	{
		this.objectId = objectId;
	}

	public Integer getMetatagId()
	{
		return metatagId;
	}

	public void setMetatagId(Integer metatagId)
	{
		this.metatagId = metatagId;
	}

	public Integer getPrecise()
	{
		return precise;
	}

	public void setPrecise(Integer precise)
	{
		this.precise = precise;
	}

	public String getPattern()
	{
		return pattern;
	}

	public void setPattern(String pattern)
	{
		this.pattern = pattern;
	}
}
