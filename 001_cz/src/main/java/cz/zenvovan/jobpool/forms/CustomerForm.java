/*
 * Struts form bean for creating and editing a customer. It holds the customer's login code, its
 * linked user, its status and type, its licence limits (users, developer users, pools, helpdesk
 * pools, jobs), an expiration date and a hash. Struts calls reset, then fills the setters from the
 * request, then calls validate. An uploaded licence file is read as a properties file in
 * setLicenceFile, which passes each value through the ordinary setters. When type is 1, validate
 * recomputes the hash from those same fields with Utils.generateHash and compares it with the
 * stored one. The expiration date is held as epoch milliseconds and exchanged as text in the
 * d.M.yyyy pattern.
 */
package cz.zenvovan.jobpool.forms;

import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.logic.Customers;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public final class CustomerForm extends ActionForm
{
  private int id;
  private int userid;
  
  /**
   * Package-private flag. In validate it drives the request attribute enableOwnUsername and
   * decides whether an empty code is an error.
   */
  boolean ownUsername;

  private String code;
  private String name ;
  private String action;
  private int statusid;
  private int users;
  private int devUsers;
  private int jobpools;
  private int hdpools;
  private int jobs;
  private String hash;
  private int type;
  private String url;
  private boolean generate;
  
  /**
   * Epoch milliseconds, boxed so that null can record a date string that failed to parse. reset
   * sets it to the current time.
   */
  private Long expirationDate;
  private FormFile theFile;
  private boolean deleteLogo;
  
  private static Logger log = Logger.getLogger(CustomerForm.class);
  
  public int getId()
  {
    return id;
  }
  
  public void setId(int newId)
  {
    id = newId;
  }
  
  public int getType()
  {
    return type;
  }
  
  public void setType(int newType)
  {
    type = newType;
  }
  
  public int getUserid()
  {
    return userid;
  }
  
  public void setUserid(int newId)
  {
    userid = newId;
  }

  public void setName(String newName)
  {
    name = newName;
  }
  
  public String getName()
  {
    return name;
  }

  public void setStatusid(int newStatusid)
  {
    statusid = newStatusid;
  }
  
  public int getStatusid()
  {
    return statusid;
  }
  
  public void setAction(String newAction)
  {
    action = newAction;
  }
  
  public String getAction()
  {
    return action;
  }
  
  public void setHash(String newHash)
  {
    // The value is trimmed so that stray whitespace from a form field or a licence file cannot
    // break the exact equals check in validate. A null argument throws NullPointerException here.
    hash = newHash.trim();
  }
  
  public String getHash()
  {
    return hash;
  }
  
  public void setUrl(String _url)
  {
    url = _url;
  }
  
  public String getUrl()
  {
    return url;
  }
  
  public int getUsers()
  {
    return users;
  }

  public void setUsers(int newUsers)
  {
    users = newUsers;
  }
  
  public void setJobpools(int newJobpools)
  {
    jobpools = newJobpools;
  }

  public void setHdpools(int newHdpools)
  {
    hdpools = newHdpools;
  }

  public int getHdpools()
  {
    return hdpools;
  }
  
  public int getJobpools()
  {
    return jobpools;
  }

  public void setJobs(int newJobs)
  {
    jobs = newJobs;
  }
 
  public int getJobs()
  {
    return jobs;
  }

  public FormFile getTheFile()
  {
    return theFile;
  }

  public void setTheFile(FormFile theFile)
  {
    this.theFile = theFile;
  }
  
  /**
   * The licence upload is not kept on the form. Its contents are copied into the fields inside
   * setLicenceFile, so this getter has nothing to hand back.
   */
  public FormFile getLicenceFile() {
	  return null;
  }
  
  public void setLicenceFile(FormFile licenceFile) {
	  // A file with no name or zero size is ignored and leaves the fields unchanged. Only
	  // IOException is caught. A missing key throws MissingResourceException and a non-numeric
	  // count throws NumberFormatException, and both propagate to the caller.
	  if (!Utils.isEmpty(licenceFile.getFileName()) && licenceFile.getFileSize()>0 ) {
		  try {
		      ResourceBundle licenceProperties = new PropertyResourceBundle(licenceFile.getInputStream());
		      setName(licenceProperties.getString("licenceName"));
	      setDevUsers(Integer.parseInt(licenceProperties.getString("devUsers")));
		      setUsers(Integer.parseInt(licenceProperties.getString("users")));
		      setJobpools(Integer.parseInt(licenceProperties.getString("pools")));
		      setHdpools(Integer.parseInt(licenceProperties.getString("helpdeskPools")));
		      // The date goes through the d.M.yyyy parser, so an unparsable value leaves
		      // expirationDate null rather than failing the import.
		      setExpirationDateString(licenceProperties.getString("expirationDate"));
		      setHash(licenceProperties.getString("hashCode"));
		  } catch (IOException ex) {
			  log.error("Import licence failed", ex);
		  }
	  }
  }

  public void reset(ActionMapping mapping, HttpServletRequest request)
  {
    // statusid defaults to 1 rather than 0. expirationDate starts at the current time, so the date
    // field is pre-filled with today.
    id = 0;
    userid=0;
    statusid=1;
    name=null;
    code=null;
    users = 0;
    jobpools = 0;
    hdpools = 0;
    jobs = 0;
    type = 0;
    theFile=null;
    url=null;
    deleteLogo = false;
    generate=false;
    ownUsername=false;
    expirationDate = System.currentTimeMillis();
  }

  public ActionErrors validate(ActionMapping mapping,
                               HttpServletRequest request)
  {
    // Default is the inverse of ownUsername. Each code error below forces the attribute to true,
    // so the page keeps the own-username input enabled for correction.
    request.setAttribute("enableOwnUsername", ownUsername?false:true);
    Customers cs = TaskpoolLowLevelDomain.getInstance().getCustomers();
    ActionErrors errors= new ActionErrors();
    if (name==null||name.length()<1)
      {
          errors.add("name",new ActionError("error.custname.required"));
      }
    
    // A generated customer skips the user-association check and both code checks. Only the name,
    // hash and userid rules below apply to it.
    if (!generate) {

      if (!cs.checkUserId(id,userid))
      {
        errors.add("assoc",new ActionError("error.userid.assoc"));
      }
      
      if (Utils.isEmpty(code) && (ownUsername))
      {
          errors.add("code",new ActionError("error.customer.code.required"));
          request.setAttribute("enableOwnUsername", true);
      }
      
      // A non-empty code must be free among other customers; the current id is passed so that its
      // own code is not counted. The literal "ADMIN" is also refused.
      if (!Utils.isEmpty(code) && (!cs.checkFreeCode(code,id) || "ADMIN".equals(code)))
      {
          errors.add("code",new ActionError("error.customer.code.unique"));
          request.setAttribute("enableOwnUsername", true);
      }
    }
    // For type 1, a hash is required and must equal the one computed from name, users, devUsers,
    // jobpools, hdpools and expirationDate. Editing any of those after a licence import therefore
    // makes the hash check fail.
    if (type==1)
    {
      if (hash ==null || hash.length()<1)
      {
        errors.add("hash",new ActionError("error.custhash.required"));
      }
      else
      {
        String n_hash = Utils.generateHash(name, users, devUsers, jobpools, hdpools, expirationDate);
        if (!hash.equals(n_hash))
          errors.add("hash2",new ActionError("error.custhash.wrong"));
      }
    }
    // Each customer must be linked to a user. Zero is the value reset leaves when none was chosen.
    if (userid==0)
    {
      errors.add("userid",new ActionError("error.custuserid.required"));
    }
    return errors;
  }
    public boolean isDeleteLogo()
    {
      return deleteLogo;
    }
    
    public void setDeleteLogo(boolean deleteLogo)
    {
      this.deleteLogo=deleteLogo;
    }
    public void setCode(String newCode)
    {
      code = newCode;
    }

    public String getCode()
    {
      return code;
    }
    
    public boolean isGenerate()
    {
      return generate;
    }
    
    public void setGenerate(boolean generate)
    {
      this.generate=generate;
    }
    
    public boolean isOwnUsername()
    {
      return ownUsername;
    }
       
    public void setOwnUsername(boolean ownUsername)
    {
      this.ownUsername=ownUsername;
    }

    public int getDevUsers()
    {
      return devUsers;
    }

    public void setDevUsers(int devUsers)
    {
      this.devUsers = devUsers;
    }

    public Long getExpirationDate()
    {
      return expirationDate;
    }

    public void setExpirationDate(Long expirationDate)
    {
      this.expirationDate = expirationDate;
    }
    
    public String getExpirationDateString()
    {
        // A new SimpleDateFormat is built per call. The d.M.yyyy pattern writes day and month
        // without leading zeros, and a null date yields an empty string.
        return getExpirationDate() == null ? "" : new SimpleDateFormat("d.M.yyyy").format(new Date(getExpirationDate()));
    }
    
    public void setExpirationDateString(String expirationDate)
    {
        try
        {
            // SimpleDateFormat is lenient by default, so out-of-range parts roll over instead of
            // failing; for example, day 32 moves into the next month. Only text that does not
            // parse at all sets the field to null.
            this.expirationDate = new SimpleDateFormat("d.M.yyyy").parse(expirationDate).getTime();
        }
        catch (ParseException e)
        {
            this.expirationDate = null;
        }
    }
}
