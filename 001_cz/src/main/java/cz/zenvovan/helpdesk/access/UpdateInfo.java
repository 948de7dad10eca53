package cz.zenvovan.helpdesk.access;

/**
 * One update of the update file (UpdateDOM): its status, version, state and whether it is optional.
 */
public class UpdateInfo {
	private int status;
	private int version;
	private boolean optional;
	private int state;

	/**
	 * @param optional the "optional" attribute of the update, null when it has none
	 */
	public UpdateInfo(int status, int version, Object optional, int state) {
		this.status = status;
		this.version = version;
		// Any non-null value counts as optional, whatever its content; even the string "false"
		// gives true.
		this.optional = optional != null;
		this.state = state;
	}

	public int getStatus() {
		return status;
	}

	public int getVersion() {
		return version;
	}

	public boolean isOptional() {
		return optional;
	}

	public int getState() {
		return state;
	}
}
