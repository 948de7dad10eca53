/*
 * Contract for units a telespace keeps by id: id and name.
 */
package o5.aeiou.teledata;

public interface Unit{
	public String getId();
	public String getName();
}
