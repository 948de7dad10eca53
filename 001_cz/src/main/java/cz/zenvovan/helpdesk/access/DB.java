/*
 * Authenticates and looks up helpdesk users in an external JDBC table whose driver, URL,
 * credentials, SQL patterns and column names come from a helpdesk pool's metatags or from the
 * constructor. Each public query opens its own connection through connect(), turns a pattern with
 * {n} placeholders into SQL, reads the rows, and closes everything in a finally block. prepare()
 * binds the placeholders as JDBC parameters; list(boolean) instead substitutes a fixed wildcard
 * with MessageFormat. mappingData() copies only the mapped columns into a HelpdeskUser, so
 * setMappings must run before lookups or listings return any field data.
 */
package cz.zenvovan.helpdesk.access;

import cz.zenvovan.helpdesk.beans.HelpdeskUser;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.metadata.ComponentConstants;
import cz.zenvovan.helpdesk.middle.HelpdeskPool;
import cz.zenvovan.jobpool.beans.Utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * User access for an external user table in some database.
 */
public class DB {
    /** Authentication type - there was user login/password */
    public static final String AUTHENTICATION_IDENT = "database";
    /** Authentication type - check login only */
    public static final String ANONYM_AUTHENTICATION_IDENT = "anonym";

    public static final String ID = "hd_user_id_extern";
    public static final String FIRSTANME = "hd_firstname";
    public static final String LASTNAME = "hd_lastname";
    public static final String FULLNAME = "hd_name";
    public static final String EMAIL = "hd_e_mail";
    public static final String PHONE = "hd_phone";
    public static final String NOTE = "hd_note";
    public static final String COMPANY = "hd_company";

    public static final String COMPONENT_POOL_ID = "hd_pool_id";

    public static final String USER_AUTHENTICATION = "hd_authentication";
    public static final String LOGIN = "hd_login";

    private String driver, login, password, connect, searchPattern, searchLoginPattern, searchPatternUser;
    private String aFirstname, aLastname, aEmail, aPhone, aCompany, aNote, aLogin;

    private Logger log = Logger.getLogger(DB.class);

    /**
     * Sorts in place by last name, ignoring case; any other order of the list is lost.
     */
    public static void sortInMap(List<HelpdeskUser> l) {
        Collections.sort(l,
                new Comparator<HelpdeskUser>() {
                    public int compare(HelpdeskUser o1, HelpdeskUser o2) {
                        return String.CASE_INSENSITIVE_ORDER.compare(o1.getLastname(), o2.getLastname());
                    }
                });
    }

    /**
     * Resolves the pool by its id through the factory's component builder, then reads the pool's
     * metatags like the pool constructor.
     */
    public DB(Integer poolId) {
        this(HelpdeskFactory.newInstance().getComponentBuilder().getHelpdeskPoolByJpid(poolId));
    }

    /**
     * Reads the connection settings and search patterns first, then the column mappings;
     * setMappings takes login before note, and this call passes them in that order.
     */
    public DB(HelpdeskPool pool) {
        this(
                pool.getMetatag(ComponentConstants.METATAGID_DB_DRIVER),
                pool.getMetatag(ComponentConstants.METATAGID_DB_CONNECT),
                pool.getMetatag(ComponentConstants.METATAGID_DB_LOGIN),
                pool.getMetatag(ComponentConstants.METATAGID_DB_PASSWORD),
                pool.getMetatag(ComponentConstants.METATAGID_DB_SEARCH_LOGGIN_PATTERN),
                pool.getMetatag(ComponentConstants.METATAGID_DB_SEARCH_PATTERN)
        );
        setMappings(
        		pool.getMetatag(ComponentConstants.METATAGID_DB_MAP_FIRSTNAME),
                pool.getMetatag(ComponentConstants.METATAGID_DB_MAP_LASTNAME),
                pool.getMetatag(ComponentConstants.METATAGID_DB_MAP_EMAIL),
                pool.getMetatag(ComponentConstants.METATAGID_DB_MAP_PHONE),
                pool.getMetatag(ComponentConstants.METATAGID_DB_MAP_COMPANY),
                pool.getMetatag(ComponentConstants.METATAGID_DB_MAP_LOGIN),
                pool.getMetatag(ComponentConstants.METATAGID_DB_MAP_NOTE));
    }

    /**
     * Column mappings stay null until setMappings is called, so mappingData fills nothing and
     * list(boolean) cannot read a login column.
     */
    public DB(String driver, String connect, String login, String password, String sLPattern, String sPattern) {
        this.driver = driver;
        this.login = login;
        this.password = password;
        this.connect = connect;
        this.searchPattern = sPattern;
        this.searchLoginPattern = sLPattern;
    }

    /**
     * Loads the driver class and opens a new connection on each call; credentials are passed only
     * when both login and password are non-empty, otherwise the URL alone is used. The caller must
     * close the connection.
     */
    private Connection connect() throws Exception {
        Class.forName(driver);
        Connection c;
        if (!Utils.isEmpty(login) && !Utils.isEmpty(password)) {
            c = DriverManager.getConnection(connect, login, password);
        } else {
            c = DriverManager.getConnection(connect);
        }
        return c;
    }

    /**
     * The first alternative swallows the surrounding double quotes, so "{0}" becomes a bare ?
     * rather than a quoted literal '?'.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\"\\{(\\d+)\\}\"|\\{(\\d+)\\}");

    /** Turns the {n} placeholders of a pattern (quoted or not) into bound JDBC parameters. */
    private static PreparedStatement prepare(Connection c, String sql, Object[] params) throws SQLException {
        Matcher m = PLACEHOLDER.matcher(sql);
        StringBuffer sb = new StringBuffer();
        List<Object> values = new ArrayList<Object>();
        while (m.find()) {
            // Values are collected in order of appearance, so "{1} ... {0}" binds params[1] first
            // and a repeated {0} is bound once per occurrence.
            int idx = Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(2));
            if (idx < params.length) {
                values.add(params[idx]);
                m.appendReplacement(sb, "?");
            } else {
                // A placeholder with no matching parameter, such as {2} with two params, is left
                // in the SQL as written.
                m.appendReplacement(sb, Matcher.quoteReplacement(m.group()));
            }
        }
        m.appendTail(sb);
        // Quotes left after the substitution are turned back to single quotes, the SQL string
        // literal form.
        PreparedStatement ps = c.prepareStatement(sb.toString().replace('"', '\''));
        for (int i = 0; i < values.size(); i++) {
            ps.setObject(i + 1, values.get(i));
        }
        return ps;
    }

    public boolean login(String id, String pwd) throws Exception {
        Connection c = connect();
        String sql = searchLoginPattern;
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            // Single quotes become double so that a quoted '{0}' in the pattern matches the quoted
            // alternative of PLACEHOLDER; e.g. "id = '{0}' and pwd = '{1}'" ends up as "id = ? and
            // pwd = ?" bound to id and pwd.
            sql = sql.replace('\'','"');
            log.debug(sql);
            Object[] params =  {id, pwd};
            st = prepare(c, sql, params);
            rs = st.executeQuery();
            // The pattern is expected to return a count in its first column: a row with 1 gives
            // true, 0 or no row gives false.
            if (rs.next()) {
                int result = rs.getInt(1);
                return result > 0;
            }
            return false;
        } finally {
            if (rs != null) rs.close();
            if (st != null) st.close();
            c.close();
        }
    }

    public HelpdeskUser getDataFromDB(String id) throws Exception {
        Connection c = connect();
        String sql = searchPattern;
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            sql = sql.replace('\'','"');
            log.debug(sql);
            Object[] params =  {id};
            st = prepare(c, sql, params);
            rs = st.executeQuery();
            // Only the first matching row is mapped; null means no row matched.
            if (rs.next()) {
                return mappingData(rs);
            }
            return null;
        } finally {
            if (rs != null) rs.close();
            if (st != null) st.close();
            c.close();
        }
    }

    /**
     * Lists every login without the ten-row limit.
     */
    public List<String> list() throws Exception {
        return list(false);
    }

    public List<String> list(boolean test) throws Exception {
        List<String> l = new ArrayList<String>();
        Connection c = connect();
        Statement st = null;
        ResultSet rs = null;
        try {
            String sql = searchPattern;
            // Rewrites the first = "{0}" into LIKE "{0}"; with "%" substituted, "id = '{0}'"
            // becomes "id LIKE '%'" and matches every row.
            sql = sql.replace('\'','"').replaceFirst("=[ ]*\"\\{0\\}", "LIKE \"{0}");
            log.debug(sql);
            Object[] params =  {"%"};
            sql = MessageFormat.format(sql, params);
            sql = sql.replace('"','\'');
            log.debug(sql);
            st = c.createStatement();
            rs = st.executeQuery(sql);
            // in test mode only the first 10 logins are read
            int count = 10;
            while(rs.next()) {
                l.add(rs.getString(aLogin));
                if (test && (--count == 0)) {
                    break;
                }
            }
            return l;
        } catch (Exception e) {
            l.clear();
            log.error(e);
            return l;
        } finally {
            if (rs != null) rs.close();
            if (st != null) st.close();
            c.close();
        }
    }

    public List<HelpdeskUser> list(String query) throws Exception {
        List<HelpdeskUser> l = new ArrayList<HelpdeskUser>();
        Connection c = connect();
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            String sql = searchPattern;
            // Each mapped first name, last name, e-mail and company column adds an OR ... LIKE
            // clause on the same {0}, and prepare binds the value once per occurrence; e.g. query
            // "Nov" binds "Nov%" to every clause.
            sql = sql.replace('\'','"').replaceFirst("=[ ]*\"\\{0\\}", "LIKE \"{0}");
            if (!Utils.isEmpty(aFirstname)) sql += " OR "+ aFirstname + " LIKE \"{0}\"";
            if (!Utils.isEmpty(aLastname)) sql += " OR "+ aLastname + " LIKE \"{0}\"";
            if (!Utils.isEmpty(aEmail)) sql += " OR "+ aEmail + " LIKE \"{0}\"";
            if (!Utils.isEmpty(aCompany)) sql += " OR "+ aCompany + " LIKE \"{0}\"";
            log.debug(sql);
            Object[] params =  {query+"%"};
            st = prepare(c, sql, params);
            rs = st.executeQuery();
            while(rs.next()) {
            	l.add(mappingData(rs));
            }
            // Results come back sorted by last name, ignoring case, whatever order the SQL
            // returned.
            sortInMap(l);
            return l;
        } catch (Exception e) {
            l.clear();
            log.error(e);
            return l;
        } finally {
            if (rs != null) rs.close();
            if (st != null) st.close();
            c.close();
        }
    }

    /**
     * Reads each column whose mapping Utils.isEmpty reports as non-empty, by column name; unmapped
     * fields of the user stay unset.
     */
    private HelpdeskUser mappingData(ResultSet rs) throws SQLException {
    	HelpdeskUser  helpdeskUser = new HelpdeskUser();
        if (!Utils.isEmpty(aFirstname)) {
        	helpdeskUser.setFirstname(rs.getString(aFirstname));
        }
        String ln = null;
        if (!Utils.isEmpty(aLastname)) {
        	helpdeskUser.setLastname(rs.getString(aLastname));
        }
        if (!Utils.isEmpty(aEmail)) {
        	helpdeskUser.setEmail(rs.getString(aEmail));
        }
        if (!Utils.isEmpty(aPhone)) {
        	helpdeskUser.setPhone(rs.getString(aPhone));
        }
        if (!Utils.isEmpty(aCompany)) {
        	helpdeskUser.setCompany(rs.getString(aCompany));
        }
        if (!Utils.isEmpty(aNote)) {
        	helpdeskUser.setNote(rs.getString(aNote));
        }
        if (!Utils.isEmpty(aLogin)) {
        	helpdeskUser.setUsername(rs.getString(aLogin));
        }
        return helpdeskUser;
    }

    /**
     * Arguments are column names in the order first name, last name, e-mail, phone, company,
     * login, note; login comes before note.
     */
    public void setMappings(String f, String l, String e, String p, String c, String g, String n) {
        aFirstname = f;
        aLastname = l;
        aEmail = e;
        aPhone = p;
        aCompany = c;
        aLogin = g;
        aNote = n;
    }

    /**
     * Returns null when a connection could be opened and closed, otherwise the exception message.
     */
    public String testConnection() {
        Connection c = null;
        try {
            c = connect();
        } catch (Exception e) {
            return e.getMessage();
        } finally {
            if (c != null) try { c.close(); }catch (Exception e) {e.printStackTrace();}
        }
        return null;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }


    public String getSearchPattern() {
        return searchPattern;
    }

    public void setSearchPattern(String searchPattern) {
        this.searchPattern = searchPattern;
    }

    public String getSearchPatternUser() {
        return searchPatternUser;
    }

    public void setSearchPatternUser(String searchPatternUser) {
        this.searchPatternUser = searchPatternUser;
    }

    public static void main(String[] args) throws Exception {
        DB db = new DB("com.mysql.jdbc.Driver", "jdbc:mysql://localhost:3306/jobpool?useUnicode=true&characterEncoding=cp1250", "root", "password", "select count(*) from myuser where id = '{0}' and pwd = \"{1}\"", "select * from myuser where id = '{0}'");
        db.setMappings("firstname", "lastname", "email", "phone", "company", "id", "note");
        db.testConnection();
        System.out.println(db.login("testuser", "testpass"));
        System.out.println(db.getDataFromDB("testuser"));
    }

    public String getConnect() {
        return connect;
    }

    public void setConnect(String connect) {
        this.connect = connect;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getSearchLoginPattern() {
        return searchLoginPattern;
    }

    public void setSearchLoginPattern(String searchLoginPattern) {
        this.searchLoginPattern = searchLoginPattern;
    }
}
