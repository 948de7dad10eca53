/*
 * Wraps a JDBC statement so the same calls work whether or not parameters are bound natively. For
 * MySQL and Oracle it holds a real prepared statement, scroll-sensitive and read-only, and
 * forwards setInt and execution to it. For product names containing SQL Server it holds a plain
 * Statement, keeps setInt values in par and writes them into the SQL text before executing.
 */
package cz.zenvovan.helpdesk.access;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class PreparedStatement {
    
    private Statement statement;
    
    private String sqlString;

    private Map<Integer, Object> par;
    
    public static String MYSQL = "MySQL";
    
    public static String ORACLE = "Oracle";
    
    public static String MSSQL = "SQL Server";
    
    public PreparedStatement(Connection connection, String sqlString) throws SQLException{
        String nameDB = connection.getMetaData().getDatabaseProductName();
        par = new HashMap<Integer, Object>();
        this.sqlString = sqlString;
        // MySQL and Oracle must match the product name exactly, while SQL Server only has to
        // appear within it.
        if (nameDB.equals(MYSQL) || nameDB.equals(ORACLE)) {
            statement = connection.prepareStatement(this.sqlString,  ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
        }
        else if (nameDB.indexOf(MSSQL) >= 0) {
            statement = connection.createStatement();
        }
    }
    
    public ResultSet executeQuery() throws SQLException{
        if (this.statement instanceof java.sql.PreparedStatement){
            return ((java.sql.PreparedStatement)statement).executeQuery();
        }
        else {
            return statement.executeQuery(prepareStatement());
        }
    }
    
    public void executeUpdate() throws SQLException{
        if (this.statement instanceof java.sql.PreparedStatement){
            ((java.sql.PreparedStatement)statement).executeUpdate();
        }
        else {
            statement.executeUpdate(prepareStatement());
        }
    }
    
    public void setInt(int parameterIndex, int x) throws SQLException{
        if (this.statement instanceof java.sql.PreparedStatement){
            ((java.sql.PreparedStatement)statement).setInt(parameterIndex, x);
        }
        else {
            // Values are kept by parameter index until execution, when prepareStatement inserts
            // them into the text.
            par.put(parameterIndex, x);
        }
    }
    
    private String prepareStatement() {
        String ret = this.sqlString;
        // Each pass replaces the leftmost remaining ? with the value at index i, so indices must
        // run from 1 with no gaps: with a=? and b=?, setInt(1,5) and setInt(2,7) yield a=5 and
        // b=7.
        for (int i=1; i <= par.keySet().size(); i++){
            ret = ret.replaceFirst("\\?", String.valueOf(par.get(i)));
        }
        return ret;
    }
}
