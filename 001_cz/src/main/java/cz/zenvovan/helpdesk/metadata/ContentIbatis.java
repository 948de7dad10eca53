/*
 * Mutable bean behind Content with one field per property; each setter stores its argument as
 * given and each getter returns it. The fields are package-private, so classes in this package can
 * read or write them without the accessors.
 */
package cz.zenvovan.helpdesk.metadata;

import java.io.Serializable;

public class ContentIbatis implements Serializable, Content
{
	Integer metatagId;
	Integer objectId;
	Integer isLarge;
	Integer parent;
	String content;
	String largeContent;

	public Integer getMetatagId()
	{
		return metatagId;
	}

	public void setMetatagId(Integer metatagId)
	{
		this.metatagId = metatagId;
	}

	public Integer getObjectId()
	{
		return objectId;
	}

	public void setObjectId(Integer objectId)
	{
		this.objectId = objectId;
	}

	public Integer getIsLarge()
	{
		return isLarge;
	}

	public void setIsLarge(Integer isLarge)
	{
		this.isLarge = isLarge;
	}

	public Integer getParent()
	{
		return parent;
	}

	public void setParent(Integer parent)
	{
		this.parent = parent;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getLargeContent()
	{
		return largeContent;
	}

	public void setLargeContent(String largeContent)
	{
		this.largeContent = largeContent;
	}

	/**
	 * Prints largeContent, not content, and unboxes metatagId, so a null metatagId throws
	 * NullPointerException while a null largeContent prints as "null"; metatagId 8 with
	 * largeContent "x" gives "8 x".
	 */
	public String toString()
	{
		return "" + metatagId.intValue() + " " + largeContent;
	}
}
