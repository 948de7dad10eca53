package o5.aeiou.relay;

/**
 * A delta as the relay carries it: the data of a change and the member it
 * is addressed to. The id is the one given by the repository that keeps it.
 */
public class Delta {

	/**
	 * Deltas made by createDelta carry the id 0, because they are not kept in a repository.
	 */
	protected long id;
	protected String addressee;
	protected String data;

	public Delta(long id, String addressee, String data) {
		this.id = id;
		this.addressee = addressee;
		this.data = data;
	}

	public long getId() {
		return id;
	}

	public String getAddressee() {
		return addressee;
	}

	public String getData() {
		return data;
	}
}
