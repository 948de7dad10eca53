/*
 * Declares the middle-layer factory through which helpdesk components are obtained, queried and
 * persisted. Most component kinds follow one pattern: a no-argument getter, an int-keyed getter
 * for one record, and a Collection getter with an optional raw filter Map.
 * ComponentListenerForStore shows the write path: it calls getFilterIndexScheduled(), sets fields
 * on the result, then calls store() and close(). The delete, store and remove methods carry
 * read-write Spring transactions with READ_COMMITTED isolation and REQUIRED propagation, so they
 * join a caller's transaction or start one; initComponent alone is marked read-only.
 */
package cz.zenvovan.helpdesk.middle;

import cz.zenvovan.helpdesk.metadata.Component;
import cz.zenvovan.jobpool.beans.CustomerConfigureComponent;
import cz.zenvovan.webservice.ConnectorConfigureComponent;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public interface ComponentBuilder {
	public Test getTest(int idTest);
	/**
	 * Every Collection getter here returns a raw Collection, so the element type is unchecked and
	 * callers cast each element themselves.
	 */
	public Collection getTestCollection();
	
	/**
	 * Keys on the pool's own id (hpid); getHelpdeskPoolByJpid keys on job_pool_id and
	 * getJobpoolByComponentPoolId maps the former to the latter, so the two id spaces must not be
	 * mixed.
	 */
	public HelpdeskPool getHelpdeskPool(int hpid);
	/**
	 * Vrací Pool dle job_pool_id
	 * @param jpid
	 * @return
	 */
	public HelpdeskPool getHelpdeskPoolByJpid(int jpid);
	/**
	 * Vrací job_pool_id ke komponentě dle id poolu u komponenty
	 * @param hpid
	 * @return
	 */
	public Integer getJobpoolByComponentPoolId(int hpid);
	public HelpdeskPool getHelpdeskPool();
	public Collection getHelpdeskPoolCollection();
	/**
	 * Filters are passed as an untyped raw Map, so nothing at compile time checks which keys or
	 * values a caller puts in it.
	 */
	public Collection getHelpdeskPoolCollection(Map filter);

	/**
	 * @deprecated
	 * @return
	 */
	@Deprecated
	public HelpdeskComment getHelpdeskComment();
	/**
	 * @deprecated
	 * @return
	 */
	@Deprecated
	public HelpdeskComment getHelpdeskComment(int hcid);
	/**
	 * @deprecated
	 * @return
	 */
	@Deprecated
	public HelpdeskComment getHelpdeskCommentByHsid(int hsid);
	public Collection getHelpdeskFilterCollection();
	
	public Collection getHelpdeskLabelCollection();
	
	public HelpdeskFilter getHelpdeskFilter();
	public HelpdeskFilter getHelpdeskFilter(int fid);
	
	public HelpdeskLabel getHelpdeskLabel();
	public HelpdeskLabel getHelpdeskLabel(int fid);
	
	/**
	 * @deprecated
	 * @return
	 */
	@Deprecated
	public HelpdeskInquiry getHelpdeskInquiry(int hsid);
	/**
	 * @deprecated
	 * @param jid
	 * @return
	 */
	@Deprecated
	public HelpdeskInquiry getHelpdeskInquiryByJid(int jid);
	/**
	 * @deprecated
	 * @return
	 */
	@Deprecated
	public HelpdeskInquiry getHelpdeskInquiry();
	/**
	 * @deprecated
	 * @return
	 */
	@Deprecated
	public Collection getHelpdeskInquiryCollection();
	/**
	 * @deprecated
	 * @return
	 */
	@Deprecated
	public Collection getHelpdeskInquiryCollection(Map filter);

	public HelpdeskMapping getHelpdeskMapping();
	public HelpdeskMapping getHelpdeskMapping(int hmid);
	
	/**
	 * @deprecated
	 * @return
	 */
	@Deprecated
	public HelpdeskCommentMapping getHelpdeskCommentMapping();
	/**
	 * @deprecated
	 * @return
	 */
	@Deprecated
	public HelpdeskCommentMapping getHelpdeskCommentMapping(int hcmid);
	
	public Collection getHelpdeskMappingCollection();
	public Collection getHelpdeskMappingCollection(Map filter);
	/**
	 * @deprecated
	 * @return
	 */
	@Deprecated
	public Collection getHelpdeskCommentMappingCollection();
	/**
	 * @deprecated
	 * @return
	 */
	@Deprecated
	public Collection getHelpdeskCommentMappingCollection(Map filter);
	/**
	 * @deprecated
	 * @return
	 */
	@Deprecated
	public Collection getHelpdeskCommentCollection();
	/**
	 * @deprecated
	 * @return
	 */
	@Deprecated
	public Collection getHelpdeskCommentCollection(Map filter);
	
	public Collection getHelpdeskUserFilterCollection();
	public Collection getHelpdeskUserFilterCollection(Map filter);
	
	public Collection getHelpdeskFilterCollection(Map filter);
	/**
	 * Configuration entries have only this filtered collection getter, with no no-argument
	 * overload.
	 */
	public Collection getHelpdeskConfigCollection(Map filter);
	
	public HelpdeskConfig getHelpdeskConfig();
	public HelpdeskConfig getHelpdeskConfig(int hcid);

	public FilterIndex getFilterIndex();
	public FilterIndex getFilterIndex(int idx);
	public Collection getFilterIndexCollection();
	public Collection getFilterIndexCollection(Map filter);

	/**
	 * ComponentListenerForStore calls this no-argument form to get the record it marks as not
	 * indexed for a task and then stores; this kind has no unfiltered collection getter.
	 */
	public FilterIndexScheduled getFilterIndexScheduled();
	public FilterIndexScheduled getFilterIndexScheduled(int idx);
	public Collection getFilterIndexScheduledCollection(Map filter);

	public HelpdeskUserFilter getHelpdeskUserFilter();
	public HelpdeskUserFilter getHelpdeskUserFilter(int hufid);
	
	public HelpdeskDynamicField getHelpdeskDynamicField();
	public HelpdeskDynamicField getHelpdeskDynamicField(int hdfid);
	/**
	 * Looks up by name within one customer; customerId is a boxed Integer, unlike the int ids used
	 * elsewhere, so a null can be passed.
	 */
	public HelpdeskDynamicField getHelpdeskDynamicFieldByName(String name, Integer customerId);
	public Collection getHelpdeskDynamicFieldCollection();
	public Collection getHelpdeskDynamicFieldCollection(Map filter);

	/**
	 * @deprecated
	 * @return
	 */
	@Deprecated
	public HelpdeskUsedDynamicField getHelpdeskUsedDynamicField();
	/**
	 * @deprecated
	 * @return
	 */
	@Deprecated
	public HelpdeskUsedDynamicField getHelpdeskUsedDynamicField(int hudfid);
	/**
	 * @deprecated
	 * @return
	 */
	@Deprecated
	public Collection getHelpdeskUsedDynamicFieldCollection();
	/**
	 * @deprecated
	 * @return
	 */
	@Deprecated
	public Collection getHelpdeskUsedDynamicFieldCollection(Map filter);

	public HelpdeskOptionDynamicField getHelpdeskOptionDynamicField();
	public HelpdeskOptionDynamicField getHelpdeskOptionDynamicField(int hodfid);
	public Collection getHelpdeskOptionDynamicFieldCollection();
	public Collection getHelpdeskOptionDynamicFieldCollection(Map filter);

	public HelpdeskDynamicLabel getHelpdeskDynamicLabel();
	public HelpdeskDynamicLabel getHelpdeskDynamicLabel(int hdlid);
	public Collection getHelpdeskDynamicLabelCollection();
	public Collection getHelpdeskDynamicLabelCollection(Map filter);

	public CategoryType getCategoryType();
	public CategoryType getCategoryType(int ctid);
	public Collection getCategoryTypeCollection();
	public Collection getCategoryTypeCollection(Map filter);

	public CategoryObject getCategoryObject();
	public CategoryObject getCategoryObject(int coid);
	public Collection getCategoryObjectCollection();
	public Collection getCategoryObjectCollection(Map filter);
	
	public Address getAddress();
	public Address getAddress(int houseNumber);
	public Collection getAddressCollection();
	public Collection getAddressCollection(Map filter);
	
	public AddressHistory getAddressHistory();
	public AddressHistory getAddressHistory(int idx);
	public Collection getAddressHistoryCollection();
	public Collection getAddressHistoryCollection(Map filter);
	
	/**
	 * Each HelpDeskPoolObject carries a pool id, an object id and a status flag, kept in metatags
	 * 256 to 258.
	 */
	public HelpDeskPoolObject getHelpDeskPoolObject();
	public HelpDeskPoolObject getHelpDeskPoolObject(int hdpid);
	public Collection getHelpDeskPoolObjectCollection();
	public Collection getHelpDeskPoolObjectCollection(Map filter);
	
	public Company getCompany();
	public Company getCompany(int id);
	public Collection getCompanyCollection();
	public Collection getCompanyCollection(Map filter);

	public Person getPerson();
	public Person getPerson(int id);
	public Collection getPersonCollection();
	public Collection getPersonCollection(Map filter);
	
	public AbcComponent getAbcComponent();
	public AbcComponent getAbcComponent(int id);
	
	/**
	 * Collection getters for AbcComponent use the shorter name getAbcCollection; the matching
	 * delete is deleteABC below.
	 */
	public Collection getAbcCollection();
	public Collection getAbcCollection(Map filter);
	/**
	 * Nepodporuje filtry, vrací pevně definovanou mapu
	 * @return
	 */
	/**
	 * @deprecated
	 * @param hcid
	 * @return
	 */
	@Deprecated
	public Map getHelpdeskCommentMappingMap(int hcid);
	
	/**
	 * Komponenty pro Addressboook
	 */		
	public AddressBookAccessRole getAddressBookAccessRole();
	public AddressBookAccessRole getAddressBookAccessRole(int id);	
	public Collection getAddressBookAccessRoleCollection();
	public Collection getAddressBookAccessRoleCollection(Map filter);

	public AddressBookAccessUser getAddressBookAccessUser();
	public AddressBookAccessUser getAddressBookAccessUser(int id);	
	public Collection getAddressBookAccessUserCollection();
	public Collection getAddressBookAccessUserCollection(Map filter);
	
	
	/**
	 * Komponenty pro dynamicka pole a jejich obsah
	 */	

	@Transactional(readOnly=false, isolation=Isolation.READ_COMMITTED, propagation=Propagation.REQUIRED)
	public void deleteHelpdeskDynamicField(int hdfid);
	
	/**
	 * Each delete below runs read-write with REQUIRED propagation, so it joins a caller's open
	 * transaction and is undone with it on rollback, or starts its own if none is open.
	 */
	@Transactional(readOnly=false, isolation=Isolation.READ_COMMITTED, propagation=Propagation.REQUIRED)
	public void deleteHelpdeskOptionDynamicField(int hodfid);
	
	@Transactional(readOnly=false, isolation=Isolation.READ_COMMITTED, propagation=Propagation.REQUIRED)
	public void deleteABC(int id);

	@Deprecated
	@Transactional(readOnly=false, isolation=Isolation.READ_COMMITTED, propagation=Propagation.REQUIRED)
	/**
	 * @deprecated
	 * @param hsids
	 */
	public void deleteHelpdeskCommentByHsid(Set hsids);

	/**
	 * Takes a boxed Integer, as do the two filter deletes further down, while the single-record
	 * deletes above take int.
	 */
	@Transactional(readOnly=false, isolation=Isolation.READ_COMMITTED, propagation=Propagation.REQUIRED)
	public void deleteHelpdeskUserFilter(Integer hufid);

	/**
	 * Deletes by a raw Set of job_pool_ids, not the pool ids accepted by getHelpdeskPool(int).
	 */
	@Transactional(readOnly=false, isolation=Isolation.READ_COMMITTED, propagation=Propagation.REQUIRED)
	public void deleteHelpdeskPoolByJpid(Set jpids);

	/**
	 * @deprecated
	 * @param jids
	 */
	@Deprecated
	@Transactional(readOnly=false, isolation=Isolation.READ_COMMITTED, propagation=Propagation.REQUIRED)
	public void deleteHelpdeskInquiryByJid(Set jids);
	
	@Transactional(readOnly=false, isolation=Isolation.READ_COMMITTED, propagation=Propagation.REQUIRED)
	/**
	 * Nejedna se o delete komponentu, ale o delete zaznamu v tabulce
	 *
	 */
	public void deleteHelpdeskFilterByJobpoolId(Integer jobpoolId);
	

	
	@Transactional(readOnly=false, isolation=Isolation.READ_COMMITTED, propagation=Propagation.REQUIRED)
	/**
	 * Nejedna se o delete komponentu, ale o delete zaznamu v tabulce
	 *
	 */
	public void deleteHelpdeskFilterByUserId(Integer jobpoolId);
	

	
	/**
	 * Takes a raw Set of ids, so a whole batch is removed in one call within the surrounding
	 * transaction.
	 */
	@Transactional(readOnly=false, isolation=Isolation.READ_COMMITTED, propagation=Propagation.REQUIRED)
	/**
	 * Nejedna se o delete komponentu, ale o delete zaznamu v tabulce
	 *
	 */
	public void deleteHelpdeskUsedDynamicField(Set ids);
	
	/**
	 * Connector and customer configuration components come from the imported webservice and
	 * jobpool.beans packages but follow the same getter pattern as the helpdesk kinds.
	 */
	public ConnectorConfigureComponent getConnectorConfigureComponent();
	public ConnectorConfigureComponent getConnectorConfigureComponent(int id);
	public Collection getConnectorConfigureComponentCollection();
	public Collection getConnectorConfigureComponentCollection(Map filter);

	public CustomerConfigureComponent getCustomerConfigureComponent();
	public CustomerConfigureComponent getCustomerConfigureComponent(int id);
	public CustomerConfigureComponent getCustomerConfigureById(int id);

	public Collection getCustomerConfigureComponentCollection();
	public Collection getCustomerConfigureComponentCollection(Map filter);
	
	
	/**
	 * Marked readOnly=true, a hint to Spring and the transaction manager that this call only
	 * reads; it receives the component to work on along with connector and job template ids.
	 */
	@Transactional(readOnly=true, isolation=Isolation.READ_COMMITTED, propagation=Propagation.REQUIRED)
	public void initComponent(int connectorId, int jobtemplateId, AbstractComponent component);
	
	/**
	 * Unlike initComponent, takes the metadata Component imported from helpdesk.metadata rather
	 * than AbstractComponent; entityAttributes pairs Integer keys with String values.
	 */
	@Transactional(readOnly=false, isolation=Isolation.READ_COMMITTED, propagation=Propagation.REQUIRED)
	public void storeComponent(Component component, Map<Integer, String> entityAttributes, boolean indexNow);

	/**
	 * Removal shares storeComponent's read-write transaction settings and its metadata Component
	 * parameter type.
	 */
	@Transactional(readOnly=false, isolation=Isolation.READ_COMMITTED, propagation=Propagation.REQUIRED)
	public void removeComponent(Component component);
}
