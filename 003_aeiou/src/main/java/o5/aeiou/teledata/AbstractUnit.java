package o5.aeiou.teledata;

/**
 * Base class of all primary bubbles in the telespace: a unit (like a telespace member, group or so) in
 * the telespace hash for records. The base class implements the <code>getId</code> method used for
 * the hash key.
 */
public abstract class AbstractUnit implements Unit {
	//---------------------------------------------- Protected instance members
	
	/**
	 * The unique id of every unit throughout JAM.
	 */
	protected String id;

	//----------------------------------------------------------- Constructors

	/**
	 * Constructor, to be used by all descendants.
	 * @param _id a unique id.
	 */
	public AbstractUnit(String _id) {
		// getId supplies the hash key in the telespace, so the id should stay unchanged while the
		// unit is stored.
		id = _id;
	}
	
	//------------------------------------------------------------ Unit inface

	/**
	 * @see o5.aeiou.teledata.Unit#getId()
	 */
	public String getId() {
		return id;
	}

}
