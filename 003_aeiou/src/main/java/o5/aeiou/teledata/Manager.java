package o5.aeiou.teledata;

import at.billix.jv2.Client;

import java.sql.Connection;
import java.util.Collection;
import java.util.Map;

import o5.aeiou.relay.Transceiver;

/**
 * The manager of all teleSpaces (and their contained recordset engines).
 */
public interface Manager {
	//---------------------------------------------------------- Public methods

	/**
	 * Returns a <code>Telespace</code> for an id.
	 * @param id the id to search for (getTeleSpaceByName() for search by name)
	 * @return got that id, or null
	 */
	public Telespace getTelespace(String id) throws TelespaceException;

	/**
	 * Returns a <code>Telespace</code> for a name.
	 * @param name the name to search for
	 * @return got that name, or null
	 */
	public Telespace getTelespaceByName(String name) throws TelespaceException;

	/**
	 * Checks if a telespace exists by its id.
	 * @param id the telespace id
	 * @return <code>true</code> if a telespace is existing with that id.
	 */
	public boolean doesTelespaceExist(String id);

	/**
	 * Returns a Map of the contained Telespaces.
	 */
	public Map getTelespaceMap();

	/**
	 * Returns a Map of the contained Members.
	 */
	public Map getMemberMap();

	/**
	 * Returns a <code>Member</code> for an id.
	 * @param id the userId needed
	 * @return NULL if not found, the member otherwise.
	 */
	public Member getMember(String id);

	/**
	 * Posts a data change.
	 * @param changeCode the change code (CHANGE_ADD, CHANGE_UPDATE,
	 * CHANGE_DELETE)
	 * @param recordId the id of the record if the change code is not CHANGE_ADD
	 */
	public void postDelta(int changeCode, Object recordId, RecordSetEngine re);

	/**
	 * Adds a new listener to the change events.
	 */
	public void addListener(TelespaceListener el);

	/**
	 * Adds a new delta listener to the change events.
	 */
	public void addDeltaListener(DeltaListener el);

	/**
	 * Returns an index.
	 */
	public Index getIndex(RecordSetEngine re, String fieldName);

	/**
	 * Creates an index for the addressed fields.
	 */
	public Index createIndex(RecordSetEngine re, String fieldName);

	/**
	 * Add, refresh or delete the values for a certain record in the indexes.
	 */
	public void refreshIndexes(RecordSetEngine re, long id);

	/**
	 * Add, refresh or delete the values for a certain record in the indexes.
	 */
	public void refreshIndexes(Record rec);

	/**
	 * Callback occurs on modifying the recordset.
	 */
	public void notifyRecordsChanged(RecordSetEngine re, Collection ve);

	/**
	 * on shutdown, the telespOOn observer does clean up.
	 */
	public void clearObserver();

	/**
	 * Returns <code>true</code>, if the record has been changed since
	 * <code>time</code>
	 * @param re the engine in which the record is contained.
	 * @param recordId the id of the record.
	 * @param time the time to check against (changed since time).
	 * @return true if changed since time.
	 */
	public boolean hasBeenChanged(RecordSetEngine re, long recordId, long time);

	/**
	 * Checks whether the records given have unchanged versions against the in-memory versions.
	 * @return hash of records having been changed with record IDs and versions
	 */
	public Map getCachedRows(RecordSetEngine re);

	/**
	 * Get the ID of the JamUser.
	 */
	public String getUserId();

	/**
	 * Calls a spaceserver service with the according parameters. This method
	 * constructs a call token and adds it to the call list. Before returning,
	 * service calls will <u>always wait</u> till an answer has been received.
	 * @param service the service to be called.
	 * @param param the parameters.
	 * @return <code>String</code> representing the answer.
	 */
	public String[] callService(int service, String param[]);

	/**
	 * Calls a spaceserver service asynchronuously starting a thread after receiving a response.
	 * @param service the service to be called.
	 * @param param the parameters.
	 * @param successRunnable runnable to be started in case of success.
	 */
	public void callServiceInThread(int service, String param[], ServiceRunnable successRunnable);

	/**
	 * Returns an object connection to the JAM2 server.
	 */
	public Connection getConnection();

	/**
	 * Sets a default object client.
	 */
	public void setClient(Client cl);

	/**
	 * Returns an object connection to the JAM2 server.
	 */
	public Client getClient();

	/**
	 * Creates a TeleSpace in the server context.
	 * @param tsDesc the description of the telespace
	 * @return the created telespace
	 * @exception TelespaceException is thrown when the creation fails
	 */
	public Telespace createTelespace(String tsDesc) throws TelespaceException;

	/**
	 * Creates a TeleSpace in the server context.
	 * @param tsid the telespace ID that shall be used on creation
	 * @param name the name of the telespace
	 * @return the created telespace
	 * @exception TelespaceException is thrown when the creation fails
	 */
	public Telespace createTelespace(String tsid, String name) throws TelespaceException;

	/**
	 * Returns the transceiver of the telespaces if the server is enabled.
	 */
	public Transceiver getTransceiver();

	/**
	 * Adds a member to the memory map and connection, if the member already exists, false is returned.
	 * @param memberId the new member ID
	 * @param firstName the member's first name
	 * @param lastName the member's last name
	 * @param email the member's email address
	 * @return true if successful
	 */
	public boolean addMember(String memberId, String firstName, String lastName, String email);
}
