/*
 * Declares a metatag value attached to an object: Integer metatag, object and parent ids, an
 * isLarge value, and two strings, content and largeContent.
 */
package cz.zenvovan.helpdesk.metadata;

public interface Content
{
	Integer getMetatagId();
	Integer getObjectId();
	Integer getIsLarge();
	Integer getParent();
	String getContent();
	String getLargeContent();

	void setMetatagId(Integer metatagId);
	void setObjectId(Integer objectId);
	void setIsLarge(Integer isLarge);
	void setParent(Integer parent);
	void setContent(String content);
	void setLargeContent(String largeContent);
}
