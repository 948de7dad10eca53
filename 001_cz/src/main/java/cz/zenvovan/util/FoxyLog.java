package cz.zenvovan.util;

/**
 * Logovani s moznosti sbirani statistik doby behu.
 */
public abstract class FoxyLog {

	public FoxyLog(boolean d) {
		debug = d;
		last = System.currentTimeMillis();
		sum = 0;
		// maxId is static, so ids are 1, 2, 3 in order of creation across all instances.
		id = ++maxId;
	}

	/** Vezmi danou zpravu s casovym statistikou a odesli na vystup. **/
	public void convey(String msg) {
		if (debug) {
			long now = System.currentTimeMillis();
			long difference = now-last;
			sum += difference;
			// The output shows milliseconds since the previous convey or construction, then the
			// running total, for example "(1) [15/120] msg".
			write("("+id+") ["+difference+"/"+sum+"] "+msg);
			last = now;
		}
	}


	protected static int maxId = 0;
	protected boolean debug;
	protected long last;
	protected long sum = 0;
	protected int id;

	abstract protected void write(String msg);
}
