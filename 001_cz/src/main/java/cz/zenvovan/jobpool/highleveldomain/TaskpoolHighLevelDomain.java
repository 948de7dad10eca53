/*
 * Groups the transactional operations, taking a job and saving customers, jobs, autotasks,
 * jobpools, jobpool users, users and edited jobs, behind one interface with a getter and setter
 * each, so callers reach every operation through a single object that is wired from outside.
 */
package cz.zenvovan.jobpool.highleveldomain;

/**
 * high level domain interface. 
 */
public interface TaskpoolHighLevelDomain {

    // <editor-fold defaultstate="collapsed" desc="interface definition">
    TakeJob getTakeJob();

    void setTakeJob(TakeJob takeJob);
    
    SaveCustomer getSaveCustomer();

    void setSaveCustomer(SaveCustomer saveCustomer);

    SaveJob getSaveJob();

    void setSaveJob(SaveJob saveJob);

    SaveAutotask getSaveAutotask();

    void setSaveAutotask(SaveAutotask saveAutotask);
    
    SaveJobpool getSaveJobpool();

    void setSaveJobpool(SaveJobpool saveJobpool);

    SaveJobpoolUserU getSaveJobpoolUserU();

    void setSaveJobpoolUserU(SaveJobpoolUserU saveJobpoolUserU);

    SaveUser getSaveUser();

    void setSaveUser(SaveUser saveUser);

    SaveEditJob getSaveEditJob();

    void setSaveEditJob(SaveEditJob saveEditJob);
    // </editor-fold>
}
