package cz.zenvovan.helpdesk.middle;

import cz.zenvovan.helpdesk.cache.Pattern;

/**
 * An identifying pattern that returns the same hash code and is equal if it wraps equal integer number.
 */
public class IdPattern implements Pattern {
	/**
	 * The wrapped identifying integer number.
	 */
	protected Integer key;
	
	/**
	 * Constructor that initializes the key in this pattern.
	 */
	public IdPattern(int id) {
		// key is never null, so hashCode, equals, toString and intValue cannot fail on it.
		this.key = new Integer(id);
	}

	/**
	 * Returns the hashcode of this pattern.
	 *
	 * @return hash code of this pattern
	 */
	public int hashCode() {
		return this.key.hashCode();
	}

	/**
	 * Returns true if and only if the argument is an IdPattern
	 * which wraps an equal integer number.
	 *
	 * @param obj object for comparation
	 * @return true if and only if the object is IdPattern wrapping an equal number
	 */
	public boolean equals(Object obj) {
		// instanceof is false for null, so equals(null) returns false instead of throwing. Equal
		// ids give equal hash codes, so instances work as map keys.
		return ((obj instanceof IdPattern) && (this.key.equals(((IdPattern) obj).key)));
	}

	/**
	 * Returns a textual description of this pattern.
	 *
	 * @return description of this pattern
	 */
	public String toString() {
		return this.key.toString();
	}

	/**
	 * Returns the identifier underlaying this pattern.
	 *
	 * @return underlaying identifier
	 */
	public int intValue() {
		return this.key.intValue();
	}
}
