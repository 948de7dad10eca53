/*
 * One-off maintenance program that reads database settings from TaskpoolProperties and lists every
 * customer id over a direct JDBC connection. For each customer whose name starts with a
 * three-character first word, it prefixes that word with "0", saves the customer through
 * Customers.update and prints the change. The program then exits.
 */
package cz.zenvovan.jobpool.apps;

import cz.zenvovan.jobpool.TaskpoolProperties;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.logic.Customers;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ResourceBundle;

public class Temp {

    public static void main(String[] argc) throws Exception {
        ResourceBundle rb = TaskpoolProperties.getResourceBundle();
        String dbuser = rb.getString("db.login");
        String dbpasswd = rb.getString("db.passwd");
        String dbdriver = rb.getString("db.driver");
        String dbstring = rb.getString("db.string");
        // Loads the JDBC driver class named in the properties, which registers it with
        // DriverManager.
        Class.forName(dbdriver).newInstance();
        Connection con = DriverManager.getConnection(dbstring, dbuser, dbpasswd);
        // The direct connection is used only to list ids. Loading and saving customers goes
        // through the Customers domain object.
        Customers cs = TaskpoolLowLevelDomain.getInstance().getCustomers();
        PreparedStatement ps2 = con.prepareStatement("SELECT id FROM customer");
        ResultSet rs1 = ps2.executeQuery();
        Customer c;
        while(rs1.next()) {
            c = cs.getCustomer(rs1.getInt("id"));
            // A name with no space gives -1, and a name starting with a space gives 0. Both are
            // skipped by s>0.
            int s = c.getName().indexOf(' ');
            // pad a three-character name prefix with a leading zero
            if(s>0) {
                String p = c.getName().substring(0, s);
                if(p.length() == 3) {
                    // For example, "abc Shop" becomes "0abc Shop". On a rerun the first word then
                    // has four characters, so no name is padded twice.
                    c.setName("0"+p+c.getName().substring(s));
                    cs.update(c);
                    System.out.println(p+" => "+c.getName());
                }
            }
        }
        rs1.close();
        ps2.close();

        con.close();
        System.exit(0);
    }
}
