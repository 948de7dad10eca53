package cz.zenvovan.helpdesk.dao;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.UsedDynamicFieldBean;
import cz.zenvovan.helpdesk.beans.comparators.UsedDynamicFieldComparator;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicField;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * This DAO is created to load dynamic field from Middle.
 *
 */
public class DynamicFieldsDAO {
    private  ComponentBuilder builder;
    /**
     * Jobpool id to its visible used fields, ordered by UsedDynamicFieldComparator.
     */
    Map <Integer,Set<UsedDynamicFieldBean>> usedDynamicFieldsMap;
    /**
     * Jobpool id to its visible used fields keyed by dynamic field id.
     */
    Map <Integer,Map<Integer,UsedDynamicFieldBean>> usedDynamicFiledsMapForComment;
    /**
     * Field id to bean with show label set, only for fields visible somewhere and initialized.
     */
    Map <Integer,DynamicFieldBean> dynamicFieldBeans;
    /**
     * Constructor
     */
    public DynamicFieldsDAO(){
        builder = HelpdeskFactory.newInstance().getComponentBuilder();
    }
    /**
     * This method load all dynamic fields for
     * concrete jobpools and set them show labels
     * for logged user. <br>
     * To something with this data get this beans 
     * by this getter:
     * <ul>
     * <li> {@link cz.zenvovan.helpdesk.dao.DynamicFieldsDAO#getUsedDynamicFieldsMap() } </li>
     * <li> {@link cz.zenvovan.helpdesk.dao.DynamicFieldsDAO#getUsedDynamicFiledsMapForComment() } </li>
     * <li> {@link cz.zenvovan.helpdesk.dao.DynamicFieldsDAO#getDynamicFieldBeans() } </li>
     * </ul>
     * <b>Attention:</b> <br>
     * Dynamic fields which should be hidden
     * by permission is not load.
     * @param poolsMap Map, map of jobpools, keys are id of jobpool
     * @param langId int, desided language
     */
    
    public void loadDynamicFieldsForPools(Map poolsMap ,int langId){
        Map<Integer, String> conds = new HashMap<Integer, String>();
        List<UsedDynamicFieldBean> usedDynamicFieldBeans = TaskpoolLowLevelDomain.getInstance().getDynamicFields().loadUsedDynamicField(poolsMap.keySet());

        // Each call replaces the previous maps rather than adding to them.
        usedDynamicFieldsMap = new HashMap<Integer, Set<UsedDynamicFieldBean>>();
        usedDynamicFiledsMapForComment = new HashMap<Integer, Map<Integer,UsedDynamicFieldBean>>();
        Set<Integer> idDynamicFieldsSet =new HashSet<Integer>();

        for(UsedDynamicFieldBean udfb : usedDynamicFieldBeans){
            // Every used field's jobpool must be a key of poolsMap; visibility depends on the
            // user's role in that pool.
            int role = ((Jobpool) poolsMap.get(udfb.getIdJobpool())).getRole();
            Boolean isVisible =(Boolean) udfb.getVisible().get(role);
            // The Boolean is unboxed, so a missing entry for the role throws instead of hiding the
            // field.
            if(isVisible){
                // Collected across pools so each field definition is loaded once even when several
                // pools use it.
                idDynamicFieldsSet.add(udfb.getIdDynamicField());
                // Both per-pool maps are always created together, so checking one is enough for
                // the other.
                if(usedDynamicFieldsMap.containsKey(udfb.getIdJobpool())){
                    Set<UsedDynamicFieldBean> usedDynamicField =
                            usedDynamicFieldsMap.get(udfb.getIdJobpool());
                    Map<Integer,UsedDynamicFieldBean> usedDynamicFieldForCommnet =
                            usedDynamicFiledsMapForComment.get(udfb.getIdJobpool());
                    usedDynamicField.add(udfb);
                    // The same field id twice in one pool overwrites here, and the TreeSet drops
                    // an entry with equal sort and field id.
                    usedDynamicFieldForCommnet.put(udfb.getIdDynamicField(), udfb);
                }else{
                    Set<UsedDynamicFieldBean> usedDynamicField =
                            new TreeSet<UsedDynamicFieldBean>(new UsedDynamicFieldComparator());
                    Map<Integer,UsedDynamicFieldBean> usedDynamicFieldForCommnet =
                            new HashMap<Integer, UsedDynamicFieldBean>();
                    usedDynamicField.add(udfb);
                    usedDynamicFieldForCommnet.put(udfb.getIdDynamicField(), udfb);
                    usedDynamicFieldsMap.put(udfb.getIdJobpool(), usedDynamicField);
                    usedDynamicFiledsMapForComment.put(udfb.getIdJobpool(), usedDynamicFieldForCommnet);
                }

            }
        }
        // language condition for the label lookup
        conds.put(240, String.valueOf(langId));
        // Labels for the chosen language are fetched once and reused for every field below.
        Collection idLabelForLang =builder.getHelpdeskDynamicLabelCollection(conds);
        dynamicFieldBeans = new HashMap<Integer, DynamicFieldBean>();
        for(Iterator iterator= idDynamicFieldsSet.iterator();iterator.hasNext();){
            Integer idInteger = (Integer)iterator.next();
            HelpdeskDynamicField hdf=builder.getHelpdeskDynamicField(idInteger.intValue());
            // Uninitialized fields get no bean but are still closed below.
            if(hdf.isInitialized()){
                hdf.loadLabels(idLabelForLang);
                hdf.loadOptions(idLabelForLang);
                DynamicFieldBean dfb = hdf.getAsBean();
                // Needs a label in langId, since the result is used without a null check.
                dfb.setShowLabel(dfb.getLabel(langId).getValue());

                dynamicFieldBeans.put(dfb.getId(), dfb);
            }
            hdf.close();
        }
    }
    /**
     * This method return map of visible dynamic fields
     * for each jobpool, dynamic fields ordered by sort.
     * @return Map, used dynamic fields per jobpool,
     * keys are ids of jobpools.
     */
    public Map getUsedDynamicFieldsMap() {
        return this.usedDynamicFieldsMap;
    }
    /**
     * This method return map of visible dynamic fields
     * for each jobpool for comment.
     * @return Map, keys are ids of jobpools, values are maps
     * of used dynamic fields keyed by id of dynamic field.
     */
    public Map getUsedDynamicFiledsMapForComment(){
        return this.usedDynamicFiledsMapForComment;
    }
    /**
     * This method return map of dynamic fields.
     * All load dynamic fields are stored here.
     * @return Map, of dynamic fields , keys is id of field.
     */
    public Map getDynamicFieldBeans(){
        return this.dynamicFieldBeans;
    }
}
