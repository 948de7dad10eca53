/*
 * Defines five role codes as distinct powers of two, lists them by name in a map, and maps each
 * single code to a one-letter tag.
 */
package cz.zenvovan.jobpool.beans;

import java.util.HashMap;
import java.util.Map;

public class Role {
	public static final int SYSADMIN = 1;
	public static final int JOBMASTER = 2;
	public static final int PROJECTMANAGER = 4;
	public static final int DEVELOPER = 8;
	public static final int JOBMASTERMANAGER = 16;

	public Role() {
		super();
	}

	/** -- returns all roles
	 * @return Map of role name -> role value
	 */
	public static Map<String,Object> getRoleMap() {
		Map<String,Object> role = new HashMap<String,Object>();
		role.put("SYSADMIN", SYSADMIN);
		role.put("JOBMASTER", JOBMASTER);
		role.put("PROJECTMANAGER", PROJECTMANAGER);
		role.put("DEVELOPER", DEVELOPER);
		role.put("JOBMASTERMANAGER", JOBMASTERMANAGER);
		return role;
	}
	
	/**
	 * Only an exact single code matches a case. A sum of codes such as 6 (JOBMASTER plus
	 * PROJECTMANAGER), zero, or any unknown value falls through to the empty string, which is the
	 * same result as SYSADMIN.
	 */
	public static String roleToLetter( int role ) {
		switch(role) {
			case SYSADMIN:
				return "";
			case JOBMASTER:
				return "C";
			case PROJECTMANAGER:
				return "S";
			case DEVELOPER:
				return "R";
			case JOBMASTERMANAGER:
				return "M";
		}
		return "";
	}
}
