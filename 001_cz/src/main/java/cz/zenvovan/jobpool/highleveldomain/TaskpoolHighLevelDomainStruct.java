/*
 * Holds one reference per business operation and hands each back unchanged; it does no work of its
 * own. Each field starts null and stays null until its setter runs, so a getter called before
 * wiring returns null.
 */
package cz.zenvovan.jobpool.highleveldomain;

/**
 * container of the transactional business logic components
 *
 */
public class TaskpoolHighLevelDomainStruct implements TaskpoolHighLevelDomain { 
	
        /**
         * These fields have no access modifier, so any class in this package can read or replace
         * them without going through the setters.
         */
        SaveCustomer saveCustomer;
	SaveJob saveJob;
	SaveJobpool saveJobpool;
	SaveJobpoolUserU saveJobpoolUserU;
	SaveUser saveUser;
        SaveEditJob saveEditJob;
        TakeJob takeJob;
        SaveAutotask saveAutotask;
        
        // <editor-fold defaultstate="collapsed" desc="property declaration">
        public TakeJob getTakeJob() {
            return takeJob;
        }

        public void setTakeJob(TakeJob takeJob) {
            this.takeJob = takeJob;
        }
        
	public SaveCustomer getSaveCustomer() {
		return saveCustomer;
	}

	public void setSaveCustomer(SaveCustomer saveCustomer) {
		this.saveCustomer = saveCustomer;
	}

	public SaveJob getSaveJob() {
		return saveJob;
	}

	public void setSaveJob(SaveJob saveJob) {
		this.saveJob = saveJob;
	}

	public SaveJobpool getSaveJobpool() {
		return saveJobpool;
	}

	public void setSaveJobpool(SaveJobpool saveJobpool) {
		this.saveJobpool = saveJobpool;
	}

	public SaveJobpoolUserU getSaveJobpoolUserU() {
		return saveJobpoolUserU;
	}

	public void setSaveJobpoolUserU(SaveJobpoolUserU saveJobpoolUserU) {
		this.saveJobpoolUserU = saveJobpoolUserU;
	}

	public SaveUser getSaveUser() {
		return saveUser;
	}

	public void setSaveUser(SaveUser saveUser) {
		this.saveUser = saveUser;
	}

        public SaveEditJob getSaveEditJob() {
            return saveEditJob;
        }

        public void setSaveEditJob(SaveEditJob saveEditJob) {
            this.saveEditJob = saveEditJob;
        }

        public SaveAutotask getSaveAutotask() {
            return saveAutotask;
        }

        public void setSaveAutotask(SaveAutotask saveAutotask) {
            this.saveAutotask = saveAutotask;
        }
  	// </editor-fold>

}
