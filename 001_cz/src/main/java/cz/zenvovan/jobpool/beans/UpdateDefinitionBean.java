package cz.zenvovan.jobpool.beans;

/**
 *
 *  Bean, ktery drzi informace o definovanem radku pro update
 */
public class UpdateDefinitionBean implements Comparable<UpdateDefinitionBean> {

	/**
	 * These values are the databaseType tags; DB_ALL marks a row that applies to every database.
	 */
	public static String DB_MYSQL = "mysql";

	public static String DB_MSSQL = "mssql";

	public static String DB_ORACLE = "oracle";

	public static String DB_ALL = "ALL";

	public static boolean AUTOMATIC = true;

	public static boolean NOT_AUTOMATIC = false;

	private int version;

	private String databaseType;

	private boolean automaticUpdate;

	private String comment;

	/**
	 * 
	 * @param version - cislo verze DB
	 * @param databaseType - typ databaze - mysql, ...
	 * @param automaticUpdate - je update se spustenim sql? Pokud je NOT_AUTOMATIC, pak je pouze na ruznol(komentar), ktery je do logu
	 * @param comment - komentar
	 */
	public UpdateDefinitionBean(int version, String databaseType, boolean automaticUpdate, String comment) {
		super();
		this.version = version;
		this.databaseType = databaseType;
		this.automaticUpdate = automaticUpdate;
		this.comment = comment;
	}

	/**
	 * 
	 * @param version - cislo verze DB
	 * @param comment - komentar, ktery bude vypsan do LOGu
	 */
	public UpdateDefinitionBean(int version, String comment) {
		this.version = version;
		this.databaseType = DB_ALL;
		this.automaticUpdate = NOT_AUTOMATIC;
		this.comment = comment;
	}

	/**
	 * @return the version
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * @return the databaseType
	 */
	public String getDatabaseType() {
		return databaseType;
	}

	/**
	 * @return the automaticUpdate
	 */
	public boolean isAutomaticUpdate() {
		return automaticUpdate;
	}

	/**
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * Sorts in ascending version order, and equal versions compare as 0. The subtraction is exact
	 * only while the difference of two versions fits in an int.
	 */
	public int compareTo(UpdateDefinitionBean o) {
		return this.getVersion() - o.getVersion();
	}

}
