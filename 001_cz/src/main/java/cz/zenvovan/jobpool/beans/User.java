/*
 * Serializable bean for one user account: identity and contact fields, customer, role code,
 * status, language, notification settings, LDAP and remember-me options, and a queue of recent
 * tasks. All fields are set through plain setters except the task queue, which can also be read
 * and replaced as a string through getLastTasks and setLastTasks. Serialising a User also
 * serialises its LastTasksQueue, so that class must itself be serializable.
 */
package cz.zenvovan.jobpool.beans;

import cz.zenvovan.util.LastTasksQueue;

import java.io.Serializable;

public class User implements Serializable
{
  private int id;
  private int customerId;
  private String username;
  private String password;
  private String firstname;
  private String lastname;
  private String email;
  private String phone;
  private String cdate;
  private int activeJobpoolId;
  private int statusId;
  private String statusStr;
  private int langId;
  /**
   * Starts as an empty string, so getCustomerName returns null only after a caller sets it to
   * null. The field is package-private, so classes in this package can also write it directly.
   */
  String customerName="";
  /**
   * Zero matches none of the Role constants, so Role.roleToLetter returns the empty string for a
   * user whose role was never set.
   */
  private int role=0;
  private boolean ownnotif=false;
  /**
   * Defaults to 2 until setNotifType is called; the other notification fields start at 0 or null.
   */
  private int notifType=2;
  private int notifInterval;
  private String notifStart;
  private String notifStop;
  private boolean rigid=false;
  //Uzvatel muze byt zasazen do LDAP?
  private boolean ldapSync=false;
  //Doba, po kterou si budou pamatovany uzivatelovi udaje, abz nemusel zadavat login a heslo
  private int timeOfRememberMe = 60*60*24;
  private boolean automaticLogin;
  //Obsahuje posledni operace
  private LastTasksQueue lastTasksQueue = new LastTasksQueue();
  
  /**
   * A fixed value keeps earlier serialised users readable as long as field changes stay
   * compatible.
   */
  private static final long serialVersionUID = 1L;

  public void setRigid(boolean r)
  {
    rigid=r;
  }

  public boolean isRigid()
  {
    return rigid;
  }

  public User()
  {
	  
  }

  public User(int newId)
  {
    id = newId;
  }

  public int getId()
  {
    return id;
  }

  public void setId(int newId)
  {
    id = newId;
  }

  public int getCustomerId()
  {
    return customerId;
  }

  public void setCustomerId(int newId)
  {
    customerId = newId;
  }

  public String getUsername()
  {
    return username;
  }

  public void setUsername(String newUsername)
  {
    username = newUsername;
  }

  public void setPassword(String newPassword)
  {
    password = newPassword;
  }

  public String getPassword()
  {
    return password;
  }

  public void setFirstname(String newFirstname)
  {
    firstname = newFirstname;
  }

  public String getFirstname()
  {
    return firstname;
  }

  public void setLastname(String newLastname)
  {
    lastname = newLastname;
  }

  public String getLastname()
  {
    return lastname;
  }

  public String getFullname() {
      // Uses plain concatenation, so a missing part shows as the text "null". For example, a null
      // firstname with a set lastname gives "null " followed by the last name.
      return firstname + " " + lastname;
  }

  public void setEmail(String newEmail)
  {
    email = newEmail;
  }

  public String getEmail()
  {
    return email;
  }

  public void setPhone(String newPhone)
  {
    phone = newPhone;
  }

  public String getPhone()
  {
    return phone;
  }

  public void setCdate(String newCdate)
  {
    cdate = newCdate;
  }

  public String getCdate()
  {
    return cdate;
  }

  public void setStatusid(int newStatusId)
  {
    statusId = newStatusId;
  }

  public int getStatusid()
  {
    return statusId;
  }

  public void setStatusStr(String newStatus)
  {
    statusStr = newStatus;
  }

  public String getStatusStr()
  {
    return statusStr;
  }

  public void setActiveJobpoolId(int newActiveJobpoolId)
  {
    activeJobpoolId = newActiveJobpoolId;
  }

  public int getActiveJobpoolId()
  {
    return activeJobpoolId;
  }
  public void setLangid(int l)
  {
    langId=l;
  }
  public int getLangid()
  {
    return langId;
  }

  public void setCustomerName(String cn)
  {
    customerName=cn;
  }
  public String getCustomerName()
  {
    return customerName;
  }

  public void setRole(int l)
  {
    role=l;
  }
  public int getRole()
  {
    return role;
  }

  public boolean isOwnnotif()
  {
    return ownnotif;
  }

  public void setOwnnotif(boolean ownnotif)
  {
    this.ownnotif = ownnotif;
  }
  public int getNotifInterval()
  {
    return notifInterval;
  }

  public String getNotifStart()
  {
    return notifStart;
  }

  public String getNotifStop() {
	    return notifStop;
  }
  public int getNotifType() {
    return notifType;
  }

  public void setNotifInterval(int notifInterval)
  {
    this.notifInterval = notifInterval;
  }

  public void setNotifStart(String notifStart)
  {
    this.notifStart = notifStart;
  }

  public void setNotifStop(String notifStop) {
	    this.notifStop = notifStop;
  }

  public void setNotifType(int notifType) {
    this.notifType = notifType;
  }

  public boolean isLdapSync() {
	return ldapSync;
  }

  public void setLdapSync(boolean ldapSync) {
	this.ldapSync = ldapSync;
  }

  public LastTasksQueue getLastTasksQueue()
  {
    return lastTasksQueue;
  }
  public void setLastTasksQueue(LastTasksQueue lastTasksQueue)
  {
    this.lastTasksQueue = lastTasksQueue;
  }

  public String getLastTasks()
  {
    // Throws a NullPointerException if setLastTasksQueue was given null.
    return lastTasksQueue.toString();
  }
  public void setLastTasks(String lastTasks)
  {
    // Builds a new queue from the string, so a queue obtained earlier from getLastTasksQueue is no
    // longer the user's and does not see later changes.
    this.lastTasksQueue = new LastTasksQueue(lastTasks);
  }

public int getTimeOfRememberMe() {
	return timeOfRememberMe;
}

public void setTimeOfRememberMe(int timeOfRememberMe) {
	this.timeOfRememberMe = timeOfRememberMe;
}

public boolean isAutomaticLogin() {
	return automaticLogin;
}

public void setAutomaticLogin(boolean automaticLogin) {
	this.automaticLogin = automaticLogin;
}
}
