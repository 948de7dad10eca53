/*
 * Reports fixed version numbers; toString joins the release id and build number, leaving out major
 * and minor.
 */
package o5.aeiou.util;

public class Version {
	
	public int getMajor() {
		return 2;
	}
	
	public int getMinor() {
		return 0;
	}
	
	public int getBuild() {
		return 158;
	}
	
	public String getReleaseId() {
		return "Lauri";
	}
	
	public String toString() {
		return this.getReleaseId()+" "+this.getBuild();
	}
}
