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
	 * @param id the name to search for
	 * @return got that name, or null
	 */
	public Telespace getTelespaceByName(String id) throws TelespaceException;

	/**
	 * Checks if a telespace exists by its name.
	 * @return <code>true</code> if a telespace is existing with that name.
	 */
	public boolean doesTelespaceExist(String name);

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
	 * Returns <code>true</code>, if one or more records have been changed
	 * in the range of <code>fromVersion</code> up to <code>toVersion</code>
	 * @param re the engine in which the records are contained.
	 * @param fromVersion the lowest threshold.
	 * @param toVersion the highes threshold.
	 * @return true if one or more.
	 */
	public boolean hasBeenChanged(RecordSetEngine re, long fromVersion, long toVersion);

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
	 * @param tsDesc the description of the telespace
	 * @param tsid the telespace ID that shall be reused on creation
	 * @return the created telespace
	 * @exception TelespaceException is thrown when the creation fails
	 */
	public Telespace createTelespace(String tsDesc, String tsid) throws TelespaceException;

	/**
	 * Returns the transceiver of the telespaces if the server is enabled.
	 */
	public Transceiver getTransceiver();

	/**
	 * Adds a member to the memory map and connection, if the member already exists, false is returned.
	 * @param tsid the telespace id
	 * @param memberId the new member ID
	 * @param d short description (e.g. group membership)
	 * @return true if successful
	 */
	public boolean addMember(String tsid, String memberId, String d, String addr);
}
