package cz.zenvovan.proform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import cz.zenvovan.jobpool.TestApplication;
import cz.zenvovan.proform.dao.ProformDomain;
import de.belvotia.dscript.FieldBean;

/**
 * The ProForm autotask, which the application starts (Spring bean proformAutotaskThread).
 */
public class AutotaskThreadTest {

	/** At its start it runs autotaskCheck of WEB-INF/proform/dscript/roche.ds, which notes the time of the check. */
	@Test
	public void runsAutotaskCheckOfItsGrammar() throws Exception {
		// The thread is started by the application context, not by this test.
		assertTrue(((Thread) TestApplication.context().getBean("proformAutotaskThread")).isAlive());
		List checked = null;
		// The autotask runs asynchronously, so this polls up to 100 × 100 ms = 10 s for its
		// record.
		for (int i = 0; i < 100 && (checked == null || checked.isEmpty()); i++) {
			Thread.sleep(100);
			checked = ProformDomain.getInstance().getProformDao().loadField("autotask", "order", "checked", null);
		}
		assertEquals(1, checked.size());
		String time = ((FieldBean) checked.get(0)).getContent();
		// The time is stored with its surrounding single quotes.
		assertTrue(time, time.matches("'\\d+\\.\\d+\\.\\d{4} \\d+:\\d+:\\d+'"));
	}
}
