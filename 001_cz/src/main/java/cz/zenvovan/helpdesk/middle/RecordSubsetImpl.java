/*
 * Filters a shared collection of Record objects by equality conditions that build up across calls.
 * Each getSubset call returns a new instance over the same underlying collection. That instance
 * holds a copy of the current conditions plus one more, so narrowing never changes the parent.
 * getRecords then returns only the records that match every condition.
 */
package cz.zenvovan.helpdesk.middle;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Vyber casti zaznamu Record podle podminek
 */
public class RecordSubsetImpl implements RecordSubset {
   protected Collection records;
   protected Set conds;

    public RecordSubsetImpl(Collection c) {
       this.records = c;
       this.conds = new HashSet();
   }

   public RecordSubset getSubset(String name, String value) {
       RecordSubsetImpl sub = new RecordSubsetImpl(this.records);
       sub.conds.addAll(this.conds);
       sub.conds.add(new RecordConditionStringEquals(name, value));
       return sub;
   }
   public RecordSubset getSubset(String name, int value) {
       return this.getSubset(name, String.valueOf(value));
   }
   public RecordSubset getSubset(String name, boolean value) {
       // Booleans become 1 or 0 and go through the int overload, so true is compared as the string
       // "1".
       return this.getSubset(name, value ? 1 : 0);
   }

   public Collection getRecords() {
       // A HashSet result drops duplicates and ordering; with no conditions, every record passes.
       Collection coll = new HashSet();
       Record record;
       boolean ok;
       Iterator iter = records.iterator();
       while(iter.hasNext()) {
           record = (Record)iter.next();
           ok = true;
           Iterator iter2 = conds.iterator();
           while(iter2.hasNext()) {
               RecordCondition cond = (RecordCondition)iter2.next();
               if(!cond.matches(record)) {
                   ok = false;
                   break;
               }
           }
           if(ok) {
               coll.add(record);
           }
       }
       return coll;

   }
}
