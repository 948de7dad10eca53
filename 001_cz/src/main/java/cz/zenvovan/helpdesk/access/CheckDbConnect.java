package cz.zenvovan.helpdesk.access;

import cz.zenvovan.helpdesk.beans.CheckDbBean;
import cz.zenvovan.jobpool.logic.Customers;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

/**
 * Class is intended to check the database connection and find out
 * whether the database is a single or multi-customer one
 */
public class CheckDbConnect {

  /**
   * Negative codes mean failure; non-negative codes equal the customer count, capped at 2.
   */
  public static int ERROR_CONNECT             = -2;
  public static int TABLES_NOT_EXIST          = -1;
  public static int TABLES_EMPTY              = 0;
  public static int OK_SINGLE_LICENCE         = 1;
  public static int OK_MUTLI_LICENCE          = 2;

  /**
   * Function check right for determine multi- or single-customer installation
   */
  public CheckDbBean checkDbConnect() {
    Customers customers = TaskpoolLowLevelDomain.getInstance().getCustomers();
    int customersCount;
    try {
      customersCount = customers.getCount();
    } catch (Exception e) {
      if ( e.toString().indexOf("Could not open JDBC Connection") > 0)
        return new CheckDbBean(ERROR_CONNECT,"Could not open JDBC Connection");
      // Any failure whose text lacks the connection message is reported as missing tables.
      return new CheckDbBean(TABLES_NOT_EXIST,"Tables don't exist");
    }
    // Counts above two are capped at 2, so the status is TABLES_EMPTY, OK_SINGLE_LICENCE or
    // OK_MUTLI_LICENCE; for example, 5 customers give status 2.
    return new CheckDbBean(customersCount>2?2:customersCount,"Connect to database is OK. Customers = "+customersCount);
  }
}
