/*
 * Holds a member's id, first and last name and email, set once by the constructor and only read
 * afterwards.
 */
package o5.aeiou.teledata;

/**
 * A member as read from the contacts table.
 */
public class MemberImpl implements Member {

	protected String id;
	protected String firstName;
	protected String lastName;
	protected String email;

	public MemberImpl(String id, String firstName, String lastName, String email) {
		this.id = id;
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
	}

	public String getId(){
		return id;
	}

	public String getFullName(){
		// Concatenation writes a null name as the text null, so with both names missing this
		// returns "null null".
		return firstName + " " + lastName;
	}

	public String getFirstName(){
		return firstName;
	}

	public String getLastName(){
		return lastName;
	}

	public String getEmail(){
		return email;
	}
}
