/*
 * Id and string pair: the empty constructor leaves both null so they can be filled by the setters,
 * and the other constructor sets both at once.
 */
package cz.zenvovan.jobpool.beans;

/**
 * Pair of an id and a string value.
 */
public class IntStrBean {
	private Integer id;
	private String value;

	public IntStrBean() {
	}

	public IntStrBean(Integer id, String value) {
		this.id = id;
		this.value = value;
	}

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
