/*
 * Hands out rising component ids and object ids, each continuing from a maximum supplied later
 * through its setter. A caller asking for an id before that maximum is set blocks until the
 * matching setter stores the value and signals. Each id kind has its own flag, lock and condition,
 * so the two kinds never wait on each other.
 */
package cz.zenvovan.helpdesk.access;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/** 
 * Class for synchronyzing Ids.
 * 
 *
 */

public class SynchronyzedIds {
    private static Logger log = Logger.getLogger(SynchronyzedIds.class);
    /**
     * Highest component id issued so far; for example, after setMaxCompId(41) the next calls
     * return 42, then 43.
     */
    private int maxCompId;
    private int maxObjId;
    private boolean setCompId = false;
    private boolean setObjId = false;
    private Lock notSetCompId = new ReentrantLock();
    private Lock notSetObjId = new ReentrantLock();
    private Condition conditionSetCompId = notSetCompId.newCondition();
    private Condition conditionSetObjId = notSetObjId.newCondition();
    public void setMaxCompId(int maxCompId){
        // the value must be stored before a waiting reader is woken up
        this.maxCompId = maxCompId;
        this.setCompId = true;
        this.notSetCompId.lock();
        // Waking a single waiter suffices, because the synchronized getter lets only one thread
        // wait at a time.
        this.conditionSetCompId.signal();
        this.notSetCompId.unlock();
    }
    
    
    public void setMaxObjId(int maxObjId){
        // the value must be stored before a waiting reader is woken up
        this.maxObjId = maxObjId;
        this.setObjId = true;
        this.notSetObjId.lock();
        this.conditionSetObjId.signal();
        this.notSetObjId.unlock();
    }
    /**
     * Synchronized so concurrent callers never get the same id; the while loop re-checks the flag
     * after each wakeup.
     */
    synchronized int nextComponentId(){
        if(!this.setCompId){
            this.notSetCompId.lock();
            try {
                while (!this.setCompId) this.conditionSetCompId.await();
            } catch (InterruptedException e) {
                 log.error("Waiting interrupted: ", e);
            }
            this.notSetCompId.unlock();
        }
        return ++this.maxCompId;
    }
    
    synchronized int nextObjectId(){
        if(!this.setObjId){
            this.notSetObjId.lock();
            try {
                while (!this.setObjId) this.conditionSetObjId.await();
            } catch (InterruptedException e) {
                log.error("Waiting interrupted: ", e);
            }
            this.notSetObjId.unlock();
        }
        return ++this.maxObjId;
    }
    
    
}
