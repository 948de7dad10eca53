/*
 * Stores update-run records through iBATIS and decides which update definitions still need
 * running. Definitions come from the static list DBUpdatesImpl.updatesDefinition and are filtered
 * to those for every database or for this data source's database name. Log rows are cached in
 * updatesBean, keyed by version, and reloaded after each start, done or error write so the filters
 * see the new state. Writes that fail are parked in uncreatedBeans and retried as inserts after
 * the next successful write.
 */
package cz.zenvovan.jobpool.logic;

import com.ibatis.sqlmap.client.SqlMapClient;

import cz.zenvovan.helpdesk.access.DBUpdatesImpl;
import cz.zenvovan.helpdesk.access.TaskpoolStatus;
import cz.zenvovan.jobpool.beans.UpdateDefinitionBean;
import cz.zenvovan.jobpool.beans.UpdateLogBean;
import cz.zenvovan.jobpool.logic.ibatis.BasicDataSourceMy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

public class UpdateLogImpl extends SqlMapClientDaoSupport implements UpdateLog {

    private Map<Integer, UpdateLogBean> updatesBean;
    /**
     * Records whose write failed, keyed by version, so a later failure for the same version
     * replaces the earlier record.
     */
    private Map<Integer, UpdateLogBean> uncreatedBeans;
    private static Logger log = Logger.getLogger(UpdateLogImpl.class);
    private String dbName;

    public UpdateLogImpl(SqlMapClient sqlMapClient, BasicDataSourceMy basicDataSourceMy) {
        super();
        setSqlMapClient(sqlMapClient);
        uncreatedBeans = new HashMap<Integer, UpdateLogBean>();
        this.dbName = basicDataSourceMy.getDatabaseName();
        initUpdatesBean();
        // The returned list is discarded; the call is made for its side effect of setting the
        // TaskpoolStatus new-update flag when a pending update exists.
        getAvailableUpdates();
    }

    public UpdateLogBean getUpdateByVersion(int version) {
        return (UpdateLogBean) getSqlMapClientTemplate().queryForObject("UpdateLog.getNewUpdate", version);
    }

    public Map<Integer, UpdateLogBean> getAllNewUpdates() {
        try {
            // Rows are keyed by their version property; any query failure is logged and yields an
            // empty map, which initUpdatesBean treats as not loaded.
            return getSqlMapClientTemplate().queryForMap("UpdateLog.getAllNewUpdates", null, "version");
        } catch( Exception e ) {
            logger.error( e );
            return new HashMap<Integer, UpdateLogBean>();
        }
    }

    public List<UpdateDefinitionBean> getAvailableAutomaticUpdates() {
        List<UpdateDefinitionBean> availableUpdates = new ArrayList<UpdateDefinitionBean>();
        initUpdatesBean();

        for(UpdateDefinitionBean updateDefinitionBean : DBUpdatesImpl.updatesDefinition) {
            if( updateDefinitionBean.getDatabaseType().equals( UpdateDefinitionBean.DB_ALL ) ||
                updateDefinitionBean.getDatabaseType().equals( dbName ) ) {
                UpdateLogBean logBean = updatesBean.get(updateDefinitionBean.getVersion());

                // A definition is offered only if it is automatic and its version has no log row,
                // or a row in any state other than DONE_SUCCESSFUL, so running and failed updates
                // are offered again.
                if(updateDefinitionBean.isAutomaticUpdate() && (logBean == null ||
                        !logBean.getState().equals(UpdateLogBean.DONE_SUCCESSFUL))) {
                    availableUpdates.add(updateDefinitionBean);
                }
            }
        }
        return availableUpdates;
    }

    public List<UpdateDefinitionBean> getAvailableUpdates() {
        List<UpdateDefinitionBean> availableUpdates = new ArrayList<UpdateDefinitionBean>();
        initUpdatesBean();

        for(UpdateDefinitionBean updateDefinitionBean : DBUpdatesImpl.updatesDefinition) {
            // Version 1 is skipped here, unlike the automatic list; otherwise the same database
            // and state filter applies, and each hit sets the new-update flag.
            if( updateDefinitionBean.getVersion() != 1 &&
                ( updateDefinitionBean.getDatabaseType().equals( UpdateDefinitionBean.DB_ALL ) ||
                  updateDefinitionBean.getDatabaseType().equals( dbName ) ) ) {
                UpdateLogBean logBean = updatesBean.get(updateDefinitionBean.getVersion());

                if(logBean == null || !logBean.getState().equals(UpdateLogBean.DONE_SUCCESSFUL)) {
                    availableUpdates.add(updateDefinitionBean);
                    TaskpoolStatus.setNewUpdateAvailable();
                }
            }
        }
        return availableUpdates;
    }

    private void initUpdatesBean() {
        // An empty map counts as unloaded, so while there are no log rows every call queries the
        // database again.
        if(updatesBean == null || updatesBean.size() == 0) {
            updatesBean = getAllNewUpdates();
        }
    }

    public void startUpdate( int version ) {
        log.debug("start - " + version);
        UpdateLogBean updateLogBean = new UpdateLogBean();
        updateLogBean.setVersion(version);
        updateLogBean.setState(UpdateLogBean.RUNNING);
        updateLogBean.setTimeStart(System.currentTimeMillis());
        update(updateLogBean);
        // Reloading after the write keeps the cache in step with the row just written; doneUpdate
        // and errorUpdate do the same.
        updatesBean = getAllNewUpdates();
    }

    public void doneUpdate( int version ) {
        log.debug("done - " + version);
        UpdateLogBean updateLogBean = new UpdateLogBean();
        updateLogBean.setVersion(version);
        updateLogBean.setState(UpdateLogBean.DONE_SUCCESSFUL);
        updateLogBean.setTimeStop(System.currentTimeMillis());
        update(updateLogBean);
        updatesBean = getAllNewUpdates();
    }

    public void errorUpdate(int version, Exception ex) {
        log.debug("error - " + version);
        UpdateLogBean updateLogBean = new UpdateLogBean();
        updateLogBean.setVersion(version);
        updateLogBean.setState(UpdateLogBean.DONE_WITH_ERROR);
        updateLogBean.setTimeStop(System.currentTimeMillis());
        updateLogBean.setComment(ex.getMessage());
        update(updateLogBean);
        updatesBean = getAllNewUpdates();
    }

    public void insert(UpdateLogBean updateLogBean) {
        try {
            getSqlMapClientTemplate().insert( "UpdateLog.insert", updateLogBean );
            // After a successful insert, previously failed records get another try.
            createUncreatedBeans();
        } catch (Exception e) {
            uncreatedBeans.put(updateLogBean.getVersion(), updateLogBean);
        }
    }

    public void update(UpdateLogBean updateLogBean) {
        try {
            try {
                // Insert is tried first, and any exception from it, whatever its cause, falls back
                // to an update of the same record.
                getSqlMapClientTemplate().insert( "UpdateLog.insert", updateLogBean );
            } catch (Exception e) {
                getSqlMapClientTemplate().update( "UpdateLog.update", updateLogBean );
            }
            // Once this record is written, any parked copy for the same version is dropped before
            // the rest are retried.
            uncreatedBeans.remove(updateLogBean.getVersion());
            createUncreatedBeans();
        } catch (Exception e) {
            // If the update fallback also fails, the record is parked for a later retry and the
            // exception is not rethrown.
            uncreatedBeans.put(updateLogBean.getVersion(), updateLogBean);
        }
    }

    public void createUncreatedBeans() {
        try {
            // Retries use insert only, without the update fallback; the map is cleared only if
            // every insert succeeds, otherwise all entries stay queued and the error is logged.
            for(UpdateLogBean updateLogBean : uncreatedBeans.values()) {
                getSqlMapClientTemplate().insert("UpdateLog.insert", updateLogBean);
            }
            uncreatedBeans.clear();
        } catch (Exception e) {
            logger.error("UncreatedBeans can't been created");
        }
    }
}
