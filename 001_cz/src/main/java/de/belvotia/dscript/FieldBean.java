package de.belvotia.dscript;

/**
 * One stored field of a ProForm record: record id, category, field name and content.
 */
public class FieldBean {
	private String id;
	private String category;
	private String field;
	private String content;

	/**
	 * All four fields are null until set; nothing checks them.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getField() {
		return field;
	}
	public void setField(String field) {
		this.field = field;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
