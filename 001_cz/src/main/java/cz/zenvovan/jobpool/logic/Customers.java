/*
 * Declares the customer operations: listing, lookups by id or code, creating, updating and
 * deleting, saving configuration, and licence checks. It also exposes paging state and setters for
 * the builder and the Users service. The type-level default is a read-only, READ_COMMITTED
 * transaction that joins any running one. The writing methods override this with read-write
 * transactions.
 */
package cz.zenvovan.jobpool.logic;

import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.threads.DeleteCustomerThread;

import de.belvotia.dscript.FieldBean;

import java.util.List;

import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Transactional(propagation = Propagation.REQUIRED, readOnly = true, isolation = Isolation.READ_COMMITTED)
public interface Customers {
    public List<Customer> list(int user_id);
    public List<Customer> list(int user_id, String jobpool, String customer);
    /**
     * Customer creation alone runs SERIALIZABLE, the strictest isolation level, while the other
     * writes use READ_COMMITTED.
     */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, isolation = Isolation.SERIALIZABLE)
    public boolean create(Customer o);

    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, isolation = Isolation.READ_COMMITTED)
    public boolean update(Customer o);

    /**
     * Besides the customer id, the deletion takes a DeleteCustomerThread instance.
     */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, isolation = Isolation.READ_COMMITTED)
    public boolean delete(int id, DeleteCustomerThread deleteCustomerThread);

    public List<List<FieldBean>> getFields(int id);

    public Customer getCustomer(int id);

    public Customer getCustomer(String code);

    public Customer getCustomer(int id, boolean virtual);

    public Customer getCustomer(int id, boolean virtual, boolean noVirtual);

    public boolean checkUserId(int customerId, int userId);

    public boolean checkFreeCode(String code, int customerId);

    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, isolation = Isolation.READ_COMMITTED)
    public void saveCustomerConfigure(Customer customer);


    /**
     * These getters and setters expose page state, held per implementation instance, for the list
     * methods.
     */
    public int getLastPage();

    public int getPage();

    public int getCount();

    public void setLastPage(int lastPage);

    public void setPage(int currentPage);

    public void setBuilder(ComponentBuilder builder);

    public void setUsers(Users users);

    public Integer getLicenceDeveloperSide(int developerNumber, Customer customer);

    /**
     * This overload also takes arrays of pool ids and archived jobpool ids alongside the developer
     * number.
     */
    public Integer getLicenceDeveloperSide(int developerNumber, Customer customer, int[] pools, int[] jobpools_archive);

    public boolean checkLicenceDeveloperSide(int customerId, Customer customer, int[] pools, int[] jobpools_archive);

    public List<Customer> licenceAfterExpiration();
}
