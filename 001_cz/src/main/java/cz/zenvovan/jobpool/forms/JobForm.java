/*
 * Struts form bean carrying one task's fields: pool and user ids, name and description, a
 * deadline, price and dph text, an uploaded file, helpdesk requester data, and two parallel lists
 * of dynamic field ids and values. Struts calls reset before binding request parameters and
 * validate afterwards. validate branches on the action ("Create" or any other), checks and
 * rewrites the deadline, price and dph text in place, and for helpdesk-created tasks looks the
 * requester up through LDAP or DB. The indexed dynamic-field setters grow their lists so that
 * indexed parameters of any position below the cap can be bound.
 */
package cz.zenvovan.jobpool.forms;

import cz.zenvovan.helpdesk.access.DB;
import cz.zenvovan.helpdesk.access.LDAP;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.logic.utils.Str;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class JobForm extends ActionForm
{
    /**
     * Zero marks a task not yet stored, and only then does validate demand a name and a
     * description.
     */
    private int id;
  /**
   * validate calls equals on this without a null check, so it must be set before validation; reset
   * sets it to "Create".
   */
  private String action;
  private int jobpoolid;
  private String jobpoolname;
  private Logger log = Logger.getLogger(JobForm.class);
  private int user_id;
  private int jobmasterId;
  private int initAssignedTo;
  private String name ;
  private String description;
  private int day;
  private int month;
  private int year;
  private String comment;
  protected FormFile theFile;
  protected String uploadDesc;
  protected String url;
  protected String invoice;
  protected String price;
  protected String soucet;
  /**
   * Starts as an empty string rather than null, and reset leaves it untouched.
   */
  private String price2 = "";
  /**
   * The default -1 differs from the 0 that validate's "Edit" check looks for, so that check fires
   * only when a state of 0 was actually submitted.
   */
  protected int stateid = -1;
  private int[] multiStateId;
  boolean urgent;
  /**
   * Holds free date text; a successful validate replaces it with the Str.formatDate form of the
   * parsed date.
   */
  String deadline;
  /**
   * Decimal text; validate turns dots into commas before parsing, so the stored value changes even
   * when it is then rejected.
   */
  String dph;
  private int pubId;
  private int priority;
  private String currency;
  private int condId;
  private String newPrice;
  private String newCurrency;
  private String newDeadLine;
  
  private String marktimeTaskId;  
  private int marktimeTaskState;  
  /**
   * Index i of this list pairs with index i of the value list; reset fills both with the
   * placeholders "0" and "neni".
   */
  List<String> dynamicFieldIdList = new ArrayList<String>();
  List<String> dynamicFieldValueList = new ArrayList<String>();
  /** The most dynamic fields a task's form carries: a higher index is refused, not allocated. */
  static final int MAX_DYNAMIC_FIELDS = 1000;
  
  public JobForm(){
	  super();
  }
  
	public String getNewDeadLine() {
		return newDeadLine;
	}
	
	public void setNewDeadLine(String newDeadLine) {
		this.newDeadLine = newDeadLine;
	}
	
	public String getNewPrice() {
		return newPrice;
	}
	
	public void setNewPrice(String newPrice) {
		this.newPrice = newPrice;
	}
	
	public String getNewCurrency() {
		return newCurrency;
	}
	
	public void setNewCurrency(String newCurrency) {
		this.newCurrency = newCurrency;
	}

	public int getPriority(){
		return this.priority;
	}
	
	public void setPriority(int newPriority){
		this.priority = newPriority;
	}

 public String getCurrency()
  {
    return currency;
  }
  
  public void setCurrency(String currency)
  {
    this.currency = currency;
  }
  
  public int getCondId()
  {
    return condId;
  }
  
  public void setCondId(int condId)
  {
    this.condId = condId;
  }
  
	public int getId(){
		return this.id;
	}
	
	public void setId(int newId) {
		id = newId;
	}

	public int getInitAssignedTo()
	{
		return initAssignedTo;
	}
	
	public void setInitAssignedTo(int id)
	{
		initAssignedTo = id;
	}
	
	public int getJobpoolid(){
		return this.jobpoolid;
	}
	
	public void setJobpoolid(int newId) {
		jobpoolid = newId;
	}

	public String getJobpoolname(){
		return this.jobpoolname;
	}

	public void setJobpoolname(String s) {
		jobpoolname = s;
	}

	public int getUserId(){
		return this.user_id;
	}

	public void setUserId(int newId) {
		user_id = newId;
	}

	public int getDay(){
		return this.day;
	}
	
	public void setDay(int ids) {
		day = ids;
	}

	public int getMonth(){
		return this.month;
	}

	public void setMonth(int ids) {
		month = ids;
	}

	public int getYear(){
		return this.year;
	}
	
	public void setYear(int ids) {
		year = ids;
	}

	public void setName(String newName) {
		name = newName;
	}
	
	public String getName(){
		return this.name;
	}
	
	public void setDescription(String newName) {
		description = newName;
	}
	
	public String getDescription(){
		return this.description;
	}
	
	public void setStateId(int newStatusid){
		stateid=newStatusid;
	}
	
	public int getStateId(){
		return stateid;
	}
	
	public void setAction(String newAction){
		action=newAction;
	}
	
	public String getAction(){
		return action;
	}
	
	public void setUrl(String newURL){
		url=newURL;
	}
	
	public String getUrl(){
		return url;
	}
	
	public void setUploadDesc(String newUploadDesc){
		uploadDesc=newUploadDesc;
	}
	
	public String getUploadDesc(){
		return uploadDesc;
	}
	
	public void setComment(String newC){
		comment=newC;
	}
	
	public String getComment(){
		return comment;
	}
	
    public FormFile getTheFile() {
        return theFile;
    }

    public void setTheFile(FormFile theFile) {
        this.theFile = theFile;
    }

	public void setPubId(int newPubId) {
		this.pubId = newPubId;
	}

	public int getPubId() {
		return this.pubId;
	}
	
	  /**
	   * Clears the core task fields but not the deadline, price, dph, currency, jobmaster id,
	   * condition id or any helpdesk field, so those keep their earlier values if the same
	   * instance is populated again.
	   */
	  public void reset(ActionMapping mapping, HttpServletRequest request)
	  {
	      action="Create";
	      id = 0;
	      user_id=0;
	      stateid=-1;
	      name=null;
	      description=null;
	      day=-1;
	      month=-1;
	      year=-1;
	      theFile=null;
	      uploadDesc=null;
	      url=null;
	      comment=null;
	      jobpoolid=0;
	      jobpoolname=null;
	      urgent=false;
	      priority=0;
	      pubId=0;
	      
	      // The size comes from the session, so the lists are rebuilt only on the first reset
	      // after another request stored it; a non-numeric value makes Integer.parseInt throw
	      // NumberFormatException. For "3" the id list becomes ["0","0","0"] and the value list
	      // ["neni","neni","neni"].
	      String size = (String)request.getSession().getAttribute("size");
	      if(size!= null){
	    	  dynamicFieldIdList = new ArrayList<String>(Integer.parseInt(size));
	    	  dynamicFieldValueList = new ArrayList<String>(Integer.parseInt(size));
        
			  for(int i=0;i<Integer.parseInt(size);i++){
				  dynamicFieldIdList.add(i,"0");
				  dynamicFieldValueList.add(i,"neni");	  
			  }      
	      }
	      // Removed even when absent, so a later reset with no fresh size leaves both lists
	      // exactly as they are.
	      request.getSession().removeAttribute("size");
	  }

	  /**
	   * Writes today plus d days into day, month and year, adding 1 because Calendar months start
	   * at 0; from 31 January with d=1 this gives day 1, month 2. The deadline string is not
	   * touched.
	   */
	  public void addDays(int d)
	  {
	      Calendar cal=Calendar.getInstance();
	      cal.add(Calendar.DAY_OF_MONTH,d);
	      day = cal.get(Calendar.DAY_OF_MONTH);
	      month = cal.get(Calendar.MONTH)+1;
	      year = cal.get(Calendar.YEAR);
	  }
	       
	  /**
	   * An empty ActionErrors means the form passed; message keys are chosen per field, and
	   * several checks may add errors under the same key.
	   */
	  public ActionErrors validate(ActionMapping mapping,HttpServletRequest request)
	  {
		  ActionErrors errors= new ActionErrors();
	    
	    if (action.equals("Create"))
	    {
	      // A new task must name its pool; 0 counts as none.
	      if (getJobpoolid()==0)
	      {
	        errors.add("no_pool",new ActionError("error.job.no_pool"));
	      }
	      
	          
          if (Utils.isEmpty(deadline))
	      {
              errors.add("deadline",new ActionError("error.job.deadline.wrong"));
	      }
          else
          {
              Date d = Str.parseDate(deadline);
              if (d==null)
              {
                  errors.add("deadline",new ActionError("error.job.deadline.wrong"));
              }
              else
              {
                  // the deadline must not lie before the end of yesterday
                  Calendar cal2 = Calendar.getInstance();
                  cal2.add(Calendar.DAY_OF_MONTH, -1);
                  cal2.set(Calendar.HOUR_OF_DAY, 23);
                  cal2.set(Calendar.MINUTE, 59);
                  cal2.set(Calendar.SECOND, 59);

                  // The cutoff keeps the current milliseconds, and the 10 ms added to the deadline
                  // only shifts the boundary slightly. A date for today at 00:00:00.000 passes,
                  // while one for yesterday at 00:00 fails with error.jobdeadline.required.
                  if (d.getTime()+10<cal2.getTime().getTime())
                  {
                      errors.add("deadline",new ActionError("error.jobdeadline.required"));    
                  }
                  else
                  {
                	  // cal2 is reused for the parsed date, and years after 2100 are refused.
                	  cal2.setTime(d);
                      if (cal2.get(Calendar.YEAR)>2100)
                      {
                          errors.add("deadline",new ActionError("error.job.deadline.wrong"));
                      }
                      else
                      {
                      deadline = Str.formatDate(d);
                      }
                  }
              }
          }
         
          // Only for helpdesk-created tasks: the user name must be present, but the lookup itself
          // uses helpdeskUserId. helpdeskAuthentication is dereferenced here, so it must be set
          // whenever a name is given; values other than "ldap" or "database" skip the lookup and
          // add no error.
          if (createByHd)
          {
              if (Utils.isEmpty(helpdeskUserName))
              {
                  errors.add("helpdeskUsername",new ActionError("hd.editpool.createTaskPerTaskpool.error"));
              }
              else if (helpdeskAuthentication.equalsIgnoreCase("ldap"))
              {
            	  LDAP ldap = new LDAP(jobpoolid);
            	  if(ldap.getDataFromLdap(helpdeskUserId) == null)
            	  {
            		  errors.add("helpdeskUsername",new ActionError("hd.editpool.createTaskPerTaskpool.error"));
            	  }
              }
              else if (helpdeskAuthentication.equalsIgnoreCase("database"))
              {
            	  // A null result is turned into an exception, so a missing user and any failure
            	  // of the lookup both end in the same form error.
            	  DB db = new DB(jobpoolid);
            	  try
                  {
            		  if (db.getDataFromDB(helpdeskUserId) == null)
                	  {
            			  throw new Exception();
                	  }
                  }
            	  catch (Exception e)
                  {
                	  errors.add("helpdeskUsername",new ActionError("hd.editpool.createTaskPerTaskpool.error"));
                  }
                  
              }
          }
	    }
	    else
	    {
          // Outside "Create" the deadline is checked only when it was submitted at all, and
          // without the past-date rule: it only has to parse and fall no later than the year 2100.
          if (deadline != null)
          {
              if (Utils.isEmpty(deadline))
              {
                  errors.add("deadline",new ActionError("error.job.deadline.wrong"));
              }
              else
              {
                  Date d = Str.parseDate(deadline);
                  if (d==null)
                  {
                      errors.add("deadline",new ActionError("error.job.deadline.wrong"));
                  }
                  else
                  {
                  	Calendar cal2 = Calendar.getInstance();
                  	cal2.setTime(d);
                      if (cal2.get(Calendar.YEAR)>2100)
                      {
                          errors.add("deadline",new ActionError("error.job.deadline.wrong"));
                      }
                      else
                      {
                          deadline = Str.formatDate(d);
                      }
                  }
              }  
          }
	    }
	    
		if (id==0){
			System.out.println("id: " + id + "/" + name);
	      if (Utils.isEmpty(name)){
	    	  // KZ pools report the same missing field under their own message keys.
	    	  if (this.isKzPool){
	    		  errors.add("name",new ActionError("kz.error.jobname.required"));
	    	  } else {
	    		  errors.add("name",new ActionError("error.jobname.required"));
	    	  }
	      }

	      if (description==null||description.length()<1){
	    	  if (this.isKzPool){
	    		  errors.add("description",new ActionError("kz.objednava.error"));
	    	  } else {
	    		  errors.add("description",new ActionError("error.jobdesc.required"));
	    	  }
	    }
	    }
	    // For "Edit", an error is raised only when no user, state, file, upload description, URL
	    // or comment was supplied, that is, when the edit would change nothing.
	    if (action.equals("Edit")&&user_id==0&&stateid==0&&theFile==null&&uploadDesc==null&&url==null&&comment==null)
	    {
	        errors.add("text",new ActionError("error.jobcomment.required"));
	    }
	    
        // The comma separator matches the dot-to-comma rewrite below. DecimalFormat.parse(String)
        // rejects only text whose start is not a number: "12.5" becomes "12,5" and passes, "12,5x"
        // also passes, and "abc" fails.
        DecimalFormat nf = new DecimalFormat("0.00");
        DecimalFormatSymbols s = new DecimalFormatSymbols();
        s.setDecimalSeparator(',');
        nf.setDecimalFormatSymbols(s);
	      
        if (!Utils.isEmpty(price)) {
            // The rewritten text stays in the field, so a redisplayed form shows commas.
            price = price.replace('.', ',');

            try
            {
                nf.parse(price);
            }
            catch (Exception e)
            {
                errors.add("price",new ActionError("error.price.format"));
            }
        }
		if (!Utils.isEmpty(dph)) {
            dph = dph.replace('.', ',');
			
            try
            {
                nf.parse(dph);
            }
            catch (Exception e)
            {
                // dph format errors are reported under the "price" key as well.
                errors.add("price",new ActionError("error.price.format"));
            }
		}
	    return errors;
	  }
		public boolean isUrgent(){
			return urgent;
		}
		
		public void setUrgent(boolean urgent){
			this.urgent=urgent;
		}

		public int getJobmasterId()
		{
			return jobmasterId;
		}
		
		public void setJobmasterId(int jobmasterId)
		{
			this.jobmasterId = jobmasterId;
		}
		public String getInvoice() {
			return invoice;
		}

		public void setInvoice(String invoice) {
			this.invoice = invoice;
		}

		public String getPrice() {
			return price;
		}
		
		public void setPrice(String price) {
			this.price = price;
		}
		public String getSoucet() {
			return soucet;
		}

		public void setSoucet(String soucet) {
			this.soucet = soucet;
		}

		public String getDeadline(){
		return deadline;
	  }
		
		public void setDeadline(String deadline){
			this.deadline=deadline;
		}
		
		public String getDph() {
			return dph;
		}

		public void setDph(String dph) {
			this.dph = dph;
		}

		/**
		 * Chooses the alternative message keys used when the name or description is missing.
		 */
		boolean isKzPool = false;
		
		public boolean isKzPool(){
			return isKzPool;
		}
		public void setKzPool(boolean isKz){
			this.isKzPool = isKz;
		}
		
		/**
		 * Turns on the helpdesk requester checks in the "Create" branch of validate.
		 */
		private boolean createByHd;
		
		public boolean isCreateByHd()
		{
			return createByHd;
		}
		
		public void setCreateByHd(boolean createByHd)
		{
			this.createByHd = createByHd;
		}
		
		private boolean helpdeskLangEn;
		
		public boolean isHelpdeskLangEn()
		{
			return helpdeskLangEn;
		}
		
		public void setHelpdeskLangEn(boolean helpdeskLangEn)
		{
			this.helpdeskLangEn = helpdeskLangEn;
		}
		
		private boolean helpdeskLangDe;
		
		public boolean isHelpdeskLangDe()
		{
			return helpdeskLangDe;
		}
		
		public void setHelpdeskLangDe(boolean helpdeskLangDe)
		{
			this.helpdeskLangDe = helpdeskLangDe;
		}
		
		private boolean helpdeskLangCz;
		
		public boolean isHelpdeskLangCz()
		{
			return helpdeskLangCz;
		}
		
		public void setHelpdeskLangCz(boolean helpdeskLangCz)
		{
			this.helpdeskLangCz = helpdeskLangCz;
		}

		private String helpdeskUserName;
		
		public String getHelpdeskUserName()
		{
			return helpdeskUserName;
		}
		public void setHelpdeskUserName (String helpdeskUserName)
		{
			this.helpdeskUserName = helpdeskUserName;
		}
		
		private String helpdeskCompany;
		
		public String getHelpdeskCompany()
		{
			return helpdeskCompany;
		}
		public void setHelpdeskCompany (String helpdeskCompany)
		{
			this.helpdeskCompany = helpdeskCompany;
		}
		
		private String helpdeskPhone;
		
		public String getHelpdeskPhone()
		{
			return helpdeskPhone;
		}
		public void setHelpdeskPhone (String helpdeskPhone)
		{
			this.helpdeskPhone = helpdeskPhone;
		}
		
		private String helpdeskEmail;
		
		public String getHelpdeskEmail()
		{
			return helpdeskEmail;
		}
		public void setHelpdeskEmail (String helpdeskEmail)
		{
			this.helpdeskEmail= helpdeskEmail;
		}
		
		private String helpdeskPlace;
		
		public String getHelpdeskPlace()
		{
			return helpdeskPlace;
		}
		public void setHelpdeskPlace (String helpdeskPlace)
		{
			this.helpdeskPlace= helpdeskPlace;
		}
		
		/**
		 * The key passed to LDAP.getDataFromLdap or DB.getDataFromDB in validate.
		 */
		private String helpdeskUserId;
		
		public String getHelpdeskUserId()
		{
			return helpdeskUserId;
		}
		public void setHelpdeskUserId (String helpdeskUserId)
		{
			this.helpdeskUserId= helpdeskUserId;
		}
		
		private String helpdeskPrefLang;
		
		public String getHelpdeskPrefLang()
		{
			return helpdeskPrefLang;
		}
		public void setHelpdeskPrefLang (String helpdeskPrefLang)
		{
			this.helpdeskPrefLang= helpdeskPrefLang;
		}
		
		/**
		 * Compared case-insensitively with "ldap" and "database" to pick the lookup in validate.
		 */
		private String helpdeskAuthentication;
		
		public String getHelpdeskAuthentication()
		{
			return helpdeskAuthentication;
		}
		public void setHelpdeskAuthentication (String helpdeskAuthentication)
		{
			this.helpdeskAuthentication= helpdeskAuthentication;
		}
		
		private String helpdeskNote;
		
		public String getHelpdeskNote()
		{
			return helpdeskNote;
		}
		public void setHelpdeskNote (String helpdeskNote)
		{
			this.helpdeskNote= helpdeskNote;
		}
		
		public String getPrice2() {
			return price2;
		}
		public void setPrice2(String price2) {
			this.price2 = price2;
		}
	
		   /**
		    * Replaces the list outright, leaving the value list unchanged, so the caller must keep
		    * the two aligned by index.
		    */
		   public void setDynamicFieldIdList(List dynamicFieldIdList){
			   this.dynamicFieldIdList = dynamicFieldIdList;
		   }
		   
		   public void setDynamicFieldValueList(List dynamicFieldValueList){
			   this.dynamicFieldValueList = dynamicFieldValueList;
		   }
		   
		   public List getDynamicFieldIdList(){
			   return dynamicFieldIdList;
		   }
		   
		   public List getDynamicFieldValueList(){
			   return dynamicFieldValueList;
		   }
		   
		   /**
		    * List.get throws IndexOutOfBoundsException for an index at or beyond the current size.
		    */
		   public String getDynamicFieldId(int index){
		        return dynamicFieldIdList.get(index);
		    }

		   /**
		    * Pads the list with nulls up to the index before setting it: with size 2 and index 4,
		    * three nulls are added, giving size 5. At MAX_DYNAMIC_FIELDS or above, and for
		    * negative indices, no padding happens and set throws IndexOutOfBoundsException.
		    */
		   public void setDynamicFieldId(int index, String element) { 
		        if( index >= dynamicFieldIdList.size() && index < MAX_DYNAMIC_FIELDS ) {
		            dynamicFieldIdList.addAll(Arrays.asList(new String[index - dynamicFieldIdList.size() + 1]));  
		        }
		        dynamicFieldIdList.set( index, element );
		    }
		   
		   public String getDynamicFieldValue(int index){
		        return dynamicFieldValueList.get(index);
		    }

		   public void setDynamicFieldValue(int index, String element) { 
			   // A null element is ignored, so the reset placeholder or the earlier value stays in
			   // place.
			   if(element != null){
				    if( index >= dynamicFieldValueList.size() && index < MAX_DYNAMIC_FIELDS ) {
				    	dynamicFieldValueList.addAll(Arrays.asList(new String[index - dynamicFieldValueList.size() + 1]));  
				    }
				    dynamicFieldValueList.set( index, element );
			    }
		   }
		   
		      /**
		       * Inserts and shifts later entries right, unlike setDynamicFieldId, which
		       * overwrites; the index must not exceed the current size.
		       */
		      public void addDynamicFieldId(int index, String element)
		      { 
		          dynamicFieldIdList.add(index, element);  
		      }
			  
			  /**
			   * Shifting here without the same insert on the id list breaks the index pairing
			   * between the two lists.
			   */
			  public void addDynamicFieldValue(int index, String element) { 
				  dynamicFieldValueList.add(index, element);
			   }

			  public String getMarktimeTaskId() {
				  return this.marktimeTaskId;
			  }

			  public void setMarktimeTaskId(String marktimeTaskId) {
				  this.marktimeTaskId = marktimeTaskId;
			  }

			public int getMarktimeTaskState() {
				return marktimeTaskState;
			}

			public void setMarktimeTaskState(int marktimeTaskState) {
				this.marktimeTaskState = marktimeTaskState;
			}

			public int[] getMultiStateId() {
				return multiStateId;
			}
			
			public void setMultiStateId(int[] multiStateId) {
				this.multiStateId = multiStateId;
			}
			
}
