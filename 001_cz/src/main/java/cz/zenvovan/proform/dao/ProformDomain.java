/*
 * Eagerly created singleton that holds the shared ProformDao. getProformDao returns null until
 * setProformDao is called.
 */
package cz.zenvovan.proform.dao;

public class ProformDomain {
    private static ProformDomain ourInstance = new ProformDomain();
    private ProformDao proformDao;

    public static ProformDomain getInstance() {
        return ourInstance;
    }

    private ProformDomain() {
    }

    public ProformDao getProformDao() {
        return proformDao;
    }

    public void setProformDao(ProformDao proformDao) {
        this.proformDao = proformDao;
    }

}
