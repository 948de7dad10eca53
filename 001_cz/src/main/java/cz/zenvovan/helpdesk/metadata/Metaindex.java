/*
 * Declares an index entry pairing an Integer object id and metatag id with a precise value and a
 * pattern string.
 */
package cz.zenvovan.helpdesk.metadata;

public interface Metaindex
{
	Integer getObjectId();
	void setObjectId(Integer objectId);

	Integer getMetatagId();
	void setMetatagId(Integer metatagId);

	Integer getPrecise();
	void setPrecise(Integer precise);

	String getPattern();
	void setPattern(String pattern);
}
