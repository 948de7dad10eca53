/*
 * Collects the filters for a report as a Struts form bean: eighteen boolean flags in nine pairs
 * such as taken and takenOver, two numeric user filters, a style, an ordering and the selected
 * pools. reset clears every flag and sets realisator and creator to 0 before the request is bound,
 * so an unticked box reads false and an omitted user filter reads 0. style, orderBy and pools are
 * not reset and keep their previous values until the request supplies new ones. validate accepts
 * the form only when at least one pool is selected.
 */
package cz.zenvovan.jobpool.forms;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class ReportShowForm extends ActionForm {

    /**
     * Each status has a plain flag and an Over flag, and every one of them is cleared in reset; a
     * new pair needs a line there as well to get the same reset-to-false behaviour.
     */
    private boolean notTaken;
    private boolean notTakenOver;
    private boolean taken;
    private boolean takenOver;
    private boolean released;
    private boolean releasedOver;
    private boolean approved;
    private boolean approvedOver;
    private boolean confirmed;
    private boolean confirmedOver;
    private boolean inactived;
    private boolean inactivedOver;
    private boolean archived;
    private boolean archivedOver;
    private boolean invoiced;
    private boolean invoicedOver;
    private boolean all;
    private boolean allOver;
    /**
     * Both are set to 0 by reset, so 0 is what the report sees when the request gives no
     * realisator or creator.
     */
    private int realisator;
    private int creator;
    /**
     * Not reset, so it holds its Java default of 0 or the last value bound.
     */
    private int style;
    
    /**
     * The only field validate looks at.
     */
    private int[] pools;
    private int orderBy;

    
    

    public void reset(ActionMapping mapping, HttpServletRequest request) {
        notTaken=false;
        notTakenOver=false;
        taken=false;
        takenOver=false;
        released=false;
        releasedOver=false;
        approved=false;
        approvedOver=false;
        confirmed=false;
        confirmedOver=false;
        inactived=false;
        inactivedOver=false;
        archived=false;
        archivedOver=false;
        invoiced=false;
        invoicedOver=false;
        all=false;
        allOver=false;
        realisator=0;
        creator=0;
    }

    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        ActionErrors err=new ActionErrors();
        // A null array and a zero-length one fail alike with one error under the pools key; any
        // non-empty array passes, whatever ids it holds.
        if( pools==null || pools.length<1 ) err.add("pools", new ActionError("error.pool.selected.required"));          
        return err;
    }

    /**
     * The boolean accessors use the is prefix, which the JavaBeans naming used by Struts expects
     * for boolean properties.
     */
    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public boolean isApprovedOver() {
        return approvedOver;
    }

    public void setApprovedOver(boolean approvedOver) {
        this.approvedOver = approvedOver;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public boolean isConfirmedOver() {
        return confirmedOver;
    }

    public void setConfirmedOver(boolean confirmedOver) {
        this.confirmedOver = confirmedOver;
    }

    public boolean isInactived() {
        return inactived;
    }

    public void setInactived(boolean inactived) {
        this.inactived = inactived;
    }

    public boolean isInactivedOver() {
        return inactivedOver;
    }

    public void setInactivedOver(boolean inactivedOver) {
        this.inactivedOver = inactivedOver;
    }

    public boolean isInvoiced() {
        return invoiced;
    }

    public void setInvoiced(boolean invoiced) {
        this.invoiced = invoiced;
    }

    public boolean isInvoicedOver() {
        return invoicedOver;
    }

    public void setInvoicedOver(boolean invoicedOver) {
        this.invoicedOver = invoicedOver;
    }

    public boolean isNotTaken() {
        return notTaken;
    }

    public void setNotTaken(boolean notTaken) {
        this.notTaken = notTaken;
    }

    public boolean isNotTakenOver() {
        return notTakenOver;
    }

    public void setNotTakenOver(boolean notTakenOver) {
        this.notTakenOver = notTakenOver;
    }

    public boolean isReleased() {
        return released;
    }

    public void setReleased(boolean released) {
        this.released = released;
    }

    public boolean isReleasedOver() {
        return releasedOver;
    }

    public void setReleasedOver(boolean releasedOver) {
        this.releasedOver = releasedOver;
    }

    public boolean isTaken() {
        return taken;
    }

    public void setTaken(boolean taken) {
        this.taken = taken;
    }

    public boolean isTakenOver() {
        return takenOver;
    }

    public void setTakenOver(boolean takenOver) {
        this.takenOver = takenOver;
    }

    public boolean isAll() {
        return all;
    }

    public void setAll(boolean all) {
        this.all = all;
    }

    public boolean isAllOver() {
        return allOver;
    }

    public void setAllOver(boolean allOver) {
        this.allOver = allOver;
    }

    public int getCreator() {
        return creator;
    }

    public void setCreator(int creator) {
        this.creator = creator;
    }

    /**
     * Returns the stored array itself, not a copy, so changes made by the caller are seen by the
     * form.
     */
    public int[] getPools() {
        return pools;
    }

    /**
     * Keeps the given array reference; the parameter is named selected, but the setter name is
     * what binds it to the pools property.
     */
    public void setPools(int[] selected) {
        this.pools = selected;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * orderBy is neither reset nor validated, so any int the request sends is kept.
     */
    public int getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(int orderBy) {
        this.orderBy = orderBy;
    }

    /**
     * Part of the archived pair and cleared in reset with the other flags.
     */
    public boolean isArchivedOver() {
        return archivedOver;
    }

    public void setArchivedOver(boolean archivedOver) {
        this.archivedOver = archivedOver;
    }
    
    public int getRealisator() {
        return realisator;
    }
    
    /**
     * Like creator, the value is stored as bound with no range check, so a negative number is
     * accepted.
     */
    public void setRealisator(int realisator) {
        this.realisator=realisator;
    }
}
