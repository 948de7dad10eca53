/*
 * Bean of one component row whose values are all wrapper types, so each one reads as null until
 * set; because it is Serializable, every field type is serializable too.
 */
package cz.zenvovan.helpdesk.metadata;

import java.io.Serializable;

public class ComponentIbatis implements Serializable, Component
{
	/**
	 * No constructor sets anything, so a row is filled only through the setters, and each getter
	 * returns exactly what its setter last stored.
	 */
	Integer typeId;
	Integer componentId;
	Integer objectId;
	Integer version;
	String name;
	Integer published;
	Integer conflict;
	Long created;

	public Integer getTypeId()
	{
		return typeId;
	}

	public void setTypeId(Integer typeId)
	{
		this.typeId = typeId;
	}

	public Integer getComponentId()
	{
		return componentId;
	}

	public void setComponentId(Integer componentId)
	{
		this.componentId = componentId;
	}

	public Integer getObjectId()
	{
		return objectId;
	}

	public void setObjectId(Integer objectId)
	{
		this.objectId = objectId;
	}

	public Integer getVersion()
	{
		return version;
	}

	public void setVersion(Integer version)
	{
		this.version = version;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Integer getPublished()
	{
		return published;
	}

	public void setPublished(Integer published)
	{
		this.published = published;
	}

	public Integer getConflict()
	{
		return conflict;
	}

	public void setConflict(Integer conflict)
	{
		this.conflict = conflict;
	}

	public Long getCreated()
	{
		return created;
	}

	public void setCreated(Long created)
	{
		this.created = created;
	}
}
