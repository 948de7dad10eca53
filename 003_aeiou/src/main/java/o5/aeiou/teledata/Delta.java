package o5.aeiou.teledata;

/**
 * A change of a record set engine, to be sent to one member.
 */
public interface Delta {
	/**
	 * Lets the addressee be set after the delta has been built.
	 */
	public void setAddressee(String addressee);
	public String getData();
}
