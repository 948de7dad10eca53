package o5.aeiou.teledata;

/**
 * Is told of the records that the deltas of other members change.
 */
public interface TelespaceListener {
	/**
	 * @param type the change code of the delta (1 added, 2 updated, 3 removed)
	 */
	public void notify(int type, Telespace ts, RecordSetEngine rse, long recordId);
}
