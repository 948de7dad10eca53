package o5.aeiou.teledata;

/**
 * Information about a Teledata member
 */
public interface Member {

  /**
   * Returns the member's ID
   */  
  public String getId();
  
  /**
   * Returns the member's full name (first + last)
   */  
  public String getFullName();

  /**
   * Returns the member's first name
   */    
  public String getFirstName();
  
  /**
   * Returns the member's last name
   */    
  public String getLastName();
  
  /**
   * Returns the member's email address
   */  
  public String getEmail();
}
