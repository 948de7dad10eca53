/*
 * Declares the read and write accessors of a component record: type, component and object ids,
 * version, name, published and conflict values, and a Long creation value, all boxed, so any of
 * them can be null.
 */
package cz.zenvovan.helpdesk.metadata;

public interface Component
{
	Integer getTypeId();
	Integer getComponentId();
	Integer getObjectId();
	Integer getVersion();
	String getName();
	Integer getPublished();
	Integer getConflict();
	Long getCreated();

	void setTypeId(Integer typeId);
	void setComponentId(Integer componentId);
	void setObjectId(Integer objectId);
	void setVersion(Integer version);
	void setPublished(Integer published);
	void setName(String name);
	void setConflict(Integer conflict);
	void setCreated(Long created);
}
