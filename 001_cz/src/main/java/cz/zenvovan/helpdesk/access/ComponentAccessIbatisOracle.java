/*
 * Stores and queries versioned components through iBatis SQL maps, like ComponentAccessIbatis,
 * with two differences. init sets the id counters even when its queries fail. updateComponent
 * numbers a new version from the highest version stored in the database instead of from the bean.
 * Ids come from the shared ids counter under a lock, each save unpublishes the earlier rows of an
 * existing component before inserting a new one, and metatag searches intersect one query result
 * per metatag.
 */
package cz.zenvovan.helpdesk.access;

import cz.zenvovan.helpdesk.metadata.Component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/***
 * Class is intended for storing components in datastore through iBatis layer
 */
@Transactional( isolation = Isolation.READ_COMMITTED, propagation = Propagation.REQUIRED, readOnly = true)
public class ComponentAccessIbatisOracle extends SqlMapClientDaoSupport implements ComponentAccess {
  Logger log = Logger.getLogger(ComponentAccessIbatis.class);
  final SynchronyzedIds ids = new SynchronyzedIds();

  public void init() {
    Integer maxCompId = 0;
    Integer maxObjectId = 0;
    // If the first query throws, both maxima keep their initial 0. If only the second throws, the
    // component id is kept and the object id stays 0.
    try {
	    maxCompId= (Integer)getSqlMapClientTemplate().queryForObject("Components.maxComponentId", null);
	    maxObjectId= (Integer)getSqlMapClientTemplate().queryForObject("Components.maxObjectId", null);
    }
    catch (Exception e) {
      log.debug("Table components not found");
    }
    // Set outside the try, so the counters are seeded even without a components table; null from
    // an empty table becomes 0.
    ids.setMaxCompId(maxCompId!=null?maxCompId.intValue():0);
    ids.setMaxObjId(maxObjectId!=null?maxObjectId.intValue():0);
  }

  public Component getComponent(int componentId) {
    Map<String,Integer> conds = new HashMap<String,Integer>();
    conds.put("component_id",componentId);
    Component result = null;
    try {
      // Returns null when no row matches, and also when DataAccessException is thrown, which is
      // logged as several published rows for the id.
      result = (Component)getSqlMapClientTemplate().queryForObject("Components.getByComponentId", conds);
    } catch (DataAccessException e) { // more than one published row for the id
      log.fatal("Component id "+ componentId+" has more published component");
    }
    return result;
  }

  @Transactional( isolation = Isolation.SERIALIZABLE, propagation = Propagation.REQUIRED, readOnly = false)
  public void updateComponent (Component component) {
    // Locking ids keeps id allocation and the insert together for all threads sharing this
    // instance.
    synchronized(ids) {
      Map<String,Object> conds = new HashMap<String,Object>();
  
      Integer version = component.getVersion();
      Integer componentId = component.getComponentId();
      Integer objectId = ids.nextObjectId();
      // For a stored component the bean's version is ignored: if the highest stored version of
      // component 5 is 4, the new row gets 5. The old rows are unpublished before the insert. A
      // new component gets the next component id and keeps the bean's version.
      if ( componentId.intValue() > 0 ) {
        conds.put("componentId",componentId);
        // the new version follows the highest stored version
        version = (Integer)getSqlMapClientTemplate().queryForObject("Components.maxVersion", conds);
        version = version+1;
        conds.clear();
        conds.put("componentId",componentId);
        getSqlMapClientTemplate().update("Components.unpublish", conds);
      } else {
        componentId = ids.nextComponentId();
      }
      // Clearing removes the keys used by the maxVersion and unpublish queries, so the insert map
      // holds only its own values.
      conds.clear();
      conds.put("componentId",componentId);
      conds.put("objectId",objectId);
      conds.put("version",version);
      conds.put("typeId",component.getTypeId());
      conds.put("name",component.getName());
      Long crated = System.currentTimeMillis();
      conds.put("created",crated);
      getSqlMapClientTemplate().insert("Components.save", conds);
      // Written back after the insert so the caller holds the stored ids; contents are then saved
      // against this objectId.
      component.setVersion(version);
      component.setObjectId(objectId);
      component.setComponentId(componentId);
      component.setCreated(crated);
    }
  }

  @Transactional( isolation = Isolation.SERIALIZABLE, propagation = Propagation.REQUIRED, readOnly = false)
  public void removeComponent(Component component) {
    // Only unpublishes; an id of zero or less means nothing was stored, so nothing changes.
    if ( component.getComponentId().intValue() > 0 ) {
      Map<String,Integer> conds = new HashMap<String,Integer>();
      conds.put("componentId",component.getComponentId());
      getSqlMapClientTemplate().update("Components.unpublish", conds);
    }
  }

  public Collection getComponentCollection(int type) {
    Map<String,Integer> conds = new HashMap<String,Integer>();
    // A type of zero or less adds no typeId condition, so components of all types are listed.
    if ( type > 0 ) {
      conds.put("typeId", type);
    }
    return getSqlMapClientTemplate().queryForList("Components.getComponentCollection", conds);
  }

  public Collection getComponentCollection(int type, Map conds) {
    Set<Integer> result = new HashSet<Integer>();
    Iterator iterator = conds.keySet().iterator();
    // One query per metatag key. The first key's ids seed the set, and each later result keeps
    // only the common ids: {3,4} then {4,9} give {4}. Values other than String, Integer or Set
    // produce no patterns and are skipped, though numberCond still advances. An empty map yields
    // an empty set.
    int numberCond = 1;
    while ( iterator.hasNext() ) {
      Integer metatag = (Integer)iterator.next();
      Map<String,Object> conds2 = new HashMap<String,Object>();
      conds2.put("typeId",type);
      conds2.put("metatagId",metatag);
      Object pattern = conds.get(metatag);
      List<String> listPatterns = new ArrayList<String>();
      boolean tooLong = false;
      if ( pattern instanceof String || pattern instanceof Integer ) {
        tooLong = pattern.toString().length() > 99;
        listPatterns.add(pattern.toString());
      } else if ( pattern instanceof Set ) {
        for ( Object setEntry: (Set)pattern ) {
          tooLong = (setEntry.toString().length() > 99) && !tooLong;
          listPatterns.add(setEntry.toString());
        }
      }
      conds2.put("listContents", listPatterns);
      if (listPatterns.size()>0) {
        Collection subResult;
        if ( !tooLong ) {
          subResult = getComponentCollectionByContentValue(conds2);
        } else {
          subResult = getComponentCollectionByContentValue(conds2);
        }
        if ( numberCond == 1 ) {
          result.addAll(subResult);
        } else {
          Iterator i = result.iterator();
          while ( i.hasNext() ) {
            Integer id = (Integer)i.next();
            if ( !subResult.contains(id) ) {
              i.remove();
            }
          }
          i = subResult.iterator();
          while ( i.hasNext() ) {
            Integer id = (Integer)i.next();
            if ( !result.contains(id) ) {
              i.remove();
            }
          }
        }
      }
      numberCond++;
    }
    return result;
  }

  /**
   * start is the number of rows skipped and count the largest number of rows returned.
   */
  public Collection getUnpublishComponentCollection(int start, int count) {
    return getSqlMapClientTemplate().queryForList("Components.getAllUnpublish", null, start, count);
  }

  private Collection getComponentCollectionByContentValue(Map conds) {
    return getSqlMapClientTemplate().queryForList("Components.getComponentCollectionByContentValue", conds);
  }

  private Collection getComponentCollectionByMetaindexValue(Map conds) {
    return getSqlMapClientTemplate().queryForList("Components.getComponentCollectionByMetaindexValue", conds);
  }
}
