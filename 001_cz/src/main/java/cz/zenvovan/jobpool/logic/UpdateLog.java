/*
 * Declares the service that keeps a per-version log of update runs and reports which update
 * definitions have not yet finished successfully; its methods all run read-write in a REQUIRED
 * transaction at READ_COMMITTED isolation.
 */
package cz.zenvovan.jobpool.logic;

import cz.zenvovan.jobpool.beans.UpdateDefinitionBean;
import cz.zenvovan.jobpool.beans.UpdateLogBean;

import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * These type-level settings apply to every method, the read methods included, so each call joins
 * or opens a writable transaction.
 */
@Transactional( readOnly = false,
    propagation = Propagation.REQUIRED,
    isolation = Isolation.READ_COMMITTED )
public interface UpdateLog {
    UpdateLogBean getUpdateByVersion(int version);
    public Map<Integer, UpdateLogBean> getAllNewUpdates();
    public List<UpdateDefinitionBean> getAvailableAutomaticUpdates();
    public List<UpdateDefinitionBean> getAvailableUpdates();
    /**
     * The method-level annotations on the write methods repeat the type-level settings exactly, so
     * they do not change how these calls behave.
     */
    @Transactional( readOnly = false,
    propagation = Propagation.REQUIRED,
    isolation = Isolation.READ_COMMITTED )
    void startUpdate(int version);
    @Transactional( readOnly = false,
        propagation = Propagation.REQUIRED,
        isolation = Isolation.READ_COMMITTED )
    void doneUpdate(int version);
    @Transactional( readOnly = false,
        propagation = Propagation.REQUIRED,
        isolation = Isolation.READ_COMMITTED )
    void errorUpdate(int version, Exception ex);
    @Transactional( readOnly = false,
        propagation = Propagation.REQUIRED,
        isolation = Isolation.READ_COMMITTED )
    void insert(UpdateLogBean updateLogBean);
    @Transactional( readOnly = false,
        propagation = Propagation.REQUIRED,
        isolation = Isolation.READ_COMMITTED )
    void update(UpdateLogBean updateLogBean);
    @Transactional( readOnly = false,
        propagation = Propagation.REQUIRED,
        isolation = Isolation.READ_COMMITTED )
    void createUncreatedBeans();

}
