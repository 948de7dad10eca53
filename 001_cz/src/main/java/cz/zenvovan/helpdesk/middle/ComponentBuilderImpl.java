/*
 * Builds helpdesk domain objects from stored components, and finds, lists and deletes them by
 * metatag conditions. Some typed getters ask the shared static cache for an object by id and type,
 * and fall back to a new unsaved object when the cache gives null. The others create the object
 * through HelpdeskFactory and fill it directly with initComponent. initComponent loads the
 * component row and its metatag contents from the ComponentDbDomain access objects for positive
 * ids, and builds a blank Component otherwise. The lookup-by-key and delete-by-key methods query
 * collections of ids with a map from metatag id to value, then fetch each hit by id.
 */
package cz.zenvovan.helpdesk.middle;

import cz.zenvovan.helpdesk.access.ComponentAccess;
import cz.zenvovan.helpdesk.access.ComponentDbDomain;
import cz.zenvovan.helpdesk.access.ContentAccess;
import cz.zenvovan.helpdesk.access.MetatagsetAccess;
import cz.zenvovan.helpdesk.cache.Artefact;
import cz.zenvovan.helpdesk.cache.Narthex;
import cz.zenvovan.helpdesk.cache.Pattern;
import cz.zenvovan.helpdesk.cache.SimpleCache;
import cz.zenvovan.helpdesk.cache.Stock;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.metadata.Component;
import cz.zenvovan.helpdesk.metadata.Metatagset;
import cz.zenvovan.jobpool.beans.CustomerConfigureComponent;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.webservice.ConnectorConfigureComponent;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class ComponentBuilderImpl implements Stock, ComponentBuilder 
{
	Logger log= Logger.getLogger(ComponentBuilderImpl.class);
	
    /**
     * Static, so every instance shares one cache. The first constructor call creates it, and later
     * instances reuse it and ignore their own size argument.
     */
    protected static Narthex cache;

    /**
     * Returns null until the first instance has been constructed. removeComponent uses it to evict
     * entries.
     */
    public static Narthex getCache()
    {
        return ComponentBuilderImpl.cache;
    }

    public ComponentBuilderImpl(int size)
    {
        // Only the first construction creates the cache. A size of 0 is replaced by the default of
        // 30000000 before that.
        if(cache == null) {
        	if (size==0) {
        		size= 30000000;
        		log.info("Cache set default to "+size);
        	}
        	// The builder hands itself to the cache as its Stock, the role in which
        	// get(Pattern,int) turns an id pattern and a type into a component.
        	cache= new SimpleCache(this, size);
        }
    }
    
    public Artefact get(Pattern pattern, int patternType)
    {
        // The pattern must be an IdPattern, or the cast throws ClassCastException.
        final int id = ((IdPattern)pattern).intValue();
        // Ids below 1, such as the -1 used for empty objects, give null instead of a database
        // load. Any other id is built by getComponent for the given type.
        if (id < 1) return null;
		return getComponent(id,patternType);
    }
    
    /**
     * Maps a type code to its class: 2 pool, 3 inquiry, 4 mapping, 5 comment, 6 filter, 8 comment
     * mapping, 9 user filter, and 11, 12, 13 and 15 for the dynamic field classes. These are
     * exactly the codes the cached getters pass to cache.get. Any other code returns null, so
     * types such as 7, 10 or 14 are built only by their own getters.
     */
    protected AbstractComponent getComponent(int componentId, int type)
	{
		if (type == 3) {
			// Each branch creates the object by its fully qualified class name through a new
			// HelpdeskFactory instance, casts it, and fills it through initComponent.
			HelpdeskInquiry obj= (HelpdeskInquiry)(HelpdeskFactory.newInstance().newObject("cz.zenvovan.helpdesk.middle.HelpdeskInquiry"));
			initComponent( componentId, type, obj);
			return obj;
		
		} else if ( type == 2 ) {
			HelpdeskPool obj= (HelpdeskPool)(HelpdeskFactory.newInstance().newObject("cz.zenvovan.helpdesk.middle.HelpdeskPool"));
			initComponent( componentId, type, obj);
			return obj;
			
		} else if ( type == 5 ) {
			HelpdeskComment obj= (HelpdeskComment)(HelpdeskFactory.newInstance().newObject("cz.zenvovan.helpdesk.middle.HelpdeskComment"));
			initComponent( componentId, type, obj);
			return obj;
			
		} else if ( type == 8 ) {
			HelpdeskCommentMapping obj= (HelpdeskCommentMapping)(HelpdeskFactory.newInstance().newObject("cz.zenvovan.helpdesk.middle.HelpdeskCommentMapping"));
			initComponent( componentId, type, obj);
			return obj;
			
		} else if ( type == 4 ) {
			HelpdeskMapping obj= (HelpdeskMapping)(HelpdeskFactory.newInstance().newObject("cz.zenvovan.helpdesk.middle.HelpdeskMapping"));
			initComponent( componentId, type, obj);
			return obj;

		} else if ( type == 11 ) {
			HelpdeskDynamicField obj= (HelpdeskDynamicField)(HelpdeskFactory.newInstance().newObject("cz.zenvovan.helpdesk.middle.HelpdeskDynamicField"));
			initComponent( componentId, type, obj);
			return obj;
			
		} else if ( type == 12 ) {
			HelpdeskUsedDynamicField obj= (HelpdeskUsedDynamicField)(HelpdeskFactory.newInstance().newObject("cz.zenvovan.helpdesk.middle.HelpdeskUsedDynamicField"));
			initComponent( componentId, type, obj);
			return obj;
			
		} else if ( type == 13 ) {
			HelpdeskOptionDynamicField obj= (HelpdeskOptionDynamicField)(HelpdeskFactory.newInstance().newObject("cz.zenvovan.helpdesk.middle.HelpdeskOptionDynamicField"));
			initComponent( componentId, type, obj);
			return obj;
			
		} else if ( type == 15 ) {
			HelpdeskDynamicLabel obj= (HelpdeskDynamicLabel)(HelpdeskFactory.newInstance().newObject("cz.zenvovan.helpdesk.middle.HelpdeskDynamicLabel"));
			initComponent( componentId, type, obj);
			return obj;
			
		}else if ( type == 6 ) {
			HelpdeskFilter obj= (HelpdeskFilter)(HelpdeskFactory.newInstance().newObject("cz.zenvovan.helpdesk.middle.HelpdeskFilter"));
			initComponent( componentId, type, obj);
			return obj;
			
		}else if ( type == 9 ) {
			HelpdeskUserFilter obj= (HelpdeskUserFilter)(HelpdeskFactory.newInstance().newObject("cz.zenvovan.helpdesk.middle.HelpdeskUserFilter"));
			initComponent( componentId, type, obj);
			return obj;
		}
		else
			return null;
	}
    
    /**
     * Type 1 is built directly with no cache lookup, so each call creates and loads a new object.
     */
    public Test getTest(int componentId)
	{
		Test test=(Test)(HelpdeskFactory.newInstance().newObject("cz.zenvovan.helpdesk.middle.Test"));
		initComponent( componentId, 1, test);
		return test;
	}

    /**
     * The no-argument getters return a new, unsaved object. Id -1 makes initComponent build a
     * blank Component of the given type instead of reading the database.
     */
    public HelpdeskPool getHelpdeskPool()
	{
		return (HelpdeskPool)getComponent(-1, 2);
	}

	public HelpdeskInquiry getHelpdeskInquiry()
	{
		return (HelpdeskInquiry)getComponent(-1,3);
	}
	public HelpdeskComment getHelpdeskComment()
	{
		return (HelpdeskComment)getComponent(-1,5);
	}
	public HelpdeskConfig getHelpdeskConfig()
	{
		return getHelpdeskConfig(-1);
	}
	public FilterIndex getFilterIndex()
	{
		return getFilterIndex(-1);
	}
	public FilterIndexScheduled getFilterIndexScheduled() {
		return getFilterIndexScheduled(-1);
	}
	public HelpdeskFilter getHelpdeskFilter()
	{
		return (HelpdeskFilter)getComponent(-1,6);
	}
	public HelpdeskLabel getHelpdeskLabel()
	{
		return getHelpdeskLabel(-1);
	}
	public HelpdeskMapping getHelpdeskMapping()
	{
		return (HelpdeskMapping)getComponent(-1,4);
	}
	public HelpdeskCommentMapping getHelpdeskCommentMapping()
	{
		return (HelpdeskCommentMapping)getComponent(-1,8);
	}
	
	/** Function return HelpdeskPool object according by its component id.
	 * If object is not found, return empty object.
	 * @param componentId
	 */
	public HelpdeskPool getHelpdeskPool(int componentId)
	{
		// A null from the cache is replaced by an empty pool from getHelpdeskPool(), so the caller
		// gets an unsaved object with id -1 rather than null.
		HelpdeskPool c= (HelpdeskPool)cache.get(new IdPattern(componentId), 2);
		return (c!=null) ? c : getHelpdeskPool();
	}
	
	/** Function return HelpdeskPool object mapping according by their JobpoolId.
	 * If object does not exists, return null.
	 * @param jpid jobpoolId from taskpool component format
	 */
	public HelpdeskPool getHelpdeskPoolByJpid( int jpid)
	{
		// Searches mappings whose metatag 48 equals the jpid as a string. Only the first hit is
		// used, and its metatag 49 is read as the pool's component id. Example: jpid 7 gives the
		// condition {48: "7"}; if mapping 120 matches and its metatag 49 holds 35, the result is
		// getHelpdeskPool(35).
		Map<Integer, String> map= new HashMap<Integer, String>();
		map.put(48, String.valueOf(jpid));
		Collection coll= getHelpdeskMappingCollection( map);
		Iterator iter= coll.iterator();
		int componentId= -1;
		if( iter.hasNext()) {
			int id= ((Integer)iter.next()).intValue();
			HelpdeskMapping mapping= getHelpdeskMapping( id);
			componentId= mapping.getMetatagAsInt(49);
			mapping.close();
		}
		// -1 means no mapping matched, or the mapping's metatag 49 held -1, and gives null. Any
		// other id goes through the cached pool getter.
		return (componentId==-1) ? null : getHelpdeskPool( componentId);
	}
	
	/**
     * Function return jobpool. If mapping not found returns 0;
     */
    public Integer getJobpoolByComponentPoolId(int poolId){
        
        // Reverses getHelpdeskPoolByJpid: it matches metatag 49 against the pool id and reads
        // metatag 48 from the first mapping. With no match the result is 0, not null, and the int
        // is boxed on return.
        Map<Integer, String> map= new HashMap<Integer, String>();
        map.put(49, String.valueOf(poolId));
        Collection coll= getHelpdeskMappingCollection( map);
        Iterator iter= coll.iterator();
        int jobpoolId= 0;
        if( iter.hasNext()) {
            int id= ((Integer)iter.next()).intValue();
            HelpdeskMapping mapping= getHelpdeskMapping( id);
            jobpoolId= mapping.getMetatagAsInt(48);
            mapping.close();
        }
        return jobpoolId;
    }
    
	/** Function return HelpdeskComment object mapping according by their HelpdeskServicesId.
	 * If object does not exists, return null.
	 * @param hsid helpdeskServicesId
	 */
	public HelpdeskComment getHelpdeskCommentByHsid( int hsid)
	{
		// Same pattern on comment mappings. Metatag 207 holds the searched hsid, and metatag 208
		// of the first match is the comment's component id. -1 on no match gives null.
		Map<Integer, String> map= new HashMap<Integer, String>();
		map.put(207, String.valueOf(hsid));
		Collection coll= getHelpdeskCommentMappingCollection( map);
		Iterator iter= coll.iterator();
		int componentId= -1;
		if( iter.hasNext()) {
			int id= ((Integer)iter.next()).intValue();
			HelpdeskCommentMapping mapping= getHelpdeskCommentMapping( id);
			componentId= mapping.getMetatagAsInt(208);
			mapping.close();
		}
		return (componentId==-1) ? null : getHelpdeskComment( componentId);
	}
	
	
	/** Function return getHelpdeskInquiry object mapping according by their jId in the HelpdeskServices.
	 * If object does not exists, return null.
	 * @param jid
	 */
	public HelpdeskInquiry getHelpdeskInquiryByJid( int jid)
	{
		// Inquiries are filtered on their own metatag 53, not through a mapping. The condition
		// value here is an Integer, not a string as in the mapping lookups, and the first id
		// returned is loaded through the cached getter.
		Map<Integer, Integer> conds= new HashMap<Integer, Integer>();
		conds.put(53, jid);
		Collection coll= getHelpdeskInquiryCollection( conds);
		Iterator iter= coll.iterator();
		if( iter.hasNext()) {
			Integer cid= (Integer)iter.next();
			return getHelpdeskInquiry( cid.intValue());
		}
		return null;
	}
	
	/** Function delete HelpdeskPool object mapping according by their JobpoolId.
	 * If object does not exists do nothing.
	 * @param keys jobpoolIds
	 */
	public void deleteHelpdeskPoolByJpid( Set keys)
	{
		// The whole key set is passed as a single condition value for metatag 48, and every
		// mapping returned is processed, not just the first.
		Map<Integer, Set> map= new HashMap<Integer, Set>();
		map.put(48, keys);
		Collection coll= getHelpdeskMappingCollection( map);
		Iterator iter= coll.iterator();
		int componentId= -1;
		while( iter.hasNext()) {
			int id= ((Integer)iter.next()).intValue();
			HelpdeskMapping mapping= getHelpdeskMapping( id);
			componentId= mapping.getMetatagAsInt(49);
			// The pool is fetched before the mapping is removed, because its id is read from the
			// mapping's metatag 49. The mapping is then removed ahead of the pool.
			HelpdeskPool helpdeskPool= getHelpdeskPool( componentId);
			mapping.remove();
			helpdeskPool.remove();
		}
	}
	
	/** Function delete HelpdeskComment object mapping according by their HelpdeskServicesId.
	 * If object does not exists, do nothing
	 * @param keys helpdeskServicesIds
	 */
	public void deleteHelpdeskCommentByHsid( Set keys)
	{
		// Same cascade as deleteHelpdeskPoolByJpid, on comment mappings. Metatag 207 takes the set
		// of hsids, and for each hit both the mapping and the comment named by its metatag 208 are
		// removed.
		Map<Integer, Set> map= new HashMap<Integer, Set>();
		map.put(207, keys);
		Collection coll= getHelpdeskCommentMappingCollection( map);
		Iterator iter= coll.iterator();
		int componentId= -1;
		while( iter.hasNext()) {
			int id= ((Integer)iter.next()).intValue();
			HelpdeskCommentMapping mapping= getHelpdeskCommentMapping( id);
			componentId= mapping.getMetatagAsInt(208);
			HelpdeskComment helpdeskComment= getHelpdeskComment( componentId);
			mapping.remove();
			helpdeskComment.remove();
		}
	}
	
	
	/** Function delete HelpdeskInquiry object mapping according by HelpdeskServices jId
	 * If object does not exists, do nothing
	 * @param keys jIds
	 */
	public void deleteHelpdeskInquiryByJid( Set keys)
	{
		// Every inquiry whose metatag 53 matches the key set is loaded and removed. No mapping
		// objects are involved.
		Map<Integer, Set> conds= new HashMap<Integer, Set>();
		conds.put(53, keys);
		Collection coll= getHelpdeskInquiryCollection( conds);
		Iterator iter= coll.iterator();
		while( iter.hasNext()) {
			Integer cid= (Integer)iter.next();
			HelpdeskInquiry helpdeskInquiry= getHelpdeskInquiry( cid.intValue());
			helpdeskInquiry.remove();
		}
	}
	
	
	/** Function delete HelpdeskFilter object mapping according by their UserId.
	 * If object does not exists do nothing.
	 * @param userId
	 */
	public void deleteHelpdeskFilterByUserId( Integer userId)
	{
		// Setting Map
		Map<Integer, Integer> conds= new HashMap<Integer, Integer>();
		// Metatag 212 selects the filters by user id. For each filter, the user filters that
		// reference it through metatag 214 (see deleteHelpdeskUserFilter) are removed first, then
		// the filter itself.
		conds.put(212, userId);
		Collection coll= getHelpdeskFilterCollection( conds);
		
		// Loop at collection, delete every Filters
		for( Object element: coll) {
			Integer cid= (Integer)element;
			HelpdeskFilter helpdeskFilter= getHelpdeskFilter( cid.intValue());
			deleteHelpdeskUserFilter( cid);
			helpdeskFilter.remove();
		}
	}
	
	/** Function delete HelpdeskFilter object mapping according by Jobpool id.
	 * If object does not exists do nothing.
	 * @param poolId
	 */
	public void deleteHelpdeskFilterByJobpoolId( Integer poolId)
	{
		// Setting Map
		Map<Integer, Integer> conds= new HashMap<Integer, Integer>();
		// Same cascade as deleteHelpdeskFilterByUserId, but the filters are selected by metatag
		// 217 holding the jobpool id.
		conds.put(217, poolId);
		Collection coll= getHelpdeskFilterCollection( conds);
		
		// Loop at collection, delete every Filters
		for( Object element: coll) {
			Integer cid= (Integer)element;
			HelpdeskFilter helpdeskFilter= getHelpdeskFilter( cid.intValue());
			deleteHelpdeskUserFilter( cid);
			helpdeskFilter.remove();
		}
	}
	
	
	/** Function delete HelpdeskUserFilter object mapping according by their filter id.
	 * If object does not exists do nothing.
	 * @param filterId
	 */
	public void deleteHelpdeskUserFilter( Integer filterId)
	{
		// Setting Map
		Map<Integer, Integer> conds= new HashMap<Integer, Integer>();
		// Selects the user filters whose metatag 214 equals the filter id and removes each one. An
		// empty result removes nothing.
		conds.put(214, filterId);
		Collection coll= getHelpdeskUserFilterCollection( conds);
		
		// Loop 
		for( Object element: coll) {
			Integer cid= (Integer)element;
			HelpdeskUserFilter helpdeskUserFilter= getHelpdeskUserFilter( cid.intValue());
			helpdeskUserFilter.remove();
		}
	}
	
	
	/** Function delete HelpdeskDynamicField with its labels and options.
	 * If object does not exists do nothing.
	 * @param cmid 
	 */
	public void deleteHelpdeskDynamicField( int cmid)
	{
		// Setting Map
		Map<Integer, Integer> conds= new HashMap<Integer, Integer>();
		// Metatag 234 is the key that getHelpdeskDynamicFieldByName fills with a customer id, so
		// each field matched on it is removed together with its dependents.
		conds.put(234, cmid);
		Collection coll= getHelpdeskDynamicFieldCollection( conds);
		
		// Loop at collection, delete dynamicField every Labels and Options
		Iterator iter= coll.iterator();
		while( iter.hasNext()) {
			Integer cid= (Integer)iter.next();
			HelpdeskDynamicField helpdeskDynamicField= getHelpdeskDynamicField( cid.intValue());
			// Order for each field: its options and their labels (metatag 235 equal to the field
			// id), then the field's own labels, then the field.
			deleteHelpdeskOptionDynamicField( cid);
			helpdeskDynamicField.deleteLabels();
			helpdeskDynamicField.remove();
		}		
	}
	
	/** Function delete HelpdeskUsedDynamicField objects of the given HelpdeskDynamicFields.
	 * If object does not exists do nothing.
	 * @param keys - set of ids of HelpdeskDynamicField
	 */
	public void deleteHelpdeskUsedDynamicField( Set keys)
	{
		// Metatag 227 of the used fields is matched against the whole set of dynamic field ids.
		// Each hit is removed, and the dynamic fields themselves are left in place.
		Map<Integer, Set> conds= new HashMap<Integer, Set>();
		conds.put(227, keys);
		Collection coll= getHelpdeskUsedDynamicFieldCollection( conds);
		
		// Loop at collection, delete Used Fields
		Iterator iter= coll.iterator();
		while( iter.hasNext()) {
			Integer cid= (Integer)iter.next();
			HelpdeskUsedDynamicField helpdeskUsedDynamicField= getHelpdeskUsedDynamicField( cid.intValue());
			helpdeskUsedDynamicField.remove();
		}		
	}
	
	/** Function delete HelpdeskOptionDynamicField object with dependent labels. 
	 * Optins are deleted when its DynamicField is deleted.
	 * If object does not exists do nothing.
	 * @param fid - id of HelpdeskDynamicField
	 */
	public void deleteHelpdeskOptionDynamicField( int fid)
	{
		// Setting Map
		Map<Integer, Integer> conds= new HashMap<Integer, Integer>();
		// Options belong to a field through metatag 235. Each option's labels are deleted before
		// the option, the same order deleteHelpdeskDynamicField uses for the field.
		conds.put(235, fid);
		Collection coll= getHelpdeskOptionDynamicFieldCollection( conds);
		
		// Loop , Delete labels
		Iterator iter= coll.iterator();
		while( iter.hasNext()) {
			Integer cid= (Integer)iter.next();
			HelpdeskOptionDynamicField helpdeskOptionDynamicField= getHelpdeskOptionDynamicField( cid.intValue());
			helpdeskOptionDynamicField.deleteLabels();
			helpdeskOptionDynamicField.remove();
		}
		
	}
	
	/**
	 * Removes every AbcComponent whose metatag 239 equals cmid. Each one is built through
	 * getAbcComponent, which reads the database directly instead of using the cache.
	 */
	public void deleteABC( int cmid)
	{
		// Setting Map
		Map<Integer, Integer> conds= new HashMap<Integer, Integer>();
		conds.put(239, cmid);
		Collection coll= getAbcCollection( conds);
		
		// Loop 
		Iterator iter= coll.iterator();
		while( iter.hasNext()) {
			Integer cid= (Integer)iter.next();
			AbcComponent abc= getAbcComponent( cid.intValue());
			abc.remove();
		}		
	}
	
    
	public int count=0;
	
	/**
	 * Funkce vrací objekt HelpdeskInquiry. Je-li v nabídce objekt vrátí ho, jinak
	 * vrátí prázdný objekt.
	 * @param componentId
	 */
	public HelpdeskInquiry getHelpdeskInquiry(final int componentId)
	{
		HelpdeskInquiry c= (HelpdeskInquiry)cache.get(new IdPattern(componentId), 3);
		return (c!=null) ? c : getHelpdeskInquiry();
	}
	/**
	 * Config (10), filter index (14), scheduled filter index (16) and label (7) bypass the cache.
	 * Each call creates a new object and, for ids above 0, reads it from the database again.
	 */
	public HelpdeskConfig getHelpdeskConfig( int componentId)
	{
		HelpdeskConfig obj= (HelpdeskConfig)(HelpdeskFactory.newInstance().newObject("cz.zenvovan.helpdesk.middle.HelpdeskConfig"));
	    initComponent( componentId, 10, obj); 
		return obj;
		
	}
	public FilterIndex getFilterIndex(int componentId)
	{
		FilterIndex obj= (FilterIndex)(HelpdeskFactory.newInstance().newObject("cz.zenvovan.helpdesk.middle.FilterIndex"));
	    initComponent( componentId,14, obj); 
		return obj;		
	}
	
	public FilterIndexScheduled getFilterIndexScheduled(int componentId)
	{
		FilterIndexScheduled obj= (FilterIndexScheduled)(HelpdeskFactory.newInstance().newObject("cz.zenvovan.helpdesk.middle.FilterIndexScheduled"));
	    initComponent( componentId,16, obj); 
		return obj;		
	}
	public HelpdeskComment getHelpdeskComment( int componentId)
	{
		HelpdeskComment c= (HelpdeskComment)cache.get(new IdPattern(componentId), 5);
		return (c!=null) ? c : getHelpdeskComment();
	}

	public HelpdeskFilter getHelpdeskFilter( int componentId)
	{
		HelpdeskFilter c= (HelpdeskFilter)cache.get(new IdPattern(componentId), 6);
		return (c!=null) ? c : getHelpdeskFilter();
	}
	
	public HelpdeskLabel getHelpdeskLabel(int componentId)
	{
		HelpdeskLabel comp= (HelpdeskLabel)(HelpdeskFactory.newInstance().newObject("cz.zenvovan.helpdesk.middle.HelpdeskLabel"));
		initComponent( componentId, 7, comp);
		return comp;
	}

	public HelpdeskMapping getHelpdeskMapping( int componentId)
	{
		HelpdeskMapping c= (HelpdeskMapping)cache.get(new IdPattern(componentId), 4);
		return (c!=null) ? c : getHelpdeskMapping();
	}
	public HelpdeskCommentMapping getHelpdeskCommentMapping( int componentId)
	{
		HelpdeskCommentMapping c= (HelpdeskCommentMapping)cache.get(new IdPattern(componentId), 8);
		return (c!=null) ? c : getHelpdeskCommentMapping();
	}


	// collections
	public Collection getTestCollection()
	{
		// Each collection getter returns what ComponentAccess gives for its type code. The callers
		// in this class cast each element to an Integer component id.
		return getComponentCollection(1);
	}	
	public Collection getHelpdeskPoolCollection()
	{
		return getComponentCollection(2);
	}
	
	public Collection getHelpdeskPoolCollection(Map conds)
	{
		return getComponentCollection(2, conds);
	}
	
	public Collection getHelpdeskInquiryCollection()
	{
		return getComponentCollection(3);
	}
	public Collection getFilterIndexCollection()
	{
		return getComponentCollection(14);
	}
	public Collection getHelpdeskFilterCollection()
	{
		return getComponentCollection(6);
	}
	public Collection getHelpdeskLabelCollection()
	{
		return getComponentCollection(7);
	}
	
	public Collection getHelpdeskInquiryCollection( Map conds)
	{
		return getComponentCollection(3, conds);
	}

	public Collection getHelpdeskMappingCollection()
	{
		return getComponentCollection(4);
	}

	public Collection getHelpdeskMappingCollection( Map conds)
	{
		return getComponentCollection(4, conds);
	}

	public Collection getHelpdeskCommentMappingCollection()
	{
		return getComponentCollection(8);
	}

	public Collection getHelpdeskCommentMappingCollection( Map conds)
	{
		return getComponentCollection(8, conds);
	}

	public Collection getHelpdeskCommentCollection()
	{
		return getComponentCollection(5);
	}

	public Collection getHelpdeskCommentCollection( Map conds)
	{
		return getComponentCollection(5, conds);
	}

	/**
	 * Takes a ComponentAccess from the ComponentDbDomain singleton on each call instead of holding
	 * one in a field.
	 */
	protected Collection getComponentCollection(int type)
	{
		ComponentAccess access= ComponentDbDomain.getInstance().getComponentAccess();
		return access.getComponentCollection( type);
	}

	protected Collection getComponentCollection()
	{
		// Type -1 is not one of the type codes used anywhere else in this class.
		return getComponentCollection(-1);
	}
       
    /**
     * The conds map is keyed by metatag id. Depending on the caller, its values are strings,
     * Integers, other objects or whole Sets, and the map is handed to the access layer as given.
     */
    protected Collection getComponentCollection(int type, Map conds)
	{
		ComponentAccess access= ComponentDbDomain.getInstance().getComponentAccess();
		return access.getComponentCollection( type, conds);
	}

	public Collection getHelpdeskUserFilterCollection()
	{
		return getComponentCollection(9);
	}
	
	public Collection getHelpdeskUserFilterCollection( Map conds)
	{
		return getComponentCollection(9, conds);
	}
	
	public Collection getHelpdeskConfigCollection( Map conds)
	{
		return getComponentCollection(10, conds);
	}
	public Collection getFilterIndexCollection( Map conds)
	{
		return getComponentCollection(14, conds);
	}
	public Collection getFilterIndexScheduledCollection( Map conds)
	{
		return getComponentCollection(16, conds);
	}
	public Collection getHelpdeskFilterCollection( Map conds)
	{
		return getComponentCollection(6, conds);
	}
	
	public HelpdeskUserFilter getHelpdeskUserFilter()
	{
		return (HelpdeskUserFilter)(getComponent(-1,9));
	}
	
	public HelpdeskUserFilter getHelpdeskUserFilter( int componentId)
	{
		HelpdeskUserFilter c= (HelpdeskUserFilter)cache.get(new IdPattern(componentId), 9);
		return (c!=null) ? c : getHelpdeskUserFilter();
	}
	
	public HelpdeskDynamicField getHelpdeskDynamicField()
	{
		return (HelpdeskDynamicField)(getComponent(-1,11));
	}
	
	public HelpdeskDynamicField getHelpdeskDynamicField( int componentId)
	{
		HelpdeskDynamicField c= (HelpdeskDynamicField)cache.get(new IdPattern(componentId), 11);
		return (c!=null) ? c : getHelpdeskDynamicField();
	}
	
	public Collection getHelpdeskDynamicFieldCollection()
	{
		return getComponentCollection(11);
	}
	
	public Collection getHelpdeskDynamicFieldCollection( Map conds)
	{
		return getComponentCollection(11, conds);
	}
	
	public HelpdeskDynamicField getHelpdeskDynamicFieldByName( String name, Integer customerId)
	{
		// Both conditions go in one map: metatag 234 with the customer id and metatag 289 with the
		// name. The first element is converted through toString and Integer.valueOf, so it must
		// print as a decimal integer. No match returns null, not an empty object.
		Map<Integer, Object> conds= new HashMap<Integer, Object>();
		conds.put(234, customerId);
		conds.put(289, name);
		Collection names=getHelpdeskDynamicFieldCollection( conds);
		if ( names.size() == 0) return null;
		return getHelpdeskDynamicField( Integer.valueOf(names.toArray()[0].toString()).intValue());
	}
	
	public HelpdeskUsedDynamicField getHelpdeskUsedDynamicField()
	{
		return (HelpdeskUsedDynamicField)(getComponent(-1,12));
	}
	
	public HelpdeskUsedDynamicField getHelpdeskUsedDynamicField( int componentId)
	{
		HelpdeskUsedDynamicField c= (HelpdeskUsedDynamicField)cache.get(new IdPattern(componentId), 12);
		return (c!=null) ? c : getHelpdeskUsedDynamicField();
	}
	
	public Collection getHelpdeskUsedDynamicFieldCollection()
	{
		return getComponentCollection(12);
	}
	
	public Collection getHelpdeskUsedDynamicFieldCollection( Map conds)
	{
		return getComponentCollection(12, conds);
	}

	public HelpdeskOptionDynamicField getHelpdeskOptionDynamicField()
	{
		return (HelpdeskOptionDynamicField)(getComponent(-1,13));
	}
	
	public HelpdeskOptionDynamicField getHelpdeskOptionDynamicField( int componentId)
	{
		HelpdeskOptionDynamicField c= (HelpdeskOptionDynamicField)cache.get(new IdPattern(componentId), 13);
		return (c!=null) ? c : getHelpdeskOptionDynamicField();
	}
	
	public Collection getHelpdeskOptionDynamicFieldCollection()
	{
		return getComponentCollection(13);
	}
	
	public Collection getHelpdeskOptionDynamicFieldCollection( Map conds)
	{
		return getComponentCollection(13, conds);
	}

	public HelpdeskDynamicLabel getHelpdeskDynamicLabel()
	{
		return (HelpdeskDynamicLabel)(getComponent(-1,15));
	}
	
	public HelpdeskDynamicLabel getHelpdeskDynamicLabel( int componentId)
	{
		HelpdeskDynamicLabel c= (HelpdeskDynamicLabel)cache.get(new IdPattern(componentId), 15);
		return (c!=null) ? c : getHelpdeskDynamicLabel();
	}
	
	public Collection getHelpdeskDynamicLabelCollection()
	{
		return getComponentCollection(15);
	}
	
	public Collection getHelpdeskDynamicLabelCollection( Map conds)
	{
		return getComponentCollection(15, conds);
	}
	
	public CategoryType getCategoryType()
	{
		return getCategoryType(-1);
	}

	public CategoryType getCategoryType( int componentId)
	{
		// Category type (17), category object (18), address (22), address history (20), pool
		// object (19), company (21), person (23), AbcComponent (24), access role (25), access user
		// (26), connector configuration (27) and customer configuration (28) all follow this
		// uncached pattern: a factory object filled by initComponent.
		CategoryType categoryType=(CategoryType)(HelpdeskFactory.newInstance().newObject("cz.zenvovan.helpdesk.middle.CategoryType"));
		initComponent( componentId, 17, categoryType);
		return categoryType;
	}
	
	public Collection getCategoryTypeCollection()
	{
		return getComponentCollection(17);
	}

	public Collection getCategoryTypeCollection( Map conds)
	{
		return getComponentCollection(17, conds);
	}
	
	public CategoryObject getCategoryObject()
	{
		return getCategoryObject(-1);
	}
	
	public CategoryObject getCategoryObject( int componentId)
	{
		CategoryObject categoryObject=(CategoryObject)(HelpdeskFactory.newInstance().newObject("cz.zenvovan.helpdesk.middle.CategoryObject"));
		initComponent( componentId, 18, categoryObject);
		return categoryObject;
	}
	
	public Collection getCategoryObjectCollection()
	{
		return getComponentCollection(18);
	}
	
	public Collection getCategoryObjectCollection( Map conds)
	{
		return getComponentCollection(18, conds);
	}
    
    //Adress book
    public Address getAddress() {
        return getAddress(-1);
    }
    
    public Address getAddress(int componentId) {
        Address address = (Address)(HelpdeskFactory.newInstance().newObject
                                    ("cz.zenvovan.helpdesk.middle.Address"));
        initComponent(componentId, 22, address);
        return address;
    }
    
    public Collection getAddressCollection() {
        return getComponentCollection(22);
    }
    
    public Collection getAddressCollection(Map conds) {
        return getComponentCollection(22, conds);
    }
    
    //Address history
    public AddressHistory getAddressHistory() {
        return getAddressHistory(-1);
    }
    
    public AddressHistory getAddressHistory(int componentId) {
        AddressHistory addressHistory = (AddressHistory)(HelpdeskFactory.newInstance().newObject
                                    ("cz.zenvovan.helpdesk.middle.AddressHistory"));
        initComponent(componentId, 20, addressHistory);
        return addressHistory;
    }
    
    public Collection getAddressHistoryCollection() {
        return getComponentCollection(20);
    }
    
    public Collection getAddressHistoryCollection(Map conds) {
        return getComponentCollection(20, conds);
    }
    
    //Helpdesk pool object
    public HelpDeskPoolObject getHelpDeskPoolObject() {
        return getHelpDeskPoolObject(-1);
    }
    
    public HelpDeskPoolObject getHelpDeskPoolObject(int componentId) {
        HelpDeskPoolObject helpdeskPoolObject = (HelpDeskPoolObject) (HelpdeskFactory.newInstance()
                 .newObject("cz.zenvovan.helpdesk.middle.HelpDeskPoolObject"));
        initComponent(componentId, 19, helpdeskPoolObject);
        return helpdeskPoolObject;
    }
    
    public Collection getHelpDeskPoolObjectCollection() {
        return getComponentCollection(19);
    }
    
    public Collection getHelpDeskPoolObjectCollection(Map conds) {
        return getComponentCollection(19, conds);
    }
    
    //Company
    public Company getCompany() {
        return getCompany(-1);
    }
    
    public Company getCompany(int componentId) {
        Company company = (Company) (HelpdeskFactory.newInstance()
                .newObject("cz.zenvovan.helpdesk.middle.Company"));
        initComponent(componentId, 21, company);
        return company;
    }
    
    public Collection getCompanyCollection() {
        return getComponentCollection(21);
    }
    
    public Collection getCompanyCollection(Map conds) {
        return getComponentCollection(21, conds);
    }
    
    //Person
    public Person getPerson() {
        return getPerson(-1);
    }
    
    public Person getPerson(int componentId) {
        Person person = (Person) (HelpdeskFactory.newInstance().newObject("cz.zenvovan.helpdesk.middle.Person"));
        initComponent(componentId, 23, person);
        return person;
    }
    
    public AbcComponent getAbcComponent() {
        return getAbcComponent(-1);
    }
    
    public AbcComponent getAbcComponent(int componentId) {
        AbcComponent c = (AbcComponent) (HelpdeskFactory.newInstance().newObject("cz.zenvovan.helpdesk.middle.AbcComponent"));
        initComponent(componentId, 24, c);
        return c;
    }
    
    public Collection getPersonCollection() {
        return getComponentCollection(23);
    }
    
    public Collection getAbcCollection() {
        return getComponentCollection(24);
    }
    
    public Collection getAbcCollection(Map conds) {
        return getComponentCollection(24, conds);
    }
    
    public Collection getPersonCollection(Map conds) {
        return getComponentCollection(23, conds);
    }
    
    public Map getHelpdeskCommentMappingMap(int jobId) {
        // The job id is passed to the taskpool domain as a string, and the history state ids it
        // returns go into a set, so duplicate ids collapse.
        Set<Integer> histIds = new HashSet<Integer>();
        histIds.addAll(TaskpoolLowLevelDomain.getInstance().getHistoryStates().getHistoryStateId(String.valueOf(jobId)));
        Map<Integer, Set> cond = new HashMap<Integer, Set>();
        // Finds the comment mappings whose metatag 207 is among those history state ids. The
        // result maps each mapping's metatag 207 value to its metatag 208 value. A later mapping
        // with the same 207 value replaces the earlier one in the HashMap.
        cond.put(207, histIds);
        Collection coll = getHelpdeskCommentMappingCollection(cond);
        Map<Integer, Integer> histMap = new HashMap<Integer, Integer>();
        for (Object element: coll) {
            int id = ((Integer) element).intValue();
            HelpdeskCommentMapping mapping = getHelpdeskCommentMapping(id);
            // When getMetatagAsInt throws NumberFormatException, the component id is printed to
            // standard output and that mapping is left out of the result.
            try {
                histMap.put(mapping.getMetatagAsInt(207),
                            mapping.getMetatagAsInt(208));
                mapping.close();
            } catch (NumberFormatException ex) {
                System.out.println("Error - componentId: " + id);
            }
        }
        return histMap;
    }
    
    //hd access roles
    public AddressBookAccessRole getAddressBookAccessRole() {
        return getAddressBookAccessRole(-1);
    }
    
    public AddressBookAccessRole getAddressBookAccessRole(int abRoleId) {
        AddressBookAccessRole abar = (AddressBookAccessRole) (HelpdeskFactory.newInstance().newObject("cz.zenvovan.helpdesk.middle.AddressBookAccessRole"));
        initComponent(abRoleId, 25, abar);
        return abar;
    }
    
    public Collection getAddressBookAccessRoleCollection() {
        return getComponentCollection(25);
    }
    
    public Collection getAddressBookAccessRoleCollection(Map conds) {
        return getComponentCollection(25, conds);
    }
    
    //hd access users
    
    public AddressBookAccessUser getAddressBookAccessUser() {
        return getAddressBookAccessUser(-1);
    }
    
    public AddressBookAccessUser getAddressBookAccessUser(int abUserId) {
        AddressBookAccessUser abau = (AddressBookAccessUser) (HelpdeskFactory.newInstance().newObject("cz.zenvovan.helpdesk.middle.AddressBookAccessUser"));
        initComponent(abUserId, 26, abau);
        return abau;
    }
    
    public Collection getAddressBookAccessUserCollection() {
        return getComponentCollection(26);
    }
    
    public Collection getAddressBookAccessUserCollection(Map conds) {
        return getComponentCollection(26, conds);
    }
    
    public ConnectorConfigureComponent getConnectorConfigureComponent(){
        return getConnectorConfigureComponent(-1);
    }
    
    public ConnectorConfigureComponent getConnectorConfigureComponent(int componentId){
        ConnectorConfigureComponent connectorConfigureComponent = (ConnectorConfigureComponent)(HelpdeskFactory.newInstance()
            .newObject("cz.zenvovan.webservice.ConnectorConfigureComponent"));
        initComponent(componentId, 27, connectorConfigureComponent);
        return connectorConfigureComponent;
    }
    
    public Collection getConnectorConfigureComponentCollection(){
        return getComponentCollection(27);
    }
    
    public Collection getConnectorConfigureComponentCollection(Map conds){
        return getComponentCollection(27, conds);
    }
    
    public CustomerConfigureComponent getCustomerConfigureComponent(){
        return getCustomerConfigureComponent(-1);
    }
    
    public CustomerConfigureComponent getCustomerConfigureComponent(int componentId){
        CustomerConfigureComponent connectorConfigureComponent = (CustomerConfigureComponent)(HelpdeskFactory.newInstance()
            .newObject("cz.zenvovan.jobpool.beans.CustomerConfigureComponent"));
        initComponent(componentId, 28, connectorConfigureComponent);
        return connectorConfigureComponent;
    }
    
    public CustomerConfigureComponent getCustomerConfigureById(int id){
        // Matches metatag 6100 against the id as a string and loads the first hit. With no hit, an
        // empty customer configuration with id -1 is returned instead of null.
        Map<Integer, String> map= new HashMap<Integer, String>();
        map.put(6100, String.valueOf(id));
        Collection c = getCustomerConfigureComponentCollection(map);
        Iterator iter = c.iterator();
        if (iter.hasNext()){
            int cid = ((Integer) iter.next()).intValue();
            return getCustomerConfigureComponent(cid);
        }
        return getCustomerConfigureComponent();
    }
    
    public Collection getCustomerConfigureComponentCollection(){
        return getComponentCollection(28);
    }
    
    public Collection getCustomerConfigureComponentCollection(Map conds){
        return getComponentCollection(28, conds);
    }
    
    public void initComponent( int componentId, int type, AbstractComponent comp)
    {
        // Metatag lists are cached per type in the static map from
        // AbstractComponentImpl.getMetatagsets(). The first call for a type loads its Metatagset
        // and stores the list, so later calls skip that query.
        List metatags = AbstractComponentImpl.getMetatagsets().get(type);
        Map<Integer, String> contents = new HashMap<Integer, String>();
        Component component;
        boolean inicialized = false;
        if (metatags == null) {
            MetatagsetAccess metatagsetAccess = ComponentDbDomain.getInstance().getMetatagsetAccess();
            Metatagset metatagset = metatagsetAccess.getMetatagset(type);
            metatags = metatagset.getMetatags();
            AbstractComponentImpl.getMetatagsets().put(type, metatags);
        }
        // Only positive ids are read from storage. The component row and its content map are
        // loaded, and the object is marked initialized, which later makes storeComponent remove
        // the old contents before writing.
        if (componentId > 0) {
            ComponentAccess componentAccess = ComponentDbDomain.getInstance().getComponentAccess();
            ContentAccess contentAccess = ComponentDbDomain.getInstance().getContentAccess();
            component = componentAccess.getComponent(componentId);
            contents = contentAccess.getContents(component);
            inicialized = true;
        } else {
            // new, not yet stored component
            component=(Component)HelpdeskFactory.newInstance().newObject("cz.zenvovan.helpdesk.metadata.Component");
            component.setTypeId( type);
            component.setComponentId(componentId);
            component.setName("xxx");
            component.setVersion(1);
        }
        // storeComponent takes the same triple of Component, contents and initialized flag that is
        // handed over here.
        comp.init( component, contents, inicialized);
    }
    
    
    public void storeComponent( Component component, Map<Integer, String> contents, boolean inicialized)
    {
        ComponentAccess componentAccess = ComponentDbDomain.getInstance().getComponentAccess();
        ContentAccess contentAccess = ComponentDbDomain.getInstance().getContentAccess();
        // The flag is the one initComponent sets only for ids above 0. A loaded component has its
        // old content rows removed before the update and the new write, while a component not
        // loaded from storage skips the removal.
        if( inicialized ) {
            contentAccess.removeContents(component);
        }
        componentAccess.updateComponent(component);
        contentAccess.setContents( contents, component);

        log.debug("Store");
        
    }

    public void removeComponent( Component component)
    {
        ComponentAccess componentAccess = ComponentDbDomain.getInstance().getComponentAccess();
        ContentAccess contentAccess = ComponentDbDomain.getInstance().getContentAccess();
        // Contents are removed before the component row, the reverse of the order in which
        // storeComponent writes them.
        contentAccess.removeContents( component);
        componentAccess.removeComponent( component);
        // Evicts the cached entry by id so the cached getters do not hand back the removed object.
        // Objects of uncached types have no entry to evict.
        getCache().remove(new IdPattern(component.getComponentId()));
        log.debug("Remove");
        
    }
    
    /**
     * Standalone timing check that uses no other part of the class. It puts 10000 Integer keys
     * into a synchronized HashMap, reads them back with keys parsed from strings, and prints the
     * elapsed milliseconds.
     */
    public static void main(String[] args) {
        Map hm = Collections.synchronizedMap( new HashMap());
        long s = System.currentTimeMillis();
        for ( int i = 0; i < 10000; i++) {
            hm.put( i, "long i" + i);
        }
        for ( int i = 0; i < 10000; i++) {
            hm.get( Integer.parseInt("" + i));
        }
        long e = System.currentTimeMillis();
        System.out.println( e-s+" ms" );
    }

}
