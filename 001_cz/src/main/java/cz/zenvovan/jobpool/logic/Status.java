/*
 * Declares the status list query; the class-level annotation puts each call in a read-only,
 * read-committed transaction, joining an existing one if present.
 */
package cz.zenvovan.jobpool.logic;

import java.util.List;

import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
public interface Status {
	
	public List list(int langid);

}
