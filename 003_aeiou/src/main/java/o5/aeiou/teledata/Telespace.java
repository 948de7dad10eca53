package o5.aeiou.teledata;

import java.util.Collection;

/**
 * Telespaces contain record set engines, where you can pick up records
 * for a specific engine. It has the concept of membership into it.
 *
 */
public interface Telespace {
  public String getName();
  public String getId();
  public RecordSetEngine getEngine(String engine);
  public Manager getManager();
  public Collection getEngineNames() throws TelespaceException;
  public o5.aeiou.teledata.Unit getUnit(String name);
  public void setUnit(String name,o5.aeiou.teledata.Unit unit);
  public Collection getUnits();
  /**
   * Engines pass op 1 for an added Record, 2 for an updated Record, and 3 with the removed
   * record's Long id.
   */
  public void postDelta(int delta_op,Object o,RecordSetEngine f);
  /**
   * Access level of this telespace as a whole.
   */
  public int getAccess();
  public boolean isMember(String id) throws TelespaceException;
  public void addMember(String id) throws TelespaceException;
  public void addMember(String id,int access) throws TelespaceException;
  public Collection getMembers();
  /**
   * Access level of one member.
   */
  public int getAccess(String id) throws TelespaceException;
  public boolean isInitialized();
  public void setInitialized(boolean b);
  public Object getUi();
  public void setUi(Object o);
  public void stop();
}
