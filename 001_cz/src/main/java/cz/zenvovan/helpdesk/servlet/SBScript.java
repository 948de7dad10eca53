/*
 * Serves a logged-in user's task list as XML, either raw or run through an XSL stylesheet loaded
 * from /WEB-INF/sbs/ and kept compiled in a static cache keyed by file name. GET and POST both
 * enter doGet, which checks the login, calls processWithoutSBS to get the stylesheet name, body
 * and format, and then writes the response. processWithoutSBS sends method=processQuickFilter to
 * processQuickFilter, which turns checked form fields into a condition string. Every other request
 * goes to lf, which assembles settings, filters, pools, tasks, comments, paging, last tasks and
 * templates. The two paths share state through session attributes: the quick filter writes
 * condition_ and checkedQuickFields, and lf reads them back on the redirect with qf=2; lf also
 * keeps sorting and fulltext search in the session and the page size in a cookie.
 */
package cz.zenvovan.helpdesk.servlet;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskConfig;
import cz.zenvovan.helpdesk.middle.HelpdeskFilter;
import cz.zenvovan.helpdesk.middle.HelpdeskPool;
import cz.zenvovan.helpdesk.middle.HelpdeskUserFilter;
import cz.zenvovan.helpdesk.workflow.Graph;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.Template;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.logic.Customers;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;
import cz.zenvovan.jobpool.logic.utils.LoginUtils;
import cz.zenvovan.util.LinkEncoder;
import cz.zenvovan.util.ParameterFromUrlDecoder;

import de.belvotia.script.ExpressionInteger;
import de.belvotia.script.ExpressionNull;
import de.belvotia.script.ObjectImpl;
import de.belvotia.script.Program;
import de.belvotia.script.Value;
import de.belvotia.script.taskpool.FunctionListTasks;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;

/**
 * One servlet instance serves all requests, so its instance fields are read by concurrent threads.
 * Request handling reads but never writes them; per-request state lives in locals, the session, a
 * cookie and the static FunctionListTasks setters.
 */
public class SBScript extends HttpServlet
{
  boolean isParsed = false;
  Program program;
  public SBScript()
  {
    super();
    // The component builder comes from the factory once per servlet instance. getFilters,
    // getConfig and storeConfig use it, and lf hands it to FunctionListTasks before each listing.
    builder = HelpdeskFactory.newInstance().getComponentBuilder();
  }  
  /**
   * Logger shared by the static and instance methods, including the nested resolver class.
   */
  static Logger log = org.apache.log4j.Logger.getLogger(SBScript.class);  
  /**
   * Compiled stylesheets keyed by the xsl request value, e.g. "lf.xsl". Templates can be shared
   * across threads while Transformers cannot, so only Templates are cached. The synchronized
   * wrapper makes single get and put calls thread-safe; two first requests for the same file may
   * both compile it, and the later put replaces the earlier entry.
   */
  private static Map cachedXsl = Collections.synchronizedMap(new HashMap());
  /**
   * Orders numeric strings by value, so "2" sorts before "10" (2 - 10 = -8), where plain string
   * order would put "10" first. getTaskInfoXml uses it on dynamic field property names; a name
   * that is not an integer makes parseInt throw.
   */
  static Comparator stringAsIntComparator = new Comparator()
  {
    public int compare(Object o1, Object o2) { return Integer.parseInt((String)o1) - Integer.parseInt((String)o2); }
  };

  ComponentBuilder builder = null;
  
  
  /**
   *  GET Method
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response)
  {    
    // nejprve zkontroluju, jestli jsem prihlaseny
    if (!LoginUtils.isAnyLogged(request, response))
    {
      // skok na index.do
      try
      {
        // Without a login the request gets a redirect to index.do and no body. A failure to send
        // the redirect is only logged, and the method returns either way.
        response.sendRedirect("index.do");
      }
      catch(Exception ex)
      {
        log.error(ex,ex);
      }
      return;
    }
    // Timestamps bracket the two phases: s to e1 is building the XML, and e1 to e2 is transforming
    // and writing it. Both durations are logged at info level.
    long s = System.currentTimeMillis();
    
    // odelal to script, ken mi vratil retezec
    String[] ret = processWithoutSBS(request, response);
    long e1 = System.currentTimeMillis();
      if (ret != null)
      {
        // The array layout is fixed by processWithoutSBS: index 0 is the stylesheet name or null,
        // 1 the XML body, and 2 the format, which defaults to xml.
        String result = ret[1];
        String xslFileName = ret[0];
        String format = ret[2];
        
        String encoding = "UTF-8";
        
        // The format value becomes the MIME subtype, so format=html gives
        // "text/html;charset=UTF-8". The charset must match the UTF-8 output encoding set on the
        // transformer below.
        response.setContentType("text/" + format+";charset="+encoding);
        try
        {
          PrintWriter pw = response.getWriter();
          // With a stylesheet, the XML is parsed from the string and the transform result goes
          // straight to the response writer. A null body (lf returns null when the session has no
          // locale) makes the StringReader constructor throw; the outer catch logs it and the
          // response stays empty.
          if (xslFileName != null)
          {
            try
            {            
              // getTransformer builds a new Transformer from the cached Templates on each call, so
              // this request owns it alone.
              Transformer t = getTransformer(this.getServletContext(), xslFileName);
              t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
              // A TransformerException is logged and the request still ends normally; whatever the
              // transformer wrote before failing stays in the response.
              t.transform( new StreamSource( new StringReader( result ) ), new StreamResult( pw ) );                
            }
            catch (TransformerException e)
            {
              log.error(e,e);
            }            
          }
          else
          {
            // With no stylesheet the XML goes out as is; a null body is printed by PrintWriter as
            // the text null.
            pw.print(result);
          }
        }
        catch (Exception e)
        {
          log.error(e,e); 
        }          
      }
      long e2 = System.currentTimeMillis();
      if (log.isInfoEnabled()) log.info("process: " + (e1-s) + " ms, transform: " + (e2-e1) + " ms");
    
  }

  public static void save(String filename, String xml)
  {
    try
    {
      BufferedWriter out = new BufferedWriter( new FileWriter("c:\\"+filename));
      out.write(xml);
      out.close();
    }
    catch (IOException e)
    {
      log.error(e,e);
    }
  }
  
  
  /**
     * POST Method.
     */
  public void doPost(
    HttpServletRequest request,
    HttpServletResponse response)
  {
    // POST is served exactly like GET, so form posts and links pass the same login check and
    // dispatch.
    doGet(request, response);
  } 
  
  /**
     * real processing Method.
     */
  protected String[] processWithoutSBS(
    HttpServletRequest request,
    HttpServletResponse response)
  {
    // Without a format parameter the response is XML; the value is passed unchanged to doGet for
    // the content type.
    String format = request.getParameter("format");  
    if (format == null) format = "xml";
    String[] ret = new String[3];
    // The stylesheet name comes straight from the request and is resolved under /WEB-INF/sbs/ by
    // getTransformer; null means no transformation.
    ret[0] = request.getParameter("xsl");
    
    // Only the exact method value processQuickFilter selects the quick filter path; any other
    // value, or none, builds the task list.
    if ("processQuickFilter".equals(request.getParameter("method")))
    {
      ret[1] = processQuickFilter(request);
    }
    else
      ret[1] = lf(request, response);
    ret[2] = format;
    return ret;
    
  }

  /**
   * Resolves xsl:import and xsl:include references of the cached stylesheets against /WEB-INF/sbs/
   * inside the web application. It ignores the base URI, so imported files must sit in that same
   * folder.
   */
  static class MyResolver implements URIResolver
  {
    private ServletContext sc;
    MyResolver(ServletContext sc)
    {
      this.sc = sc;
    }
    /**
     * On an IOException the resolver logs and returns null, which under the JAXP contract makes
     * the processor fall back to its own resolution of the href.
     */
    public Source resolve(String href, String base)
    {
      Source s = null;
      try
      {
        s = new StreamSource(sc.getResource("/WEB-INF/sbs/" + href).openStream());
      }
      catch (IOException e)
      {
        log.fatal("error import xsl template");
        log.error(e);
      }
      return s;
    }
  }

  /**
   * On a cache miss the stylesheet is compiled once with the resolver attached, so its imports
   * compile too, and then stored; later calls for the same name skip compiling. Failures to open
   * or compile propagate to doGet, which logs them.
   */
  public static Transformer getTransformer(ServletContext sc, String xsl) throws Exception
  {
    Templates t = (Templates) cachedXsl.get(xsl);
    if (t == null)
    {
      TransformerFactory factory = TransformerFactory.newInstance();
      factory.setURIResolver(new MyResolver(sc));      
      t = factory.newTemplates( new StreamSource(sc.getResource("/WEB-INF/sbs/"+xsl).openStream()));
      cachedXsl.put(xsl, t);
    }
    return t.newTransformer();
  }

  
  /**
   * Turns the quick filter form into one condition string. Every parameter named xxxCheck with
   * value true adds a clause starting with " & ", the clauses are concatenated, and the result is
   * stored in the session together with the checked Field objects. For example,
   * task.priorityCheck=true, task.priority_DataType=number, task.priority_logic=gt and
   * task.priority=5 give " & task.priority > 5". HashMap key order decides the clause order, and
   * every top-level clause is joined by &.
   */
  public String processQuickFilter(HttpServletRequest request)
  {
      String condition="";
      Map<String, Field> checkedfields = new HashMap<String, Field>();
      // parameterMap keeps only the first value of each parameter, and every companion value below
      // is looked up by name in this map.
      Map<String, String> decodeParams = parameterMap(request);
      for(String key:decodeParams.keySet())
      {
        if(key.endsWith("Check")&&decodeParams.get(key).equals("true"))
        {
          //jestli je zaskrtnuty
          // a name that the condition language cannot read is left out, and the list refuses the condition
          Field f = new Field(key.matches("[A-Za-z0-9.]*Check") ? key.substring(0,key.length()-5) : "");
          // Data type and logic come from companion parameters named after the field, such as
          // task.priority_DataType and task.priority_logic. When absent they are null, and a null
          // logic selects the plain equality branch further down.
          f.setDataType(decodeParams.get(f.getName()+"_DataType"));
          f.setLogicValue(decodeParams.get(f.getName()+"_logic"));
          // The state field has one checkbox per state id, each submitted as a parameter that
          // starts with the field name and ends in _temporaryCheck. Each non-null value becomes an
          // equality joined with |, so values 1 and 3 with data type number give " & (task.stateId
          // = 1 | task.stateId = 3)".
          if(f.getName().equals("task.stateId"))
          {
            // the checked states are joined with OR into one group
            String tempCond="";
            List<String> values=null;
            for(String keyTemp:decodeParams.keySet())
            {
              if(keyTemp.startsWith(f.getName())&&keyTemp.endsWith("_temporaryCheck"))
              {
                String val = decodeParams.get(keyTemp);
                if(val!=null)
                {
                  if(tempCond.length()==0)
                  {
                    tempCond=f.getName()+" = "+appendToCond(f,val);
                  }
                  else
                  {
                    tempCond+=" | "+f.getName()+" = "+appendToCond(f,val);
                  }
                  if(values==null)
                  {
                    values = new ArrayList<String>();
                  }
                  values.add(val);
                }
              }
              f.setValues(values);
            }
            // When no state box is ticked no clause is added, but the field is still recorded as
            // checked below.
            if(tempCond.length()>0)
            {
              condition+=" & ("+tempCond+")";
            }
          }
          else
          {
            // A logic value means the field offers comparisons; without one the field is matched
            // by equality on its single value.
            if(f.getLogicValue()!=null)
            {
              // Date and datetime fields go to conditionOfDate, which widens a single date to the
              // span of its precision instead of comparing exact instants.
              if(f.getDataType().equals("date")|| f.getDataType().equals("datetime"))
              {       
                condition+=conditionOfDate(f, decodeParams, f.getLogicValue());
              }
              else
              {
                
                List<String> values=new ArrayList<String>();
                // Double fields are normalised through Double, so "5" becomes "5.0". A value that
                // does not parse, or is missing, is kept raw and later dropped by appendToCond if
                // it is not a plain number.
                if(f.getDataType().equals("double"))
                {
                    try{
                        values.add(Double.valueOf(decodeParams.get(f.getName())).toString());
                    }catch(Exception e)
                    {
                        values.add(decodeParams.get(f.getName()));
                    }
                    try{
                        values.add(Double.valueOf(decodeParams.get(f.getName()+"_1")).toString());
                    }catch(Exception e)
                    {
                        values.add(decodeParams.get(f.getName()+"_1"));
                    }
                    
                }
                else
                {
                  // Index 0 always holds the main value and index 1 the second bound from the _1
                  // parameter; createFormField later shows this layout as Value i="0" and i="1".
                  values.add(decodeParams.get(f.getName()));
                  values.add(decodeParams.get(f.getName()+"_1"));
                    
                }
                f.setValues(values);
                // The logic codes map to the condition language's operators: lt to <, gt to >, eq
                // to = and non to !. Any unknown code keeps =.
                String oper=" = ";
                if(f.getLogicValue().equals("lt"))
                {
                  oper = " < ";
                }
                else
                if(f.getLogicValue().equals("gt"))
                {
                  oper = " > ";
                }
                else
                if(f.getLogicValue().equals("eq"))
                {
                  oper = " = ";
                }
                else
                if(f.getLogicValue().equals("non"))
                {
                  oper = " ! ";
                }
                else
                if(f.getLogicValue().equals("between"))
                {
                  // between emits two clauses, the upper bound from index 1 first and then the
                  // lower bound. Values 2 and 8 give " & task.priority < 8 & task.priority > 2";
                  // both bounds are exclusive.
                  condition+=" & "+f.getName()+" < "+appendToCond(f, values.get(1));
                  oper = " > ";
                }
                condition+=" & "+f.getName()+oper+appendToCond(f, values.get(0));
              }            
            }
            else
            {
              // Without logic only the main value is used, as an equality; a text field with value
              // abc gives " & <field name> = 'abc'".
              List<String> values=new ArrayList<String>();
              values.add(decodeParams.get(f.getName()));
              f.setValues(values);
              condition+=" & "+f.getName()+" = "+appendToCond(f, values.get(0));
            }
          }
          // Stored by name so getQuickFilterForm can refill the same inputs with the submitted
          // values and logic on the next list page.
          checkedfields.put(f.getName(), f);
        }    
      }
      // lf reads both attributes: condition_ is appended to the current filter when qf=2, and
      // checkedQuickFields refills the form. qf=0 clears both.
      request.getSession().setAttribute("checkedQuickFields",checkedfields);
      request.getSession().setAttribute("condition_",condition);
      // The answer is a page whose script loads the list with qf=2, so the browser's next request
      // applies the stored condition. doGet writes this string with the content type of this
      // request's format.
      return "<html><body><script type='text/javascript'>window.location='list?source=tp.sbs&method=lf&xsl=lf.xsl&format=html&qf=2';</script></body></html>";
  }
  /**
   * Builds date clauses so that a value matches the whole span of its precision. The raw submitted
   * values go to the field for redisplay, while from and to are converted to yyyy-MM-dd HH:mm:ss.
   * For a day-only input D, from is D 00:00:00 and fromInc is D+1 00:00:00.
   */
  private String conditionOfDate(Field f, Map<String, String> decodeParams, String logic)
  {
      String condition="";
      f.setLogicValue(logic);
      List<String> values = new ArrayList<String>();
      String to = decodeParams.get(f.getName()+"_1");
      String from = decodeParams.get(f.getName());
      String fromInc = parseDateFormatInc(from);
      values.add(from);
      values.add(to);
      f.setValues(values);
      from = parseDateFormat(from);
      to = parseDateFormat(to);      
      if(logic.equals("lt"))
      {                  
        condition+=" & "+f.getName()+"<"+appendToCond(f, from);
      }
      else
        if(logic.equals("gt"))
        {
          // fromInc is already in yyyy-MM-dd form, so the decrement parses it with seconds
          // precision and steps back one second. D+1 00:00:00 becomes D 23:59:59, and > that keeps
          // only values after day D.
          fromInc = parseDateFormatDec(fromInc);

          condition+=" & "+f.getName()+">"+appendToCond(f, fromInc);
        }
        else
          if(logic.equals("eq"))
          {
            // eq brackets the span from one second before from (D-1 23:59:59) up to fromInc (D+1
            // 00:00:00), both exclusive, so every instant of day D matches.
            condition+=" & "+f.getName()+">"+appendToCond(f, parseDateFormatDec(from))+
                " & "+f.getName()+" < "+appendToCond(f, fromInc);      
          }
          else
            if(logic.equals("non"))
            {
              // non is the complement of eq: before D 00:00:00 or after D 23:59:59. It is
              // parenthesised so the | does not bind with the surrounding & clauses.
              condition+=" & ("+f.getName()+"<"+appendToCond(f, from)+
              " | "+f.getName()+" > "+appendToCond(f, parseDateFormatDec(fromInc))+") ";      
            }
            else
              if(logic.equals("between"))
              {                
                // between uses from and to as converted, both exclusive, so a day-only upper bound
                // E stops before E 00:00:00 and excludes day E itself.
                condition+=" & "+f.getName()+">"+appendToCond(f, from)+
                " & "+f.getName()+" < "+appendToCond(f, to);      
              }
      return condition;
  }
  /**
   * Flattens the request to one value per name, taking the first value of any repeated parameter.
   */
  public static Map<String, String> parameterMap(HttpServletRequest request)
  {
    Map<String, String> ret = new HashMap<String, String>();
    Enumeration e = request.getParameterNames();
    while (e.hasMoreElements())
    {
      String key =  String.valueOf(e.nextElement());
      ret.put(key, request.getParameter(key));
    }
    return ret;
  }
  
  /**
   * Plain conversion to yyyy-MM-dd HH:mm:ss without shifting.
   */
  public static String parseDateFormat(String d)
  {
    return parseDateFormat(d, false, false);
  }
  
  /**
   * Conversion plus one unit of the precision the input was written in: a second, a minute or a
   * day.
   */
  public static String parseDateFormatInc(String d)
  {
    return parseDateFormat(d, true, false);
  }

  /**
   * Conversion minus one unit. dec only takes effect together with inc, which is why both flags
   * are true here.
   */
  public static String parseDateFormatDec(String d)
  {
    return parseDateFormat(d, true, true);
  }
  
  /**
   * Converts a typed date to yyyy-MM-dd HH:mm:ss, optionally moved by one unit of its precision.
   * The empty string comes back unchanged, so an unfilled bound stays empty.
   */
  public static String parseDateFormat(String d, boolean inc, boolean dec)
  {
    if("".equals(d))
    {
      return d;
    }
    // Input already in yyyy-... form (dash at index 4) is first rewritten as dd.MM.yyyy HH:mm:ss
    // so the chain below can parse it. It then always matches the seconds pattern, so a shift on
    // it moves by one second. Input that cannot be parsed is returned as it came.
    if(d.indexOf("-")==4)
    {
        try
        {
            d = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(d));
        }
        catch(ParseException e)
        {
            return d;
        }
    }
    SimpleDateFormat sdfIn;
    GregorianCalendar gc = new GregorianCalendar();
    Date date;
    // The patterns are tried from the most precise down, because DateFormat.parse accepts trailing
    // text and a shorter pattern would silently drop the time of a longer input. Each pattern
    // steps by its own unit, so "dd.MM.yyyy HH:mm" input with inc moves one minute.
    int delta = dec ? -1 : 1;
    try
    {      
      sdfIn = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
      gc.setTime(sdfIn.parse(d));
      if(inc)
      {
        gc.add(GregorianCalendar.SECOND, delta);
      }
      date = gc.getTime();
    }
    catch(ParseException e)
    {
      try
      {
        sdfIn = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        gc.setTime(sdfIn.parse(d));
        if(inc)
        {
          gc.add(GregorianCalendar.MINUTE, delta);
        }
        date = gc.getTime();
      }
      catch (ParseException e2)
      {
        try
        {        
          sdfIn = new SimpleDateFormat("dd.MM.yyyy");
          gc.setTime(sdfIn.parse(d));
          if(inc)
          {
            gc.add(GregorianCalendar.DAY_OF_YEAR, delta);
          }
          date = gc.getTime();
        }
        catch (ParseException e3)
        {
          // Text that fits none of the three patterns yields the current time rather than an
          // error.
          date = new Date();
        }
      }
    }
    // Parsing and formatting both use the JVM's default time zone, so the clock time is kept as
    // typed.
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
  }
  
  /**
   * A value as the condition language reads it. The language has no escape: a value that it cannot hold
   * (a number that is none, a text with a quote) is left out, and the list refuses the condition.
   */
  String appendToCond(Field f, String text)
  {
    // Number, double and untyped fields must be an optional minus, digits and an optional
    // fraction, such as "12" or "-3.5", and are inserted bare. Every other type is wrapped in
    // single quotes, so abc becomes 'abc', and text containing ' or " turns into the empty string.
    // The number test trims first but returns the text untrimmed.
    if(f.getDataType()==null || f.getDataType().equals("number")|| f.getDataType().equals("double"))
      return text!=null && text.trim().matches("-?\\d+(\\.\\d+)?") ? text : "";
      return text!=null && text.matches("[^'\"]*") ? "'"+text+"'" : "";
  }
  
  /**
   * Builds the PoolsAndTasks document for the current user. It first reads the session user,
   * customer and access list. It then takes settings from the qf, filter, si, sort1, fsw,
   * tasksToShow and ar parameters. Next it serialises the FunctionListTasks result into pools,
   * tasks with comments, statistics and fields, and it ends with last tasks and templates. It
   * returns null when the session holds no locale.
   */
  public String lf(HttpServletRequest request, HttpServletResponse response)
  {
		try {
			// The value is discarded; the call exists to throw when the locale attribute is
			// missing, so the method returns null before anything relies on the locale.
			request.getSession().getAttribute("org.apache.struts.action.LOCALE").toString();
		} catch (Exception e) {
			log.error("No locale in session");
      return null;
		}

    // The bundle in the session locale is passed on to FunctionListTasks for the listing.
    ResourceBundle res = ResourceBundle.getBundle("cz.zenvovan.jobpool.ApplicationResources", (Locale)request.getSession().getAttribute("org.apache.struts.action.LOCALE"));
    
    // debug parameter
    String debugStr = request.getParameter("debug");
    boolean debug = false;
    if (debugStr!=null && debugStr.equals("true")) debug = true;
   
    User user = (User)request.getSession().getAttribute("user");
    
    Users users = TaskpoolLowLevelDomain.getInstance().getUsers();
    // The session user supplies only the ids: the user record used for output is fetched again
    // from Users, and the customer is fetched by the session user's customer id.
    User u = users.getUser(user.getId());
    
    Customers cs = TaskpoolLowLevelDomain.getInstance().getCustomers();
    Customer c = cs.getCustomer(user.getCustomerId(),false);
    
    AccessList al = (AccessList)request.getSession().getAttribute("access");
    
    Value en = new ExpressionNull();
    
    StringBuffer sb = new StringBuffer();
    sb.append( "<PoolsAndTasks>\n");
    
    // User
    StringBuffer sbt = new StringBuffer();
    sbt.append("<User ");
    sbt.append(buildAttribute("ID",u.getId(),false));
    sbt.append(buildAttribute("StateID",u.getStatusid(),false));
    sbt.append(buildAttribute("Role", u.getRole(), false));    
    // IsAdmin is 1 when this user is the user recorded on the customer, compared by id.
    if (c.getUser().getId()==u.getId())
      sbt.append(buildAttribute("IsAdmin", "1", false));
    else
      sbt.append(buildAttribute("IsAdmin", "0", false));
    
    sbt.append(buildAttribute("LangId", u.getLangid(), false));
    sbt.append(buildAttribute("isAb", al.hasAccessToAB(), false));    
    
    
    sbt.append(">");
    sbt.append(buildElement("Firstname",u.getFirstname(),true));
    sbt.append(buildElement("Lastname",u.getLastname(),true));
    sbt.append("</User>\n");
    
    // Customer
    StringBuffer sbc = new StringBuffer();
    sbc.append("<Customer ");
    sbc.append(buildAttribute("CustomerID", c.getId(), false));
    sbc.append(buildAttribute("CustLogo", c.getLogo()==null ? "" : c.getLogo(), false));
    sbc.append(buildAttribute("CustAdmin", c.getUser().getId(), false));
    sbc.append(">\n");
    sbc.append(buildElement("Name", c.getName(), true));
    sbc.append("</Customer>\n");
    
    // Settings
    StringBuffer sbset = new StringBuffer();
    sbset.append("<Settings ");
    if (debug) sbset.append(buildAttribute("DebugMode", true, false));
    
    // qf=0 drops the stored quick filter and reports QFActive 0. qf=2 applies it to the current
    // filter further down and reports 2 when a stored condition exists. A missing or any other qf
    // reports 1 when a condition and checked fields are still stored, so the page can show that a
    // quick filter exists but is not applied.
    String qfs = request.getParameter("qf");
    Map<String, Field> checkedQuickFields=(Map<String, Field>)request.getSession().getAttribute("checkedQuickFields");
    if(qfs!=null && "0".equals(qfs))
    {
      request.getSession().setAttribute("condition_","");
      request.getSession().setAttribute("checkedQuickFields",null);    
      checkedQuickFields=null;
      sbset.append(buildAttribute("QFActive", "0", false));    
    }
    if(qfs==null||(!"0".equals(qfs) && !"2".equals(qfs)))
    {
      String scond=(String)request.getSession().getAttribute("condition_");
      if(scond!=null&&scond.length()>0&&checkedQuickFields!=null)
      {
        sbset.append(buildAttribute("QFActive", "1", false));    
      }
    }
    // Filters
    StringBuffer sbf = new StringBuffer();
    List<Filter> filters = getFilters(u.getId());
    String filterIdTemp = request.getParameter("filter");
    // The chosen filter is remembered per user under a config key, e.g. user 42 gives
    // "currentFilter[42]".
    String configKey = "currentFilter["+u.getId()+"]";
    int filterId = 0;
    int configValue = 0;
    // An explicit filter parameter wins, and a non-numeric one becomes -1, which matches no
    // filter. Without the parameter the stored config value is used; it is 0 when absent, empty,
    // the text null or not a number.
    if (filterIdTemp != null && filterIdTemp.length() > 0) {
      try { 
        filterId = Integer.parseInt(filterIdTemp); 
      }
      catch (Exception e) { filterId = -1; } 
    } 
    else 
    {
      String config = getConfig(configKey);
      if (config != null && !config.equals("") && !config.equals("null")) {
        try { configValue = Integer.parseInt(config);  }
        catch (Exception e) { configValue = 0; }
        
      }
      filterId = configValue;
    }
    Filter curr = null;        
    Set<Integer> poolId = new TreeSet<Integer>();
    String idDetailTask=null;
    if(filters!=null) 
    {
      boolean filterAppended=false;          
      sbf.append("<Filters>\n");
      // Every filter is listed. The one whose id equals filterId becomes current, and when none
      // matches the first filter is used, so any non-empty list always has a current filter.
      for (Filter f : filters) 
      {
        sbf.append(getFilterInfoXml(f));
        if (f.getId()==filterId) {filterAppended=true;curr=f;}
      }
      sbf.append("</Filters>\n");
      if (!filterAppended&&filters.size()>0) 
      {
        curr = filters.get(0);
      }
      if (curr != null) 
      {
        if(qfs!=null&&qfs.equals("2"))
        {
          //je zapnutej quick filter
          String sessCondition=(String)request.getSession().getAttribute("condition_");
          if(sessCondition!=null&&sessCondition.length()>0)
          {
            // getFilters builds new Filter objects on each request, so this change lasts only for
            // this request. With filter condition C the result is "(C) & task.priority > 5".
            curr.setCondition("("+curr.getCondition()+")"+sessCondition);
            sbset.append(buildAttribute("QFActive", "2", false));
                 
          }
        }
        
        // Search starts off on each request; getFilterInfoXml has already cleared it on every
        // listed filter, before si can switch it on for the current one.
        curr.setSearchActive(false);
        
        // search by task id
        String searchId = request.getParameter("si");
        // A numeric si replaces the condition with the task of that id, or a task whose sequence
        // id matches within the previous condition, and clears the pool id. si=77 with condition C
        // gives "task.id = 77 | ((C) & task.sequenceId = 77)". Because this runs after the quick
        // filter, C already contains its clause.
        if (searchId!=null && searchId.length()>0)
        {
          try
          {
            int searchIdInt = Integer.parseInt(searchId);
            curr.setSearchActive(true);
            curr.setSearchId(searchId);
            String podm = curr.getCondition();
            curr.setCondition("task.id = "+searchIdInt+" | (("+podm+") & task.sequenceId = "+searchIdInt+")");
            curr.setPoolId("");
          }
          catch (Exception e)
          {
            log.error("Parameter si is not a number, but "+searchId);
          }
        }
        
        // With an explicit filter parameter, configValue is still 0, so the choice is stored
        // unless the id is 0. With the stored value, it is written only when it changed, e.g. when
        // the stored id no longer exists and the first filter took its place.
        if (configValue!=curr.getId())
        {
          storeConfig(configKey, curr.getId());
        }
        
        // sorting
        {
          // Sorting is layered: the filter's own sorting, overridden by what the session kept from
          // an earlier click, overridden by sort1 in this request.
          String sorting = curr.getSorting();
          String sortingType = "-1";
          String sortingOrder="0";

          String sortingSess=(String)request.getSession().getAttribute("sorting_");
          String sortingSessType=(String)request.getSession().getAttribute("sortingType_");
          String sortingSessOrder=(String)request.getSession().getAttribute("sortingOrder_");
          if (sortingSess !=null&& sortingSess.length()>0)
          {
            sorting = sortingSess;
            if(sortingSessType !=null) sortingType = sortingSessType;
            if(sortingSessOrder!=null) sortingOrder = sortingSessOrder;
          }

          String sort1=request.getParameter("sort1");
          String sort1ord=request.getParameter("sort1ord");
          Sorting sortingNew = resolveSorting(sort1, sort1ord, sortingOrder);

          // Type -1 from resolveSorting means no sort1, leaving the layers above as they are. Type
          // 0 means an unknown column and resets the session to the filter's default. Any other
          // type is stored in the session and used.
          if (sortingNew!=null&&(!sortingNew.getType().equals("-1"))) {
            if(sortingNew.getType().equals("0")) {
              request.getSession().setAttribute("sorting_","");
              request.getSession().setAttribute("sortingType_","-1");
              request.getSession().setAttribute("sortingOrder_","0");
              sorting     = curr.getSorting();
              sortingType = "0";
              sortingOrder = "0";
            }  else {
              request.getSession().setAttribute("sorting_",sortingNew.getString());
              request.getSession().setAttribute("sortingType_",sortingNew.getType());
              request.getSession().setAttribute("sortingOrder_",sortingNew.getOrder());
              sorting     = sortingNew.getString();
              sortingType = sortingNew.getType();
              sortingOrder = sortingNew.getOrder();
            }
          }


          // As with the condition, these setters change only this request's Filter, which
          // getCurrFilterInfoXml then reports.
          curr.setSorting(sorting);
          curr.setSortingType(sortingType);
          curr.setSortingOrder(sortingOrder);


        }

         // fulltext search
          String fulltextStr = "";

          // ulozit do session
          ParameterFromUrlDecoder decoder = new ParameterFromUrlDecoder();
          // fsw is read from the raw query string through ParameterFromUrlDecoder rather than
          // getParameter. A decoded value is stored and used. Otherwise a stored non-empty search
          // is reused, unless the container still reports an fsw parameter, in which case the
          // stored search is cleared.
          Map decodeParams = decoder.decode(request.getQueryString());
          String fsw = (String)decodeParams.get("fsw");
          
          Object o = request.getSession().getAttribute("fulltextSearch_");
          if (fsw!=null) {
            fulltextStr = fsw;
            request.getSession().setAttribute("fulltextSearch_",fsw); 
          } else {
            boolean deactivateFulltext = request.getParameter("fsw")!=null;
            if (o!=null && o.toString().length()>0 && !deactivateFulltext) {
              fulltextStr = o.toString();
            } else {
              request.getSession().setAttribute("fulltextSearch_","");
            }          
          }
          // The search text is escaped because it is request input placed in an attribute.
          sbset.append(buildAttribute("FulltextSearch", fulltextStr, true));  



        // Closing the Settings start tag here lets the Customer element, and later the current
        // filter, sit inside Settings.
        sbset.append(">");
        sbset.append(sbc);
        
        String archiveB = request.getParameter("ar");
        idDetailTask = request.getParameter("idDetailTask");
        
        // The workflow graph comes from a servlet context attribute and is set statically on
        // FunctionListTasks, as is the builder below. Both are therefore set again on each request
        // before listing.
        Graph graph = (Graph)request.getSession().getServletContext().getAttribute("cz.zenvovan.helpdesk.workflow.tp.TaskpoolGraph"); 
        FunctionListTasks.setGraph(graph);
        
        Map params = request.getParameterMap();
        ObjectImpl result = null;
        
        // nacteni poctu ukazovanych tasku na stranku
        String tasksToShow = request.getParameter("tasksToShow");
        // Page size comes from the request, else the tasksToShow cookie, else 10. The cookie is
        // rewritten on every list request, so the choice lasts a year from the last visit. The
        // value is not parsed here; getPaging falls back to 10 when it is not a number.
        if (tasksToShow==null)
        {
          String tasksToShowCookie = Utils.getCookie2StringMap(request.getCookies()).get("tasksToShow");
          tasksToShow = tasksToShowCookie!=null ? tasksToShowCookie : "10";
        }
        Cookie remCookie = new Cookie("tasksToShow", tasksToShow);        
        remCookie.setMaxAge(60*60*24*365); // 1 year (60 seconds, 60 minutes, 24 hours and 365 days)        
        response.addCookie(remCookie);
       
        
        try 
        {
          FunctionListTasks.setBuilder(builder);
          // ar=1 lists archived tasks. The flag is recorded on the filter and reported as its
          // Archive attribute.
          if (archiveB!=null && archiveB.equals("1")) {
            result = FunctionListTasks.listTasksInArchive(curr, fulltextStr, idDetailTask, u, res, params, tasksToShow); 
            curr.setArchiveOn(true);
          } else {
            result = FunctionListTasks.listTasks(curr, fulltextStr, idDetailTask, u, res, params, tasksToShow);
            curr.setArchiveOn(false);
          }
        } 
        catch (Exception e) 
        {
          // Any failure in the listing is logged and leaves result null, which produces an Error
          // element naming the filter instead of tasks.
          log.error(e,e);
        }
        // The output order is Settings (with Customer and the current Filter), User and Filters,
        // then either Error or the quick filter form, paging, pools, tasks, statistics and fields.
        sbset.append(getCurrFilterInfoXml(curr));
        sbset.append("</Settings>\n");
        sb.append(sbset);
        sb.append(sbt);
        sb.append(sbf);
        
        if (result==null) 
        {
          StringBuffer sbp = new StringBuffer();
          sbp.append("<Error ");
          sbp.append(buildAttribute("ID","1",false));
          sbp.append(buildAttribute("Filter",curr.getName(),false));
          sbp.append("/>\n");
          sb.append(sbp);
        } 
        else 
        {  
          // The form is built from the fields found in the filtered tasks, so dynamic fields
          // appear only when the listed tasks use them.
          sb.append(getQuickFilterForm(checkedQuickFields, (ObjectImpl)result.getProperty("fieldsInFilter")));
          
          // Pools
          StringBuffer sbp = new StringBuffer();
          ObjectImpl allUsers = (ObjectImpl)result.getProperty("allUsers");
          ObjectImpl otasks = (ObjectImpl)result.getProperty("tasks");
          ObjectImpl opools = (ObjectImpl)result.getProperty("pools");
          // count is the number of tasks matching the filter and drives paging; the page's own
          // tasks sit beside it under keys "0", "1" and so on.
          int size = ((ExpressionInteger)otasks.getProperty("count")).getNumber();          
          String page = request.getParameter("page");
          // page is parsed in getPaging, which clamps it to the last page.
          sbp.append(getPagingXml(getPaging(size, page, tasksToShow)));
          sbp.append("<Pools>\n");
          int sizep = opools.getPropertyNames().size();
          for (int i=0;i<sizep;i++)
          {
            // Pools are stored under keys "0" to sizep-1. Each is replaced by a null expression
            // once serialised, so the script objects can be collected while the output keeps
            // growing.
            ObjectImpl opool = (ObjectImpl)opools.getProperty(""+i);
            sbp.append(getPoolInfoXml(opool, user));
            opools.setProperty(""+i, en);
          }
          sbp.append("</Pools>\n");

          // Tasks
          
          String xsl = request.getParameter("xsl");
          boolean isIncluded = false;
          // Comments are written for every stylesheet except export.xsl; with that one each task
          // still gets an empty Comments element.
          if (xsl==null||"null".equals(xsl)||"".equals(xsl)||!"export.xsl".equals(xsl))
            isIncluded = true;
     
          sbp.append("<Tasks CountInFilter=\"").append(size).append("\">\n");
          // The tasks object holds the count property beside the numbered tasks, hence one less
          // than the number of property names; a missing key is skipped.
          int l = (otasks.getPropertyNames().size()-1);          
          for (int i=0;i<l;i++) {
            String key = ""+i;
            ObjectImpl task = (ObjectImpl)otasks.getProperty(key);
            if (task!=null)
            {
              // getTaskInfoXml leaves the Task element open, so the comments can be nested before
              // the closing tag below.
              sbp.append(getTaskInfoXml(task, allUsers));
            
              // The pools of the shown tasks are collected for getExportTemplatesXml, which offers
              // templates for them.
              poolId.add(((ExpressionInteger)task.getProperty("poolId")).getNumber());
              
              sbp.append("<Comments>\n");
              if (isIncluded)
              {
                // Discussion
                ObjectImpl comments = (ObjectImpl)task.getProperty("comments");
                int csize = comments.getPropertyNames().size();
                ArrayList arl = new ArrayList(comments.getPropertyNames());
                arl.listIterator(arl.size());
                
                // Comments go out from the highest index down. A comment with condId 4 takes
                // newPrice, newCurrency and newDeadline from the nearest earlier comment with
                // stateId 202, and getCommentXml prints those values in NewConditions for condId 3
                // and 4.
                for (int j=csize-1;j>=0;j--)
                {
                  ObjectImpl comment = (ObjectImpl)comments.getProperty(""+j);
                  if ("4".equals(String.valueOf(comment.getProperty("condId"))))
                  {
                    for (int k=j-1;k>=0;k--)
                    {
                      ObjectImpl comment2 = (ObjectImpl)comments.getProperty(""+k);
                      if ("202".equals(String.valueOf(comment2.getProperty("stateId"))))
                      {
                        comment.setProperty("newPrice", comment2.getProperty("newPrice"));
                        comment.setProperty("newCurrency", comment2.getProperty("newCurrency"));
                        comment.setProperty("newDeadline", comment2.getProperty("newDeadline"));
                        break;
                      }
                    }
                  }
                  sbp.append(getCommentXml(comment, allUsers,task));
                }
              }
              // Each task is released like the pools above, after its comments are written.
              otasks.setProperty(key,en);
              sbp.append("</Comments>\n");
              sbp.append("</Task>\n");
            }
          }
          
          
          sbp.append("</Tasks>\n");
          
          sbp.append(statisticsXml((ObjectImpl)result.getProperty("statistics")));
          
          sbp.append("<FieldsInFilter>\n");
          sbp.append(fieldsInFilterXml((ObjectImpl)result.getProperty("fieldsInFilter")));
          sbp.append("</FieldsInFilter>\n");
        
         
          sb.append(sbp);
          // Above 500 matching tasks, a garbage collection is requested after the entries released
          // above.
          if (size>500) System.gc();
        }
      } 
      else 
      { 
        // Without a current filter (an empty filter list), Settings holds only the customer and no
        // listing runs.
        sbset.append(">");
        sbset.append(sbc);
        sbset.append("</Settings>\n");
        sb.append(sbset);
        sb.append(sbt);
        sb.append(sbf);
      }
    } 
    // last tasks
    sb.append(getLastTasksXml(u));     
    
    // Last tasks and templates follow every branch, even when no filter exists; in that case
    // idDetailTask is null and poolId is empty.
    sb.append(getExportTemplatesXml(u, poolId, idDetailTask));
    sb.append("</PoolsAndTasks>");
    return sb.toString();
  }
  
  /**
   * Lists the templates offered to the user for the pools of the shown tasks and the detailed task
   * id, each with its openNewWindow flag, id and escaped name.
   */
  private String getExportTemplatesXml(User u, Set<Integer> poolId, String idDetailTask)
  {
    StringBuffer sb = new StringBuffer("<Templates>\n");    
    List<Template> templates = TaskpoolLowLevelDomain.getInstance().getTemplates().getTemplateByUser(u, new ArrayList<Integer>(poolId), idDetailTask);
    for (Template template : templates)
    {
      sb.append("<Template ");
      sb.append(buildAttribute("openNewWindow", template.isOpenNewWindow(), false));
      sb.append(">");
      sb.append(buildElement("ID", template.getId(), true));
      sb.append(buildElement("Name", template.getName(), true));
      sb.append("</Template>\n");
    }
    sb.append("</Templates>\n");
    
    return sb.toString();
  }
  
  /**
   * Renders the quick filter form from the default fields. For each field found by name among the
   * checked fields, it puts back the values and logic submitted last time; null checked fields
   * leave every input empty.
   */
  private String getQuickFilterForm(Map<String, Field> qffields, ObjectImpl dfFields)
  {
    List<Field> fields = getDefaultFields(dfFields);
    StringBuffer sbQuickFilter = new StringBuffer();
    sbQuickFilter.append("<Root>");
    sbQuickFilter.append("<Form>");
    for(Field f:fields)
    {
        Field checkedField;
        if(qffields!=null&&(checkedField=qffields.get(f.getName()))!=null)
        {
          f.setValues(checkedField.getValues());
          f.setLogicValue(checkedField.getLogicValue());
        }
        sbQuickFilter.append(createFormField(f));
    }
    sbQuickFilter.append("</Form>\n");
    sbQuickFilter.append("</Root>\n");    
    return sbQuickFilter.toString();
  }
  
  /**
   * Writes one form field. Logic and LogicValue appear only for fields with a logic, and the value
   * defaults to eq. Each submitted value becomes an escaped Value element numbered from 0, and the
   * options become Label and Value pairs.
   */
  String createFormField(Field f)
  {
    StringBuffer sbf = new StringBuffer();
    sbf.append("<Field ");
    sbf.append(buildAttribute("Name", f.getName(), false));
    sbf.append(buildAttribute("Type", f.getType(), false));
    sbf.append(buildAttribute("DataType", f.getDataType(), false));
    if(f.isReadOnly())
    {
      sbf.append(buildAttribute("ReadOnly", "true", false));  
    }
    if(f.getLogic()!=null)
    {
      sbf.append(buildAttribute("Logic", f.getLogic(), false));
      if(f.getLogicValue()!=null)
      {
        sbf.append(buildAttribute("LogicValue", f.getLogicValue(), false));  
      }
      else
      {
        sbf.append(buildAttribute("LogicValue", "eq", false));  
      }
    }
    sbf.append(">");
    if(f.getLabel()!=null)
    {
      sbf.append(buildElement("Label", f.getLabel(), true));
    }
    int i=0;
    if (f.getValues()!=null)
    {
      for (String v : f.getValues())
      {
        StringBuffer sbv = new StringBuffer();
        sbv.append("<Value ");
        sbv.append(buildAttribute("i",i,false));
        sbv.append(">");
        i++;
        sbv.append(replace(v));
        sbv.append("</Value>");
        sbf.append(sbv);
      }
    }
    
    if (f.getOptions()!=null)
    {
      StringBuffer sbo = new StringBuffer();
      sbo.append("<Options>");
      for (Field o : f.getOptions())
      {
        sbo.append("<Option>");
        sbo.append(buildElement("Label",o.getLabel(),true));
        sbo.append(buildElement("Value",o.getValue(),true));
        sbo.append("</Option>\n");
      }
      sbo.append("</Options>\n");
      sbf.append(sbo);
    }
    sbf.append("\n</Field>\n");
    
    return sbf.toString();
  }
  
  /**
   * Escapes text for XML. & goes first, because otherwise the entities made by the later
   * replacements would be escaped again and "<" would end up as "&amp;lt;". The last step turns
   * the escaped form of a literal <br> back into markup, so "a<br>b" comes out as "a<br/>b".
   * Single quotes are left as they are, which suits the double-quoted attributes built here; null
   * returns null.
   */
  static String replace(String text)
  {
    if (text!=null) 
    {
      text = text.replaceAll("&","&amp;");
      text = text.replaceAll("<","&lt;");
      text = text.replaceAll(">","&gt;");
      text = text.replaceAll("\"","&quot;");
      text = text.replaceAll("&lt;br&gt;", "<br/>"); // line breaks stay as markup
    }
    return text;
  }
  
  /**
   * Writes <name>value</name> plus a newline, and null becomes the text null. rewrite escapes the
   * value; without it the value goes in raw, so callers can nest prebuilt markup, as
   * fieldsInFilterXml does.
   */
  static String buildElement(String name, Object val, boolean rewrite)
  {
    StringBuffer sb = new StringBuffer();
    sb.append('<');
    sb.append(name);
    sb.append('>');
    if (rewrite)
    {
      if (val==null) 
        sb.append("null");
      else
        sb.append(replace(val.toString()));
    }
    else
    {
      if (val==null) 
        sb.append("null");
      else
        sb.append(val.toString());
    }
    sb.append("</");
    sb.append(name);
    sb.append(">\n");  
    return sb.toString();
  }

  /**
   * Writes name="value" followed by a space, so attributes can be appended one after another
   * inside a start tag: ("ID", 5, false) gives ID="5" with a trailing space. null becomes "null".
   */
  static String buildAttribute(String name, Object val, boolean rewrite)
  {
    StringBuffer sb = new StringBuffer(name);
    sb.append("=\"");
    if (rewrite)
    {
      if (val==null) 
        sb.append("null");
      else
        sb.append(replace(val.toString()));
    }
    else
    {
      if (val==null) 
        sb.append("null");
      else
        sb.append(val.toString());
    }
    sb.append("\" ");  
    return sb.toString();
  }
  
  
  /**
   * Builds the quick filter's field list: a hidden qf field with value 1, the state checkboxes,
   * the fixed task fields, and then one field per dynamic field in the listing, chosen by its
   * numeric type code. Field arguments are name, input type, label, logic and data type. The data
   * type decides how appendToCond and conditionOfDate treat the value.
   */
  List<Field> getDefaultFields(ObjectImpl dfFields)
  {
    List<Field> fields = new ArrayList<Field>();
    Field f = new Field("qf", "hidden", null, null, "");
    f.addValues("1");
    fields.add(f);
    // State ids offered as checkboxes; each option carries an empty label and the id as its value.
    f = new Field("task.stateId", "checkboxes", "", null, "number");
    f.addOptions( new Field("","0"));
    f.addOptions( new Field("","1"));
    f.addOptions( new Field("","3"));
    f.addOptions( new Field("","4"));
    f.addOptions( new Field("","10"));
    f.addOptions( new Field("","13"));
    f.addOptions( new Field("","16"));
    f.addOptions( new Field("","20"));
    f.addOptions( new Field("","23"));
    f.addOptions( new Field("","25"));
    f.addOptions( new Field("","30"));
    f.addOptions( new Field("","35"));
    f.addOptions( new Field("","40"));
    f.addOptions( new Field("","50"));
    f.addOptions( new Field("","201"));
    f.addOptions( new Field("","202"));        
    fields.add(f);
    
    // pridam default zakladni fieldy, ktere muzu myslet vzdycky...
    fields.add( new Field("task.createdDate","textedit", "", "logicAndBetween", "date"));
    fields.add( new Field("task.createdBy","userList", "", "equals", "number"));
    fields.add( new Field("task.takenDate","textedit","", "logicAndBetween", "date"));
    fields.add( new Field("task.takenBy","userList","","equals", "number"));
    fields.add( new Field("task.deadline","textedit", "", "logicAndBetween", "date"));
    fields.add( new Field("task.toDeadline","textedit","","logicAndBetween", "number"));
    fields.add( new Field("task.priority","textedit","","logicAndBetween", "number"));
    fields.add( new Field("task.finishedTime","textedit","","logicAndBetween", "date"));
    fields.add( new Field("task.approvedTime","textedit","","logicAndBetween", "date"));
    fields.add( new Field("task.handover","textedit","","logicAndBetween", "date"));
        
    // pridam vsechny zname dynamicke fieldy z vyfiltrovanych tasku
    if (dfFields!=null)
    {
      // Dynamic fields are named task.dynamicFields.<property name>; type codes the switch does
      // not handle add no field.
      for (String name : (Set<String>)dfFields.getPropertyNames())
      {
        ObjectImpl dfo = (ObjectImpl)dfFields.getProperty(name);
        switch(((ExpressionInteger)dfo.getProperty("type")).getNumber())
        {
          case 1: // list
          case 2: // multiselect
          case 6: // locked list
          {
            // List-like fields become a combobox. Each option takes its label from the option's
            // value and its value from the option's key.
            Field dfl = new Field("task.dynamicFields."+name, "combobox", dfo.getProperty("label").toString(), "equals", "number");
            ObjectImpl opts = (ObjectImpl)dfo.getProperty("options");
            for (String opt : (Set<String>)opts.getPropertyNames())
            {
              dfl.addOptions(new Field(opts.getProperty(opt).toString(), opt));
            }
            fields.add(dfl);
            break;
          }              
          case 3: // boolean/bit
            fields.add( new Field("task.dynamicFields."+name, "checkbox", dfo.getProperty("label").toString(), "equals", "text"));
            break;
          case 4: // numeric
          case 5: // string
          case 8: // tiny text
          {
            fields.add( new Field("task.dynamicFields."+name, "textedit", dfo.getProperty("label").toString(), "equals", "text"));
            break;
          }
          case 9: // date
          {
            fields.add( new Field("task.dynamicFields."+name, "textedit", dfo.getProperty("label").toString(), "logicAndBetween", "date"));
            break;
          }
          case 10: // float
          case 12: // currency
          {
            fields.add( new Field("task.dynamicFields."+name, "textedit", dfo.getProperty("label").toString(), "logicAndBetween", "double"));
            break;
          }
          case 11: // date & time
          {
            fields.add( new Field("task.dynamicFields."+name, "textedit", dfo.getProperty("label").toString(), "logicAndBetween", "datetime"));
            break;
          }
        }
      }
    }
    return fields;
  }
  
  /**
   * Lists the user's recently opened tasks with name, pool name and state. An id whose job no
   * longer exists is removed from the user's queue and skipped.
   */
  String getLastTasksXml(User user)
  {
    StringBuffer ret = new StringBuffer();
    ret.append("<LastTasks>\n");
    for (Integer jobId : user.getLastTasksQueue())
    {
      cz.zenvovan.jobpool.beans.Job job = TaskpoolLowLevelDomain.getInstance().getJobs().getJob(jobId.intValue());
      if (job==null)
      { 
        // the queued task can no longer be found in Jobs
        user.getLastTasksQueue().remove(jobId);
        continue;
      }
      ret.append("<LastTask ");
      ret.append(buildAttribute("ID", jobId, false));
      ret.append(">\n");
      ret.append("<Name>");
      ret.append(replace(job.getName()));
      ret.append("</Name>");
      Jobpool jobpool = TaskpoolLowLevelDomain.getInstance().getJobpools().getSmallJobpool(job.getJobpoolId(), false);
      ret.append("<PoolName>");
      ret.append(replace(jobpool.getName()));
      ret.append("</PoolName>");
      ret.append("<State>");
      ret.append(job.getStateId());
      ret.append("</State>");
      ret.append("</LastTask>");
    }
    ret.append("</LastTasks>\n");
    return ret.toString();
  }
  
  /**
   * Writes a pool with its flags and the members the current user may see. The user's role in the
   * pool selects one row of sixteen visibility flags, each true only when its property exists and
   * reads exactly "true". That row sets the four See attributes, and each member is listed when
   * the row's flag for the member's role is true. For example, a role 4 user in a pool where only
   * prjmngSeeDev is true gets SeeDev="true" and sees only members with role 8.
   */
  String getPoolInfoXml(ObjectImpl pool, User cuser)
  {
    StringBuffer sbc = new StringBuffer();
    sbc.append("<Pool ");
    sbc.append(buildAttribute("ID", pool.getProperty("id"), false));
    sbc.append(buildAttribute("Logo", pool.getProperty("logo"), false));
    sbc.append(buildAttribute("ShortLoop", pool.getProperty("shortLoop"), false));
    sbc.append(buildAttribute("CanCreate", pool.getProperty("canCreate"), false));
    sbc.append(buildAttribute("CanCreateHd", pool.getProperty("canCreateHd"), false));    
    sbc.append(buildAttribute("CanCreateAutotask", pool.getProperty("canCreateAutotask"), false));
    sbc.append(">\n");
    sbc.append(buildElement("Name", pool.getProperty("name"), true));
    Value v = pool.getProperty("jbmSeeJbm");
    boolean jbmSeeJbm = v !=null && v.toString().equals("true");
    v = pool.getProperty("jbmSeePrjmng");
    boolean jbmSeePrjmng = v !=null && v.toString().equals("true");
    v = pool.getProperty("jbmSeeDev");
    boolean jbmSeeDev = v !=null && v.toString().equals("true");
    v = pool.getProperty("jbmSeeJbmng");
    boolean jbmSeeJbmng = v !=null && v.toString().equals("true");
    
    v = pool.getProperty("prjmngSeeJbm");
    boolean prjmngSeeJbm = v !=null && v.toString().equals("true");
    v = pool.getProperty("prjmngSeePrjmng");
    boolean prjmngSeePrjmng = v !=null && v.toString().equals("true");
    v = pool.getProperty("prjmngSeeDev");
    boolean prjmngSeeDev = v !=null && v.toString().equals("true");
    v = pool.getProperty("prjmngSeeManSub");
    boolean prjmngSeeManSub = v !=null && v.toString().equals("true");
    
    v = pool.getProperty("devSeeJbm");
    boolean devSeeJbm = v !=null && v.toString().equals("true");
    v = pool.getProperty("devSeePrjmng");
    boolean devSeePrjmng = v !=null && v.toString().equals("true");
    v = pool.getProperty("devSeeDev");
    boolean devSeeDev = v !=null && v.toString().equals("true");
    v = pool.getProperty("devSeeJbmng");
    boolean devSeeJbmng = v !=null && v.toString().equals("true");
    
    v = pool.getProperty("jbmngSeeJbm");
    boolean jbmngSeeJbm = v !=null && v.toString().equals("true");
    v = pool.getProperty("jbmngSeePrjmng");
    boolean jbmngSeePrjmng = v !=null && v.toString().equals("true");
    v = pool.getProperty("jbmngSeeDev");
    boolean jbmngSeeDev = v !=null && v.toString().equals("true");
    v = pool.getProperty("jbmngSeeJbmng");
    boolean jbmngSeeJbmng = v !=null && v.toString().equals("true");
    
    int role = -1;
    ObjectImpl users = (ObjectImpl)pool.getProperty("users");
    try
    {
      // Members are keyed by user id as text. When reading the current user's entry or its roleId
      // fails, the error is logged and role stays -1. All See attributes are then false, and every
      // member falls outside the four role rows, so none is listed.
      role = Integer.parseInt(((ObjectImpl)users.getProperty(String.valueOf(cuser.getId()))).getProperty("roleId").toString());
    }
    catch (Exception e)
    {
      log.error(e,e);
    }
    
    boolean seeJbm = false, seePrjmng = false, seeDev = false, seeJbmng = false;
    if (role == 2)
    {
      if (jbmSeeJbm) seeJbm = true;
      if (jbmSeePrjmng) seePrjmng = true;
      if (jbmSeeDev) seeDev = true;
      if (jbmSeeJbmng) seeJbmng = true;
    } 
    else if (role == 4) 
    {
      if (prjmngSeeJbm) seeJbm = true;
      if (prjmngSeePrjmng) seePrjmng = true;
      if (prjmngSeeDev) seeDev = true;
      // For role 4, the fourth column is read from prjmngSeeManSub rather than a flag ending in
      // Jbmng.
      if (prjmngSeeManSub) seeJbmng = true;
    } 
    else if (role == 8) 
    {
      if (devSeeJbm) seeJbm = true;
      if (devSeePrjmng) seePrjmng = true;
      if (devSeeDev) seeDev = true;
      if (devSeeJbmng) seeJbmng = true;  
    }
    else if (role == 16) 
    {
      if (jbmngSeeJbm) seeJbm = true;
      if (jbmngSeePrjmng) seePrjmng = true;
      if (jbmngSeeDev) seeDev = true;
      if (jbmngSeeJbmng) seeJbmng = true;  
    }
    
    sbc.append("<Users ");
    sbc.append(buildAttribute("SeeJbm", seeJbm, false));
    sbc.append(buildAttribute("SeePrjmng", seePrjmng, false));
    sbc.append(buildAttribute("SeeDev", seeDev, false));
    sbc.append(buildAttribute("SeeJbmng", seeJbmng, false));
    sbc.append(">\n");
    for (Object o : users.getPropertyNames())
    {
      ObjectImpl user = (ObjectImpl)users.getProperty(o.toString());
      int roleId = Integer.parseInt(user.getProperty("roleId").toString());
      
      boolean append = false;
      if (role == 2)
      {
        if (roleId == 2)
        {
          if (jbmSeeJbm) append = true;
        }
        else if (roleId == 4)
        {
          if (jbmSeePrjmng) append = true;
        }
        else if (roleId == 8)
        {
          if (jbmSeeDev) append = true;
        }
        else if (roleId == 16 & jbmSeeJbmng)
        {
          append = true;
        }
      }
      else if (role == 4)
      {
        if (roleId == 2)
        {
          if (prjmngSeeJbm) append = true;
        }
        else if (roleId == 4)
        {
          if (prjmngSeePrjmng) append = true;
        }
        else if (roleId == 8)
        {
          if (prjmngSeeDev) append = true;
        }
        else if (roleId == 16 && prjmngSeeManSub)
        {
          append = true;
        }
      }
      else if (role == 8)
      {
        if (roleId == 2)
        {
          if (devSeeJbm) append = true;
        }
        else if (roleId == 4)
        {
          if (devSeePrjmng) append = true;
        }
        else if (roleId == 8)
        {
          if (devSeeDev) append = true;
        }
        else if (roleId == 16 & devSeeJbmng)
        {
          append = true;
        }
      }
      else if (role == 16)
      {
        if (roleId == 2)
        {
          if (jbmngSeeJbm) append = true;
        }
        else if (roleId == 4)
        {
          if (jbmngSeePrjmng) append = true;
        }
        else if (roleId == 8)
        {
          if (jbmngSeeDev) append = true;
        }
        else if (roleId == 16 && jbmngSeeJbmng) 
        {
          append = true;
        }
      }
      
      if (append)
      {
        sbc.append("<User ");
        sbc.append(buildAttribute("Role", roleId, false));
        sbc.append(buildAttribute("Status", user.getProperty("statusId"), false));
        sbc.append(buildAttribute("ID", user.getProperty("id"), false));
        sbc.append(">");
        // First and last name are joined with a space and escaped.
        sbc.append(replace(user.getProperty("firstName")+" "+user.getProperty("lastName")));
        sbc.append("</User>\n");
      }
    }
    sbc.append("\n</Users>\n");
    sbc.append("</Pool>\n");
    return sbc.toString();
  }
  
// stranky
  int[] getPaging(int size, String page, String tasksToShowS)
  {
    // Computes paging from the match count, requested page and page size, returning [page,
    // previous, next, pages, first row, last row, count, page size]. With 25 matches and size 10,
    // pages is 2 plus 1 for the remainder, giving 3. Page 3 gives previous 2, next 3 and rows 21
    // to 30, and page 9 is clamped to 3. With no matches there is one page and rows 1 to 10. An
    // unparsable page or size is logged, and 1 or 10 is used.
    int pageToShow=1;
    if (page!=null)
    {
      try
      {
        pageToShow = Integer.parseInt(page);
      }
      catch (Exception e)
      {
        log.error(e,e);
      }
    }
    
    int prevPage = 1;
    int nextPage = 1;
    
    int tasksToShow=10;
    if(tasksToShowS!=null)
    {
      try
      {
        tasksToShow = Integer.parseInt(tasksToShowS);
      }
      catch (Exception e)
      {
        log.error(e, e);
      }
    }
    int pages=1;
    if(size>0)
    {
      pages=size/tasksToShow;
      int zbytek = size%tasksToShow;
      if(zbytek!=0)
      {
        pages+=1;
      }
      if(pages<pageToShow)
      {
        pageToShow=pages;
      }
      if(pageToShow!=1)
      {
        prevPage=pageToShow-1;
      }
      if(pageToShow!=pages)
      {
        nextPage=pageToShow+1;
      }
      else
      {
        nextPage = pages;
      }
    }
    int start = (pageToShow-1)*tasksToShow+1;
    int stop = pageToShow*tasksToShow;
    
    int[] i = new int[8];
    i[0]=pageToShow;
    i[1]=prevPage;
    i[2]=nextPage;
    i[3]=pages;
    i[4]=start;
    i[5]=stop;
    i[6]=size;
    i[7]=tasksToShow;
    return i;
  }
  
  /**
   * Writes page numbers, count and page size as attributes of an empty Paging element.
   */
  String getPagingXml(int[] i)
  {
    StringBuffer sbc = new StringBuffer();
    sbc.append("<Paging ");
    sbc.append(buildAttribute("PageToShow", i[0], false));
    sbc.append(buildAttribute("PrevPage", i[1], false));
    sbc.append(buildAttribute("NextPage", i[2], false));
    sbc.append(buildAttribute("LastPage", i[3], false));
    sbc.append(buildAttribute("Size", i[6], false));
    sbc.append(buildAttribute("TasksToShow", i[7], false));
    sbc.append("></Paging>\n");
    return sbc.toString();
  }
  
  /**
   * Writes one comment. ids, state and condID become attributes, and a missing condId prints
   * "null". NewConditions is added for condId 3 and 4. Text, upload path, upload description and
   * URL appear only when present, not the text null and not empty. Priority details come from the
   * task, and names come from getUserInfo, which checks allUsers first.
   */
  String getCommentXml(ObjectImpl comment, ObjectImpl allUsers, ObjectImpl task)
  {
    StringBuffer sbc = new StringBuffer();
    sbc.append("<Comment ");
    sbc.append(buildAttribute("ID",comment.getProperty("id"),false));
    sbc.append(buildAttribute("StateID",comment.getProperty("stateId"),false));
    Value condId=comment.getProperty("condId");
    String condIdS= condId != null ? condId.toString() : null;
    sbc.append(buildAttribute("condID", condIdS, false));
    Value bundleId=comment.getProperty("bundleId");
    sbc.append(buildAttribute("BundleID",bundleId,false));
    sbc.append(buildAttribute("Hidden",comment.getProperty("hidden"),false));
    sbc.append(">");
    if ("3".equals(condIdS) || "4".equals(condIdS))
    {
      sbc.append("<NewConditions ");
      sbc.append(buildAttribute("NewPrice",comment.getProperty("newPrice"),false));
      sbc.append(buildAttribute("NewCurrency",comment.getProperty("newCurrency"),false));
      sbc.append(buildAttribute("NewDeadline",comment.getProperty("newDeadline"),false));
      sbc.append(">");
      sbc.append("</NewConditions>\n");
    }	
    Value v = comment.getProperty("comments");
    if (v!=null && !"null".equals(v.toString())) sbc.append(buildElement("Text",v,true));
    Value priority = comment.getProperty("priority");	
    if (priority !=null && !priority.toString().equals("null")) 
    {
      sbc.append("<Priority ");
      sbc.append(buildAttribute("ID",priority,false));
      sbc.append(buildAttribute("overview",task.getProperty("priorityOverview"), false));
      sbc.append(buildAttribute("detail",task.getProperty("priorityDetail"), false));
      sbc.append(">\n");
      sbc.append(buildElement("Label",comment.getProperty("priorityLabel"),true));
      sbc.append("</Priority>\n");
    }
    
    v = comment.getProperty("uploadPath");	
    if (v !=null && !v.toString().equals("null") && v.toString().length()>0) 
      sbc.append(buildElement("UploadPath",v,true));
    v = comment.getProperty("uploadDesc");	
    if (v !=null && !v.toString().equals("null") && v.toString().length()>0) 
      sbc.append(buildElement("UploadDesc",v,true));
    
    Value created = comment.getProperty("created");
    if (created !=null)
    {
      sbc.append(getDateFormat("Created",created.toString()));
    }
    
    Value cb = comment.getProperty("createdBy");
    if (cb !=null)
    {        	
      ObjectImpl user = (ObjectImpl)allUsers.getProperty(cb.toString());        
      sbc.append("<CreatedBy ");
      String[] u = getUserInfo(cb.toString(), user, task);
      sbc.append(buildAttribute("UserStatus", u[1], false));      
      sbc.append(buildAttribute("UserStatusId", u[2], false));      
      sbc.append(buildAttribute("ID",cb,false));
      sbc.append(">");
      sbc.append(replace(u[0]));
      sbc.append("</CreatedBy>\n");
    }
    
    cb = comment.getProperty("assignedTo");
    if (cb !=null)
    {
      ObjectImpl user = (ObjectImpl)allUsers.getProperty(cb.toString());
      sbc.append("<AssignedTo ");
      sbc.append(buildAttribute("ID",cb,false));
      String[] u = getUserInfo(cb.toString(), user, task);
      sbc.append(buildAttribute("UserStatus", u[1], false));      
      sbc.append(buildAttribute("UserStatusId", u[2], false));      
      sbc.append(">");
      sbc.append(replace(u[0]));
      sbc.append("</AssignedTo>\n");
    }
    v = comment.getProperty("url");	
    if (v !=null && !v.toString().equals("null") && v.toString().length()>0) 
      sbc.append(buildElement("URL",v,true));
    sbc.append("</Comment>\n");	
    return sbc.toString();	
  }
  
  /**
   * Writes the task's start tag and child elements but not the closing </Task>, which lf adds
   * after the comments. Price2 and Currency appear only when price2 is set, and Handover appears
   * both as attribute and element. HDUser is written only when name, email or phone is non-empty.
   */
  String getTaskInfoXml(ObjectImpl task, ObjectImpl allUsers)
  {
    StringBuffer sbc = new StringBuffer();
    
    sbc.append("<Task ");
    sbc.append(buildAttribute("ID", task.getProperty("id"), false));
    sbc.append(buildAttribute("IDX", task.getProperty("idx"), false));
    sbc.append(buildAttribute("SequenceID", task.getProperty("sequenceId"), false));
    sbc.append(buildAttribute("PoolID", task.getProperty("poolId"), false));
    sbc.append(buildAttribute("StateID", task.getProperty("stateId"), false));
    sbc.append(buildAttribute("StatePic", task.getProperty("statePic"), false));
    sbc.append(buildAttribute("StateClass", task.getProperty("stateClass"), false));  
    sbc.append(buildAttribute("CanBeTaken", task.getProperty("canBeTaken"), false));  
    sbc.append(buildAttribute("ComponentID", task.getProperty("componentId"), false));  
    sbc.append(buildAttribute("SideTask", task.getProperty("sideTask"), false));  
    sbc.append(buildAttribute("UserRoleId", task.getProperty("userRoleId"), false));
    sbc.append(buildAttribute("UserCanChangeDescription",task.getProperty("userCanChangeDescription"), false));
    sbc.append(buildAttribute("UserCanChangeName", task.getProperty("userCanChangeName"), false)); 
    
    sbc.append(buildAttribute("MarktimeSynchronization", task.getProperty("marktimeSynchronization"), false));
    Value price2 = task.getProperty("price2");
    if (price2 !=null && !price2.toString().equals("null"))
    {
      sbc.append(buildAttribute("Price2", price2, false));
      sbc.append(buildAttribute("Currency", task.getProperty("currency"), true));
    }
    Value handover = task.getProperty("handover");
    if (handover!=null && !handover.toString().equals("null"))
    {
      sbc.append(buildAttribute("Handover",  handover, false));
    }
    
    sbc.append(">\n");
    
    // marktime data
    ObjectImpl marktimeData = (ObjectImpl)task.getProperty("marktimeData");
    if (marktimeData !=null && !marktimeData.toString().equals("null"))
    {
      sbc.append("<MarktimeData ");
      sbc.append(buildAttribute("accessToMarktimeTask", marktimeData.getProperty("accessToMarktimeTask"), false));
      sbc.append(buildAttribute("marktimeTaskState", marktimeData.getProperty("marktimeTaskState"), false));
      sbc.append(">\n");
      sbc.append(buildElement("MarktimeTaskId", marktimeData.getProperty("marktimeTaskId"), false));
      sbc.append(buildElement("MarktimeTaskName", marktimeData.getProperty("marktimeTaskName"), true));
      sbc.append("</MarktimeData>");
    }
    
    // priority data
    Value priority = task.getProperty("priority");
    if (priority!=null && !priority.toString().equals("null"))
    {
      sbc.append("<Priority ");
      sbc.append(buildAttribute("ID",priority,false));
      sbc.append(buildAttribute("overview",task.getProperty("priorityOverview"), false));
      sbc.append(buildAttribute("detail",task.getProperty("priorityDetail"), false));
      sbc.append(">\n");
      sbc.append(buildElement("Label", task.getProperty("priorityLabel"), true));
      sbc.append("</Priority>\n");
    }
    
    // dynamicke fieldy...
    
    ObjectImpl fields = (ObjectImpl)task.getProperty("dynamicFieldsInField");
    if (fields !=null && !fields.toString().equals("null"))
    {
      sbc.append("<DynamicFields>\n");
      List<String> propName=new ArrayList(fields.getPropertyNames());
      // Dynamic field keys are sorted as numbers through stringAsIntComparator, so they come out
      // 1, 2, 10 rather than 1, 10, 2.
      Collections.sort(propName, stringAsIntComparator);
            
      for (String o : propName)
      {
        ObjectImpl field = (ObjectImpl)fields.getProperty(o);
        sbc.append("<Field ");
        sbc.append(buildAttribute("ShowInListTasks", field.getProperty("showInListTasks"), false));
        sbc.append(">\n");
        sbc.append(buildElement("Id", field.getProperty("id"), false));
        sbc.append(buildElement("Name", field.getProperty("name"), true));
        sbc.append(buildElement("Value", field.getProperty("value"), true));
        sbc.append(buildElement("ExtendedValue", field.getProperty("extendedValue"), true));
        sbc.append("</Field>\n");
      }
      sbc.append("</DynamicFields>\n");
    }
    
    sbc.append(buildElement("Name",task.getProperty("name"),true));
    sbc.append(buildElement("Description",task.getProperty("desc"),true));
    Value deadline = task.getProperty("deadline");
    if (deadline!=null)
    {
      // getDateFormat needs the yyyy-MM-dd HH:mm:ss layout; Deadline2 adds the toDeadline value
      // beside it.
      sbc.append(getDateFormat("Deadline", deadline.toString()));
      sbc.append("<Deadline2 ");
      sbc.append(buildAttribute("To", task.getProperty("toDeadline"), false));
      sbc.append("></Deadline2>\n");
    }
    
    Value cb = task.getProperty("createdBy");
    if (cb!=null)
    {
      ObjectImpl user = (ObjectImpl)allUsers.getProperty(cb.toString());
      sbc.append("<CreatedBy ");
      sbc.append(buildAttribute("ID", cb, false));
      String[] u = getUserInfo(cb.toString(), user, task);
      sbc.append(buildAttribute("UserStatus", u[1], false));
      sbc.append(buildAttribute("UserStatusId", u[2], false));            
      sbc.append(">");
      sbc.append(replace(u[0]));
      sbc.append("</CreatedBy>\n");
    }
    
    Value created = task.getProperty("createdDate");
    if (created!=null)
    {
      sbc.append(getDateFormat("Created", created.toString()));
    }
    
    cb = task.getProperty("takenBy");
    if (cb!=null)
    {
      ObjectImpl user = (ObjectImpl)allUsers.getProperty(cb.toString());
      sbc.append("<TakenBy ");
      sbc.append(buildAttribute("ID", cb, false));
      String[] u = getUserInfo(cb.toString(), user, task);      
      sbc.append(buildAttribute("UserStatus", u[1], false));      
      sbc.append(buildAttribute("UserStatusId", u[2], false));      
      sbc.append(">");
      // For id 0, getUserInfo would return the help desk name from the task, so TakenBy prints no
      // name in that case.
      sbc.append(cb.toString().equals("0") ? "" : replace(u[0]));
      sbc.append("</TakenBy>\n");
    }
    
    Value date = task.getProperty("takenDate");
    if (date !=null)
    {
      sbc.append(getDateFormat("TakenDate", date.toString()));
    }
    
    // HD User
    Value hdName = task.getProperty("hdName");
    Value hdEmail = task.getProperty("hdEmail");
    Value hdPhone = task.getProperty("hdPhone");
    if ((hdName!=null && hdName.toString().length() > 0) || (hdEmail!=null && hdEmail.toString().length()>0) || (hdPhone != null && hdPhone.toString().length()>0))
    {
      sbc.append("<HDUser ");
      sbc.append(buildAttribute("viewId", task.getProperty("viewId"), false));
      sbc.append(">\n");
      sbc.append(buildElement("HDName", hdName, true));
      sbc.append(buildElement("HDCompany", task.getProperty("hdCompany"), true));
      sbc.append(buildElement("HDEmail", hdEmail, true));
      sbc.append(buildElement("HDPhone", hdPhone, true));
      sbc.append(buildElement("HDPrefLang", task.getProperty("hdPrefLang"), true));
      sbc.append(buildElement("HDNote", task.getProperty("hdNote"), true));
      sbc.append(buildElement("HDUserExternId", task.getProperty("hdUserExternId"), true));
      sbc.append(buildElement("HDWorkplace", task.getProperty("hdWorkplace"), true));
      sbc.append("</HDUser>\n");
    }
    
    // Dates
    Value v = task.getProperty("handover");
    if (v !=null)
    {
      sbc.append(getDateFormat("Handover", v.toString()));
    }
    v = task.getProperty("finishedTime");
    if (v !=null)
    {
      sbc.append(getDateFormat("FinishedTime", v.toString()));
    }
    v = task.getProperty("approvedTime");
    if (v !=null)
    {
      sbc.append(getDateFormat("ApprovedTime", v.toString()));
    }
    v = task.getProperty("confirmedTime");
    if (v !=null)
    {
      sbc.append(getDateFormat("ConfirmedTime", v.toString()));
    }
    
    // Invoice    
    sbc.append("<Invoice ");
    sbc.append(buildAttribute("Desc", task.getProperty("invoice"), true));
    sbc.append(buildAttribute("Price", task.getProperty("price"), false));
    sbc.append(">");
    sbc.append("</Invoice>\n");        
    return sbc.toString();
  }
  
  /**
   * Only the where text is escaped; dynamicFieldIds and useArchive go in as their text.
   */
  String statisticsXml(ObjectImpl statistics)
  {
    StringBuffer sbc = new StringBuffer();
    sbc.append("<Statistics>\n");
    sbc.append("<DynamicFieldIds>").append(statistics.getProperty("dynamicFieldIds")).append("</DynamicFieldIds>\n");
    sbc.append("<UseArchive>").append(statistics.getProperty("useArchive")).append("</UseArchive>\n");    
    sbc.append("<Where>").append(replace(statistics.getProperty("where").toString())).append("</Where>\n");    
    sbc.append("</Statistics>\n");
    return sbc.toString();
  }    
  
  /**
   * Each filter field becomes a Field element with an ID and an escaped Label. The outer element
   * is built without rewrite, so the inner markup survives.
   */
  public static String fieldsInFilterXml(ObjectImpl fields) 
  {
    StringBuffer sbc = new StringBuffer();
    
    for (Object o : fields.getPropertyNames())
    {
      ObjectImpl row = (ObjectImpl)fields.getProperty(o.toString());
      sbc.append(buildElement("Field", buildElement("ID",o,false) + buildElement("Label",row.getProperty("label"),true), false));    	
    }
    return sbc.toString();	
  }
  
  /**
   * Clears the search flag on every listed filter; lf calls this before it may set search on the
   * current one.
   */
  String getFilterInfoXml(Filter f)
  {
    f.setSearchActive(false);
    return buildFilterInfoXml(f, false);
  }
  
  String getCurrFilterInfoXml(Filter f)
  {
    return buildFilterInfoXml(f, true);
  }

  /**
   * The current filter adds archive and sorting attributes, plus SearchId when search is on. List
   * entries carry only id, pool, first item, helpdesk id and name.
   */
  String buildFilterInfoXml(Filter filter, boolean curr)
  {
    StringBuffer sbc = new StringBuffer();
    sbc.append("<Filter ");
    sbc.append(buildAttribute("ID", filter.getId(), false));
    sbc.append(buildAttribute("PoolID", filter.getPoolId(), false));
    if (curr)
    {
      sbc.append(buildAttribute("Archive", filter.isArchiveOn(), false));
      sbc.append(buildAttribute("IncArchive", filter.getArchive(), false));
      sbc.append(buildAttribute("SortingType", filter.getSortingType(), false));        
      sbc.append(buildAttribute("SortingOrder", filter.getSortingOrder(), false));
    }
    if (curr && filter.isSearchActive()) sbc.append(buildAttribute("SearchId", filter.getSearchId(), false));
    sbc.append(buildAttribute("FirstItemOfListTasks", filter.getFirstItemOfListTasks(), false));
    sbc.append(buildAttribute("HelpdeskId",filter.getHelpdeskId(), false));

    sbc.append(">");
    sbc.append(buildElement("Name",filter.getName(),true));
    sbc.append("</Filter>\n");
    return sbc.toString();	
  }
  
  /**
   * Splits a yyyy-MM-dd HH:mm:ss string by fixed positions. Month and day lose a leading zero
   * ("03" gives "3"), while hour, minute and second keep it ("09" stays "09"). The input must have
   * at least 19 characters.
   */
  public static String[] parseDate(String str)
  {
    String[] s = new String[6];
    s[0] = str.substring(0,4); // year
    s[1] = str.substring(5,7); // month
    if (s[1].charAt(0)=='0') s[1] = s[1].substring(1,2);
    s[2] = str.substring(8,10); // day
    if (s[2].charAt(0)=='0') s[2] = s[2].substring(1,2);
    s[3] = str.substring(11,13); // hour        
    s[4] = str.substring(14,16); // minutes
    s[5] = str.substring(17,19); // seconds
    return s;
  }

  /**
   * Returns [name, status text, status id] for a user id. A positive id is looked up in the
   * listing's users first and then in Users, and id 0 takes the help desk name from the task. A
   * negative or unknown id leaves nulls, and a non-numeric id is logged and also yields nulls.
   */
  public static String[] getUserInfo(String id, ObjectImpl user, ObjectImpl task)
  {
    String[] u = new String[3];
    try
    {
      int i = Integer.parseInt(id);
      if (i>0)
      {        
        if (user!=null)
        {
          u[0] = user.getProperty("firstName")+" "+user.getProperty("lastName");
          Object s = user.getProperty("status");
          u[1] = s != null ? s.toString() : null;
          s = user.getProperty("statusId");
          u[2] = s != null ? s.toString() : null;
        } 
        else 
        {
          Users users = TaskpoolLowLevelDomain.getInstance().getUsers();
          User us = users.getUser(i);
          if (us!=null) 
          {
            u[0] = us.getFirstname()+" "+us.getLastname();
            u[1] = us.getStatusStr();
            u[2] = us.getStatusid()+"";
          }
        }
      } 
      else if (i==0)
      {
        Value s = task.getProperty("hdName");
        if (s!=null) u[0] = s.toString();
      }
    }
    catch (Exception e)
    {
      log.error(e,e);
    }
    return u;
  }
  
  /**
   * Loads the user's filters in two passes. User-filter links whose metatag 213 equals the user id
   * and whose metatags 215 and 216 are both "1" give filter ids from metatag 214. These are
   * collected in a set, so each filter appears once. Each filter is then loaded and copied into a
   * Filter, and list order follows the set's iteration order.
   */
  List<Filter> getFilters(int uid)
  {
    List<Filter> list = new ArrayList();
    Map<Integer, Integer> map = new HashMap();
    map.put(213, uid);
    Collection ufs = builder.getHelpdeskUserFilterCollection(map);
    Iterator iter = ufs.iterator();
    Set<Integer> filters = new HashSet();
    while (iter.hasNext())
    {
      int id = (Integer) iter.next();
      HelpdeskUserFilter uf = builder.getHelpdeskUserFilter(id);
      if (uf.getMetatag(215).equals("1") && uf.getMetatag(216).equals("1"))
        filters.add(uf.getMetatagAsInt(214));
      // Each loaded component is closed once its values are read.
      uf.close();
    }
    
    iter = filters.iterator();
    while (iter.hasNext())
    {
      int id = (Integer) iter.next();
      HelpdeskFilter filter = builder.getHelpdeskFilter(id);
      HelpdeskPool hp = filter.getPoolId()!=0 ? builder.getHelpdeskPoolByJpid(filter.getPoolId()) : null;
      String helpdeskId = "";
      // helpdeskId is set only when the filter has a pool and that pool's metatag 18 is "1". It
      // then holds the encoded component id; otherwise it stays empty.
      if (hp!=null && hp.getMetatag(18)!=null && hp.getMetatag(18).equals("1"))
      {
        helpdeskId = LinkEncoder.encodeId(hp.getComponentId())+"";
      }
      try
      {
        
        Filter f = new Filter(filter.getComponentId(), filter.getMetatag(200), filter.getMetatag(201), filter.getMetatag(209), filter.getMetatag(210), filter.getMetatag(211), filter.getMetatag(212), filter.getMetatag(217), filter.getMetatag(6003), filter.getFirstItemOfListTasks(), helpdeskId);
        filter.close();
        list.add(f);
      } 
      catch (java.lang.NullPointerException e)
      {
        // A filter that throws a NullPointerException while being copied is left out of the list.
        System.out.println(id+" "+(filter==null));
      }
    }
    return list;
  }
  
  /**
   * Returns the value (metatag 219) of the first config whose metatag 218 equals the key, or null
   * when there is none; storeConfig uses the same lookup.
   */
  String getConfig(String key)
  {
    Map<Integer, String> conds = new HashMap();
    conds.put(218, key);
    Iterator iter = builder.getHelpdeskConfigCollection(conds).iterator();
    if (iter.hasNext())
    {
      Integer cid = (Integer) iter.next();
      if (cid !=null)
      {
        HelpdeskConfig config = builder.getHelpdeskConfig(cid.intValue());
        if (config!=null)
        {
          String ret = config.getMetatag(219);
          config.close();
          return ret;
        }
      }
    }
    return null;
  }
  
  /**
   * Writes a date element with its parts as attributes and the full escaped text as content; null
   * gives the empty string. The value is trimmed before splitting but not for the content.
   */
  String getDateFormat(String elementName, String dateValue)
  {
    if (dateValue==null) return "";
    StringBuffer sbc = new StringBuffer();
    String[] d = parseDate(dateValue.trim());
    sbc.append("<").append(elementName).append(" ");
    sbc.append(buildAttribute("Year",d[0],false));
    sbc.append(buildAttribute("Month",d[1],false));
    sbc.append(buildAttribute("Day",d[2],false));
    sbc.append(buildAttribute("Hour",d[3],false));
    sbc.append(buildAttribute("Minute",d[4],false));
    sbc.append(buildAttribute("Second",d[5],false));
    sbc.append(">");
    sbc.append(replace(dateValue));
    sbc.append("</").append(elementName).append(">\n");
    return sbc.toString();
  }
  
  /**
   * Updates the first config with this key or, when none exists, creates one with key and value.
   * Both paths store and close it and return true.
   */
  boolean storeConfig(String key, int value)
  {
    Map<Integer, String> conds = new HashMap();
    conds.put(218, key);
    Iterator iter = builder.getHelpdeskConfigCollection(conds).iterator();
    if (iter.hasNext())
    {
      Integer cid = (Integer) iter.next();
      if (cid !=null)
      {
        HelpdeskConfig config = builder.getHelpdeskConfig(cid.intValue());
        if (config!=null)
        {
          config.setMetatag(219, String.valueOf(value));
          config.store();
          config.close();
          return true;
        }
      }
    }
    
    // novy config
    HelpdeskConfig config =  builder.getHelpdeskConfig();
    config.setMetatag(218, key);
    config.setMetatag(219, String.valueOf(value));
    config.store();
    config.close();
    return true;
  }  
  
  /**
   * Holds a sorting choice. type is the column code from sort1, with "-1" for none and "0" for an
   * unknown column. order is "A" or "D", or "0" when unset. string is the comparison expression
   * handed on through the filter.
   */
  class Sorting 
  {
    String type;
    String string;
    String order;

    public String getOrder() {
      return order;
    }

    public void setOrder(String order) {
      this.order = order;
    }

    public String getString() {
      return string;
    }

    public void setString(String string) {
      this.string = string;
    }

    public String getType() {
      return type;
    }

    public void setType(String type) {
      this.type = type;
    }
  }

  /**
   * Without sort1, returns type -1, which lf treats as no change. With sort1 but no order, the
   * last order is flipped: "A" becomes "D" and anything else becomes "A", so repeated clicks on a
   * column alternate.
   */
  Sorting resolveSorting(String sort1, String sort1ord, String lastOrd) {
    Sorting ns = new Sorting();
    ns.setType("-1");
    ns.setOrder("0");    
    ns.setString("DEFAULT");
    
    if (sort1!=null && sort1.length()>0) {
      if (sort1ord == null) sort1ord = ("A".equals(lastOrd)) ? "D" : "A";
      ns = getSortingString(sort1,sort1ord);
    }
    return ns;    
  }
  
  /**
   * Builds the comparison for a column: sort "8" with order "A" gives "obj1.deadline <
   * obj2.deadline", and "D" turns < into >. An unknown column keeps type 0 and the DEFAULT string.
   */
  Sorting getSortingString(String sort, String order)
  {        
    Sorting ns = new Sorting();
    ns.setType("0");
    ns.setOrder("0");    
    ns.setString("DEFAULT");
    String typeStr = getSortingType(sort);
    if (!typeStr.equals("0"))
    {
      String sortOrder = " < ";
      if (order.equals("D")) sortOrder = " > ";                  

      String sortingString = "obj1."+typeStr + sortOrder + "obj2."+typeStr;      
      ns.type = sort;
      ns.order = order;
      ns.string = sortingString;
    }  
    return ns;
  }  
  
  /**
   * Maps column codes 1 to 13 to task property names; any other value, empty or null gives "0".
   */
  String getSortingType(String sorting)
  {
    String sortStr = "0";
    if(sorting!=null&&!sorting.equals(""))
    {
      if(sorting.equals("1"))
        sortStr = "stateId";
      else
      if(sorting.equals("2"))
        sortStr = "sequenceId";
      else
      if(sorting.equals("3"))
        sortStr = "id";
      else
      if(sorting.equals("4"))
        sortStr = "name";
      else
      if(sorting.equals("5"))
        sortStr = "createdDate";
      else
      if(sorting.equals("6"))
        sortStr = "createdByExt.Fullname";
      else
      if(sorting.equals("7"))
        sortStr = "sideTask";
      else
      if(sorting.equals("8"))
        sortStr = "deadline";
      else
      if(sorting.equals("9"))
        sortStr = "toDeadline";
      else
      if(sorting.equals("10"))
        sortStr = "takenDate";
      else
      if(sorting.equals("11"))
        sortStr = "takenByExt.Fullname";
      else
      if(sorting.equals("12"))
        sortStr = "priority";
      else
      if(sorting.equals("13"))
        sortStr = "lastCommentDate";
    }  
    return sortStr;
  }  
  
  /**
   * Serves both as a quick filter input (name, type, label, logic, data type, submitted values and
   * options) and as a single option (label and value only).
   */
  class Field {
    Field(String label, String value){
      this.label=label;
      this.value=value;
    }
    
    Field(String name, String type, String label, String logic, String dataType) {
      this.name=name;
      this.type=type;
      this.label=label;
      this.logic=logic;
      this.dataType=dataType;
    }
    Field(String name) {
      this.name=name;
    }
    String name;
    String type;
    String dataType;
    String label;
    String logic;
    String logicValue;
    String value;
    /**
     * Submitted values: index 0 is the main value and index 1 the second bound; for the state
     * field they are the ticked ids.
     */
    List<String> values;
    List<Field> options;
    boolean readOnly;

    public boolean isReadOnly()
    {
      return readOnly;
    }

    public void setReadOnly(boolean readOnly)
    {
      this.readOnly = readOnly;
    } 
    
    /**
     * The options and values lists are created on first add, so a field without any stays null,
     * which createFormField checks.
     */
    public void addOptions(Field f)
    {
      if(options==null)
      {
        options = new ArrayList<Field>();
      }
      options.add(f);      
    }
    
    public void addValues(String value)
    {
      if(values==null)
      {
        values = new ArrayList<String>();
      }
      values.add(value);      
    }
    public String getLabel()
    {
      return label;
    }
  
    public void setLabel(String label)
    {
      this.label = label;
    }
  
    public String getLogic()
    {
      return logic;
    }
  
    public void setLogic(String logic)
    {
      this.logic = logic;
    }
  
    public String getLogicValue()
    {
      return logicValue;
    }
  
    public void setLogicValue(String logicValue)
    {
      this.logicValue = logicValue;
    }
  
    public String getName()
    {
      return name;
    }
  
    public void setName(String name)
    {
      this.name = name;
    }
  
    public List<Field> getOptions()
    {
      return options;
    }
  
    public void setOptions(List options)
    {
      this.options = options;
    }
  
    public String getType()
    {
      return type;
    }
  
    public void setType(String type)
    {
      this.type = type;
    }
  
    public String getValue()
    {
      return value;
    }
  
    public void setValue(String value)
    {
      this.value = value;
    }

    public List<String> getValues()
    {
      return values;
    }

    public void setValues(List values)
    {
      this.values = values;
    }

    public String getDataType()
    {
      return dataType;
    }

    public void setDataType(String dataType)
    {
      this.dataType = dataType;
    }
    private String getNotNull(String v){
          if(v!=null&&!v.equals("null")){
              return v;
          }
          return null;
      }
  }
}
