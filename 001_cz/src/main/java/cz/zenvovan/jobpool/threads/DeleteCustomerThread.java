/*
 * Runnable that deletes one customer through the customer domain object, passing itself as the
 * holder of a synchronized list of output lines. Ids of zero or below skip the deletion, but the
 * runnable still marks itself complete.
 */
package cz.zenvovan.jobpool.threads;

import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeleteCustomerThread implements Runnable {


	private int id;
	private boolean complete = false;
	private List<String> out=Collections.synchronizedList(new ArrayList<String>());

	public DeleteCustomerThread(int id) {
		this.id = id;
	}

	public void run() {

		if (id > 0) {
			TaskpoolLowLevelDomain.getInstance().getCustomers().delete(id,this);
		}
		this.complete = true;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete() {
		complete = true;
	}
	
	public List getOut(){
		return out;
	}
	
	public void addLastOut(String out){
		this.out.add(out);
	}
	
	/**
	 * Overwrites the newest line, or simply adds the line when the list is empty.
	 */
	public void replaceLastOut(String out){
		if (this.out.size()>0){
			this.out.remove(this.out.size()-1);
			this.out.add(out);
		}else{
			this.out.add(out);
		}
	}

}
