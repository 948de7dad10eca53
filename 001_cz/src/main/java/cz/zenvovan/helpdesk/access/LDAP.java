/*
 * Reads helpdesk users from an LDAP directory through JNDI and checks a user's password by binding
 * to the directory as that user. Connection settings and the attribute-name mappings come either
 * from a HelpdeskPool's metatags or from explicit constructor arguments and the two mapping
 * setters. Lookups and listings bind with the configured service account, or anonymously when its
 * login is empty. They substitute the escaped user input into searchPattern and turn each hit into
 * a HelpdeskUser through mappingData. login binds with the raw id, or, with useDN, first looks the
 * user up with the service account to learn its DN; each directory operation opens and closes its
 * own context.
 */
package cz.zenvovan.helpdesk.access;

import cz.zenvovan.helpdesk.beans.HelpdeskUser;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.metadata.ComponentConstants;
import cz.zenvovan.helpdesk.middle.HelpdeskPool;
import cz.zenvovan.jobpool.beans.Utils;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.log4j.Logger;

public class LDAP {
    
    /** identifikace metody priublaseni - LDAP */
    public static final String AUTHENTICATION_IDENT="ldap";
    
    /** identifikace metody priublaseni - Anonym */
    public static final String ANONYM_AUTHENTICATION_IDENT="anonym";

    public static final String ID="hd_user_id_extern";

    public static final String FIRSTANME="hd_firstname";

    public static final String LASTNAME="hd_lastname";

    public static final String FULLNAME="hd_name";

    public static final String EMAIL="hd_e_mail";

    public static final String PHONE="hd_phone";

    public static final String NOTE="hd_note";
    
    public static final String COMPANY="hd_company";

    public static final String COMPONENT_POOL_ID="hd_pool_id";

    public static final String USER_AUTHENTICATION="hd_authentication";

    public static final String LOGIN="hd_login";
    
    public static final String DN="hd_dn";

    private static final String EMPTY_PATTERN = "(objectClass=*)";
    
    private String url;

    /**
     * Service-account bind name used by the listing and lookup methods; when null or empty those
     * methods bind anonymously.
     */
    private String login;

    private String password;

    private String searchBase;

    /**
     * MessageFormat pattern whose {0} receives the escaped id in getDataFromLdap and the escaped
     * prefix query in list(String).
     */
    private String searchPattern;
    
    /**
     * Filter used by login, list(boolean) and testConnection; when empty, getNonEmptyUserPattern
     * substitutes (objectClass=*).
     */
    private String searchPatternUser;
    
    /**
     * When true, login binds with the DN found by getDataFromLdap instead of the id it was given.
     */
    private boolean useDN;

    /**
     * Attribute names read into the matching HelpdeskUser fields by mappingData; a null name
     * leaves that field unset.
     */
    private String aFirstname;

    private String aLastname;

    private String aEmail;

    private String aPhone;

    private String aCompany;

    private String aNote;

    private String aLogin;

	private Logger log = Logger.getLogger(this.getClass());

    //
    //---konstruktory
    //
    public LDAP(Integer poolId) {
        // Resolves the pool through the factory's component builder and always passes extend as
        // TRUE, so the user pattern and useDN are read from the pool.
        this(HelpdeskFactory.newInstance().getComponentBuilder().getHelpdeskPoolByJpid(poolId),Boolean.TRUE);
    }
    
    /**
     * extend is unboxed, so it must not be null; when false, searchPatternUser is null and useDN
     * is false, so login binds with the id as given and checks against (objectClass=*).
     */
    public LDAP(HelpdeskPool pool, Boolean extend) {
        this(pool.getMetatag(ComponentConstants.METATAGID_LDAP_URL),
            pool.getMetatag(ComponentConstants.METATAGID_LDAP_LOGIN),
            pool.getMetatag(ComponentConstants.METATAGID_LDAP_PASSWORD),
            pool.getMetatag(ComponentConstants.METATAGID_LDAP_SEARCH_BASE),
            pool.getMetatag(ComponentConstants.METATAGID_LDAP_SEARCH_PATTERN),
            extend?pool.getMetatag(ComponentConstants.METATAGID_LDAP_SEARCH_USER_PATTERN):null,
            extend?(pool.getMetatagAsInt(ComponentConstants.METATAGID_LDAP_USE_DN)==1):false);
        // Both mapping calls set first name, last name, e-mail and phone from the same metatags,
        // so their order does not change those four; setMappings alone sets company and note, and
        // setLoginMappings alone sets the login attribute.
        setMappings(pool.getMetatag(ComponentConstants.METATAGID_LDAP_MAP_FIRSTNAME),
            pool.getMetatag(ComponentConstants.METATAGID_LDAP_MAP_LASTNAME),
            pool.getMetatag(ComponentConstants.METATAGID_LDAP_MAP_EMAIL),
            pool.getMetatag(ComponentConstants.METATAGID_LDAP_MAP_PHONE),
            pool.getMetatag(ComponentConstants.METATAGID_LDAP_MAP_COMPANY),
            pool.getMetatag(ComponentConstants.METATAGID_LDAP_MAP_NOTE)
                );
        setLoginMappings(pool.getMetatag(ComponentConstants.METATAGID_LDAP_MAP_LOGIN),
                pool.getMetatag(ComponentConstants.METATAGID_LDAP_MAP_FIRSTNAME),
                pool.getMetatag(ComponentConstants.METATAGID_LDAP_MAP_LASTNAME),
                pool.getMetatag(ComponentConstants.METATAGID_LDAP_MAP_EMAIL),
                pool.getMetatag(ComponentConstants.METATAGID_LDAP_MAP_PHONE)
                    );
    }

    public LDAP(String url, String login, String password, String sBase, String sPattern) {
    	// Delegates with no user pattern and useDN false.
    	this(url,login,password,sBase,sPattern,null,false);
	}

    public LDAP(String url, String login, String password, String sBase, String sPattern, String sPatternUser, boolean use) {
        this.url=url;
        this.login=login;
        this.password=password;
        this.searchBase=sBase;
        this.searchPattern=sPattern;
        this.searchPatternUser=sPatternUser;
        this.useDN=use;
	}

	public boolean login(String id, String pwd) {
        Hashtable<String, String> env = new Hashtable<String, String>(6);
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, url);
        // Asks the JDK LDAP provider to reuse pooled connections.
        env.put("com.sun.jndi.ldap.connect.pool", "true");
        //nastaveni autentizace
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        // an empty password would result in an unauthenticated (anonymous) bind
        if (pwd==null || pwd.length()==0) return false;
        // The id becomes the bind principal unchanged, so it must already be a name the server
        // accepts for a simple bind.
        if (!useDN) {
        	env.put(Context.SECURITY_PRINCIPAL, id);
        	env.put(Context.SECURITY_CREDENTIALS, pwd);
        } else {
        	// The lookup binds with the service account and searchPattern; an unknown user or a
        	// missing DN returns false without any bind attempt as the user.
        	HelpdeskUser user = getDataFromLdap(id);
        	if (user==null) return false;
        	String dn = user.getDn(); 
        	if (dn==null) return false;
        	env.put(Context.SECURITY_PRINCIPAL, dn);
        	env.put(Context.SECURITY_CREDENTIALS, pwd);
        }
                
        DirContext ctx = null;
        try {
            // Create the initial directory context
            ctx = new InitialDirContext(env);
            
            // The bind happens when the context is created; the search then runs on the bound
            // connection and its results are discarded, so any exception, such as a rejected
            // password, ends in false.
            SearchControls constraints = new SearchControls();
            constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
            ctx.search(searchBase, getNonEmptyUserPattern(), constraints);
            ctx.close();
            return true;
        } catch (Exception e) {
            log.error(e);
            if (ctx!=null) {
	        	try {
					ctx.close();
				} catch (NamingException e2) {
					log.error(e2);
				}
        	}
        }
        return false;
    }
    
    /**
     * Returns the login-attribute values of entries matching the user pattern, or null if
     * connecting or searching fails; test mode caps the server at 100 entries and stops after 10
     * logins are collected.
     */
    @SuppressWarnings("unchecked")
	public List<String> list(boolean test) {
    	Hashtable<String, String> env = new Hashtable<String, String>(6);
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, url);
		env.put(Context.REFERRAL, "follow");
        env.put("com.sun.jndi.ldap.connect.pool", "true");
        env.put(Context.REFERRAL, "follow");
        // A non-empty service login enables a simple bind; otherwise the search runs anonymously.
        if (login!=null && login.length()>0) {
	        env.put(Context.SECURITY_AUTHENTICATION, "simple");
	        env.put(Context.SECURITY_PRINCIPAL, login);
	        env.put(Context.SECURITY_CREDENTIALS, password);
        }
        
        DirContext ctx = null;
        // Starts at 1 and grows for every entry read, with or without a login attribute, so it
        // also numbers the log lines and is compared with the count limit.
        int counter = 1;
        try {
            // Create the initial directory context
            ctx = new InitialDirContext(env);
            
            SearchControls constraints = new SearchControls();
            constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
            // Only the login attribute is requested, since nothing else is read from the results.
            constraints.setReturningAttributes(new String[] {aLogin});
            int testLimit = 0;
            if (test) {
                constraints.setCountLimit(100);
            	testLimit=10;
            }
            
            log.debug(searchPattern);
            NamingEnumeration results = ctx.search(searchBase, getNonEmptyUserPattern(), constraints);
            // SearchControls reports 0 for no limit, which becomes Long.MAX_VALUE so the check
            // below never stops the loop.
            long limit = constraints.getCountLimit();
            if (limit==0) limit=Long.MAX_VALUE;
            List<String> l = new Vector<String>();
            while (results!=null && results.hasMore()) {
                SearchResult si = (SearchResult)results.next(); 
                Attribute at = si.getAttributes().get(aLogin);
                if (at!=null) {
	                String logid = (String)at.get();
	                if (logid!=null) {
	                    l.add(logid);
	                    if (test) testLimit--;
	                }
                } else {
                	log.info(counter+": no attributte: "+aLogin+", "+si); 
                }
                counter++;
                if (test) {
                	// testLimit only drops when a login is added, so in test mode the loop stops
                	// once 10 logins are collected, even if skipped entries came between them.
                	if (testLimit==0) break;
                }
                // Stops once limit entries are read: with limit 100, the 100th entry raises
                // counter to 101 and the loop ends without asking for more.
                if (counter>limit) break;
            }
            return l;
        } catch (Exception e) {
            log.error("Counter: "+counter, e);
            return null;
        } finally {
        	if (ctx!=null) {
	        	try {
					ctx.close();
				} catch (NamingException e) {
					log.error(e);
				}
        	}
        }
    }

    /**
     * Prefix search across the mapped name, e-mail and company attributes plus searchPattern;
     * returns null if the filter cannot be built and an empty list if the search fails.
     */
    @SuppressWarnings("unchecked")
	public List<HelpdeskUser> list(String query) {
    	Hashtable<String, String> env = new Hashtable<String, String>(6);
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, url);
		env.put(Context.REFERRAL, "follow");
        env.put("com.sun.jndi.ldap.connect.pool", "true");
        env.put(Context.REFERRAL, "follow");
        if (login!=null && login.length()>0) {
	        env.put(Context.SECURITY_AUTHENTICATION, "simple");
	        env.put(Context.SECURITY_PRINCIPAL, login);
	        env.put(Context.SECURITY_CREDENTIALS, password);
        }
        
        DirContext ctx = null;
        List<HelpdeskUser> l = new Vector<HelpdeskUser>();
        // The query is escaped first and only then gets the trailing *, so a * the user typed
        // becomes the literal \2a while the added one stays a wildcard for a prefix match.
        Object[] params = new String[] {escapeFilter(query)+"*"};
        String search;
        try {
        	// Builds an OR filter; with aFirstname givenname and aLastname sn, a query jo
        	// contributes (givenname=jo*)(sn=jo*) beside the formatted searchPattern; phone and
        	// note are never searched.
        	String pattern = "(|("+searchPattern+")";
        	if (!Utils.isEmpty(aFirstname)) pattern+="("+aFirstname+"={0})";
        	if (!Utils.isEmpty(aLastname)) pattern+="("+aLastname+"={0})";
        	if (!Utils.isEmpty(aEmail)) pattern+="("+aEmail+"={0})";
        	if (!Utils.isEmpty(aCompany)) pattern+="("+aCompany+"={0})";
        	pattern+=")";
        	// Every {0}, including one inside searchPattern, receives the same escaped prefix.
        	search = MessageFormat.format(pattern, params);
        } catch (Exception e) {
            log.error(e);
            return null;
        }
        
        try {
            // Create the initial directory context
            ctx = new InitialDirContext(env);
            
            SearchControls constraints = new SearchControls();
            constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
            NamingEnumeration results = ctx.search(searchBase, search, constraints);
            while (results!=null && results.hasMore()) {
                l.add(mappingData((SearchResult)results.next()));
            }
            // Results are passed to DB.sortInMap before they are returned.
            DB.sortInMap(l);
            return l;
        } catch (Exception e) {
            log.error(e);
            // Any hits collected before the failure are dropped, so callers get an empty list, not
            // null.
            l.clear();
            return l;
        } finally {
        	if (ctx!=null) {
	        	try {
					ctx.close();
				} catch (NamingException e) {
					log.error(e);
				}
        	}
        }
    }
    
    /**
     * Looks up one user by id through searchPattern and returns the first match only; returns null
     * when nothing matches, when the pattern cannot be formatted or when the search fails.
     */
    @SuppressWarnings("unchecked")
	public HelpdeskUser getDataFromLdap(String id) {
    	Hashtable<String, String> env = new Hashtable<String, String>(6);
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, url);
        env.put("com.sun.jndi.ldap.connect.pool", "true");
        if (login!=null && login.length()>0) {
	        env.put(Context.SECURITY_AUTHENTICATION, "simple");
	        env.put(Context.SECURITY_PRINCIPAL, login);
	        env.put(Context.SECURITY_CREDENTIALS, password);
        }
        
        // The id is escaped so filter characters in it match literally instead of changing the
        // filter.
        Object[] params = new String[] {escapeFilter(id)};
        String search;
        try {
        	search = MessageFormat.format(searchPattern, params);
        } catch (Exception e) {
            log.error(e);
            return null;
        }
        
        DirContext ctx = null;
        try {
            // Create the initial directory context
            ctx = new InitialDirContext(env);
            
            SearchControls constraints = new SearchControls();
            constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
            NamingEnumeration results = ctx.search(searchBase, search, constraints);
            // Further matches are ignored, so searchPattern should select a single entry.
            if (results!=null && results.hasMore()) {
                HelpdeskUser hm = mappingData((SearchResult)results.next());
                // Close the context when we're done
                ctx.close();
                return hm;
            } else {
            	log.warn("LDAP: user "+id+" not found");
            	return null;
            }
        } catch (Exception e) {
            log.error(e);
            return null;
        } finally {
        	if (ctx!=null) {
	        	try {
					ctx.close();
				} catch (NamingException e) {
					log.error(e);
				}
        	}
        }
    }
    
    /**
     * The DN is the result's name joined to searchBase with a comma, and each mapped attribute
     * contributes only its first value, cast to String.
     */
    private HelpdeskUser mappingData(SearchResult si) throws NamingException {
        Attributes attrs = si.getAttributes();
        HelpdeskUser helpdeskUser = new HelpdeskUser();
        
        String dn = si.getName()+","+searchBase;
        helpdeskUser.setDn(dn);

        if (aFirstname!=null) {
	        Attribute a = attrs.get(aFirstname);
	        if (a!=null) helpdeskUser.setFirstname((String)a.get());
        }
        if (aLastname!=null) {
	        Attribute a = attrs.get(aLastname);
	        if (a!=null) helpdeskUser.setLastname((String)a.get());
        }
        if (aEmail!=null) {
	        Attribute a = attrs.get(aEmail);
	        if (a!=null) helpdeskUser.setEmail((String)a.get());
        }
        if (aPhone!=null) {
	        Attribute a = attrs.get(aPhone);
	        if (a!=null) helpdeskUser.setPhone((String)a.get());
        }
        if (aCompany!=null) {
	        Attribute a = attrs.get(aCompany);
	        if (a!=null) helpdeskUser.setCompany((String)a.get());
        }
        if (aNote!=null) {
	        Attribute a = attrs.get(aNote);
	        if (a!=null) helpdeskUser.setNote((String)a.get());
        }
        if (aLogin!=null) {
	        Attribute a = attrs.get(aLogin);
	        if (a!=null) helpdeskUser.setUsername((String)a.get());
        }
        return helpdeskUser;
    }
    
    /**
     * Overwrites the first name, last name, e-mail and phone names that setLoginMappings also
     * sets, and the company and note names.
     */
    public void setMappings(String f, String l, String e, String p, String c, String n) {
    	aFirstname = f;
    	aLastname = l;
    	aEmail = e;
    	aPhone = p;
    	aCompany = c;
    	aNote = n;
    }
    
    /**
     * Sets the login attribute as well; company and note keep their earlier values.
     */
    public void setLoginMappings(String g, String f, String l, String e, String p) {
    	aFirstname = f;
    	aLastname = l;
    	aEmail = e;
    	aPhone = p;
    	aLogin = g;
    }
    
  /**
   * Returns null when a bind with the service account and a user-pattern search both succeed,
   * otherwise the exception's message.
   */
  public String testConnection() {
      Hashtable<String, String> env = new Hashtable<String, String>(6);
      env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
      env.put(Context.PROVIDER_URL, url);
      env.put("com.sun.jndi.ldap.connect.pool", "true");
      // Unlike the other methods, a non-null login is used even when empty, and the password is
      // set independently of the login.
      if (login!=null) {
	      env.put(Context.SECURITY_AUTHENTICATION, "simple");
	      env.put(Context.SECURITY_PRINCIPAL, login);
      }
      if (password!=null) {
    	  env.put(Context.SECURITY_CREDENTIALS, password);
      }
      
      DirContext ctx = null;
      try {
          // Create the initial directory context
          ctx = new InitialDirContext(env);
          
          SearchControls constraints = new SearchControls();
          constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
          ctx.search(searchBase, getNonEmptyUserPattern(), constraints);
          ctx.close();
          return null;
      } catch (Exception e) {
          log.error(e);
          if (ctx!=null) {
        	  try {
        		  ctx.close();
        	  } catch (NamingException e2) {
        		  log.error(e2);
        	  }
          }
          return e.getMessage();
      }
  }

    /**
	 * Returns the login. 
	 * @return String
	 */
	public String getLogin() {
		return login;
	}

	/**
	 * Returns the password. 
	 * @return String
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Returns the searchBase. 
	 * @return String
	 */
	public String getSearchBase() {
		return searchBase;
	}

	/**
	 * Returns the searchPattern. 
	 * @return String
	 */
	public String getSearchPattern() {
		return searchPattern;
	}

	/**
	 * Returns the url. 
	 * @return String
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Sets the login. 
	 * @param login The login to set
	 */
	public void setLogin(String login) {
		this.login = login;
	}

	/**
	 * Sets the password. 
	 * @param password The password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Sets the searchBase. 
	 * @param searchBase The searchBase to set
	 */
	public void setSearchBase(String searchBase) {
		this.searchBase = searchBase;
	}

	/**
	 * Sets the searchPattern. 
	 * @param searchPattern The searchPattern to set
	 */
	public void setSearchPattern(String searchPattern) {
		this.searchPattern = searchPattern;
	}

	/**
	 * Sets the url. 
	 * @param url The url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Returns the searchPatternUser. 
	 * @return String
	 */
	public String getSearchPatternUser() {
		return searchPatternUser;
	}

	/**
	 * Sets the searchPatternUser. 
	 * @param searchPatternUser The searchPatternUser to set
	 */
	public void setSearchPatternUser(String searchPatternUser) {
		this.searchPatternUser = searchPatternUser;
	}

	/**
	 * Returns the useDN. 
	 * @return boolean
	 */
	public boolean isUseDN() {
		return useDN;
	}

	/**
	 * Sets the useDN. 
	 * @param useDN The useDN to set
	 */
	public void setUseDN(boolean useDN) {
		this.useDN = useDN;
	}

    /**
     * Empty or null searchPatternUser falls back to a filter that matches every entry.
     */
    private String getNonEmptyUserPattern() {
        return !Utils.isEmpty(searchPatternUser)?searchPatternUser:EMPTY_PATTERN;
    }

    /** Escapes the special characters of an LDAP search filter value. */
    private static String escapeFilter(String value) {
        // Null passes through unchanged; each backslash, *, (, ) and NUL becomes a backslash plus
        // two hex digits, so a*b turns into a\2ab.
        if (value==null) return null;
        StringBuilder sb = new StringBuilder();
        for (char ch : value.toCharArray()) {
            switch (ch) {
                case '\\': sb.append("\\5c"); break;
                case '*': sb.append("\\2a"); break;
                case '(': sb.append("\\28"); break;
                case ')': sb.append("\\29"); break;
                case '\0': sb.append("\\00"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }
    
	/**
	 * Manual check: binds a sample user, lists up to 10 logins in test mode and prints the
	 * looked-up data for each.
	 */
	public static void main(String[] args) {
		LDAP l = new LDAP("ldap://203.0.113.10:389","cn=Manager,dc=helpdesk,dc=example","PASSWORD","dc=helpdesk,dc=example","(uid={0})","(objectClass=person)",true);
		l.setLoginMappings("uid","givenname","sn","mail","telephonenumber");
		System.out.println(l.login("testuser","testpassword"));
		List users = l.list(true);
		System.out.println(users);
		if (users!=null) for (int i=0; i<users.size(); i++) {
			System.out.println(i+" "+l.getDataFromLdap((String)users.get(i)));
		}
	}
    
}
