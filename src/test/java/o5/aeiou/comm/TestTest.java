package o5.aeiou.comm;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * The channel test pair o5.aeiou.comm.Test 1 (server) and Test 2 (client) on port 8000.
 */
public class TestTest {

	/**
	 * Fully qualified because Test in this package is the program under test.
	 */
	@org.junit.Test
	public void serverAndClientTalkAndEndWithRollback() throws Exception {
		PrintStream oldOut = System.out;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bout, true, "UTF-8"));
		try {
			Thread server = new Thread(new Runnable() {
				public void run() {
					Test.main(new String[] {"1"});
				}
			});
			server.start();
			// the client has no channel (and ends with a NullPointerException) until the server listens
			for (int i = 0; ; i++) {
				try {
					Test.main(new String[] {"2"});
					break;
				} catch (NullPointerException e) {
					// At most 101 tries, 50 ms apart, which is about 5 s. Then the exception is
					// rethrown.
					if (i == 100) {
						throw e;
					}
					Thread.sleep(50);
				}
			}
			// Waits at most 10 s for the server to end before the output is read.
			server.join(10000);
		} finally {
			System.setOut(oldOut);
		}
		String out = bout.toString("UTF-8").replace("\r", "");
		assertEquals("> Ahoj\n> 12\n> _\nRolled back\n", out);
	}
}
