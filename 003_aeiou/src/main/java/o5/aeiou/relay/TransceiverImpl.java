package o5.aeiou.relay;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import o5.aeiou.comm.ChannelBuilder;
import o5.aeiou.comm.CommunicationException;
import o5.aeiou.comm.SecureChannel;
import o5.aeiou.teledata.DeltaImpl;

/**
 * Syncs with the relay over a secure channel. A sync sends <code>SYNC</code>,
 * the user id and the deltas kept in the repository (count, then addressee
 * and data of each); the relay commits when it has taken them, and they are
 * removed from the repository. Then the relay sends the count and the data
 * of the deltas it keeps for this user; each is handed to
 * <code>process</code> and committed if processed, else rolled back (the
 * relay keeps it for the next sync). A service call sends
 * <code>SERVICE</code>, the service, the count and the parameters, and
 * receives the count (-1: no answer) and the strings of the answer.
 */
public class TransceiverImpl implements Transceiver {

	public static final int SYNC = 1;
	public static final int SERVICE = 2;

	protected String host;
	protected int port;
	protected PersistentRepository repository;
	protected String userId;
	protected ChannelBuilder builder = new ChannelBuilder();
	protected Timer timer;

	public TransceiverImpl(String host, int port, PersistentRepository repository, String userId) {
		this.host = host;
		this.port = port;
		this.repository = repository;
		this.userId = userId;
	}

	/**
	 * Processes the data of a delta received for this user.
	 * @return true if processed; otherwise the relay sends it again
	 */
	public boolean process(String data) {
		return false;
	}

	/**
	 * Any earlier timer is cancelled, so only one sync thread runs. The first sync comes one
	 * period after this call: a period of 60000 starts it after 60 s.
	 */
	public synchronized void schedule(int period, boolean daemon) {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer(daemon);
		timer.schedule(new TimerTask() {
			public void run() {
				sync();
			}
		}, period, period);
	}

	public void post(String addressee, String data) {
		repository.store(addressee, data);
	}

	/**
	 * One exchange with the relay; if it cannot be reached, the deltas stay
	 * in the repository.
	 */
	public synchronized void sync() {
		SecureChannel ch = builder.newSecureChannel(host, port);
		if (ch == null) {
			return;
		}
		try {
			ch.send(SYNC);
			ch.send(userId);
			List out = repository.getDeltas();
			ch.send(out.size());
			for (Iterator it = out.iterator(); it.hasNext();) {
				Delta delta = (Delta)it.next();
				ch.send(delta.getAddressee());
				ch.send(delta.getData());
			}
			// The deltas are removed only after the relay has committed. A failure before this
			// point leaves them in the repository for the next sync.
			ch.finish();
			repository.remove(out);
			int n = ch.receiveInt();
			// Each received delta is committed or rolled back on its own.
			for (int i = 0; i < n; i++) {
				if (process(ch.receive())) {
					ch.commit();
				} else {
					ch.rollback();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ch.close();
		}
	}

	public String[] callService(int service, String[] params) {
		SecureChannel ch = builder.newSecureChannel(host, port);
		if (ch == null) {
			return null;
		}
		try {
			ch.send(SERVICE);
			ch.send(service);
			ch.send(params.length);
			for (int i = 0; i < params.length; i++) {
				ch.send(params[i]);
			}
			// A negative count means no answer and gives null. A count of 0 gives an empty array.
			int n = ch.receiveInt();
			if (n < 0) {
				return null;
			}
			String[] result = new String[n];
			for (int i = 0; i < n; i++) {
				result[i] = ch.receive();
			}
			return result;
		} catch (CommunicationException e) {
			e.printStackTrace();
			return null;
		} finally {
			ch.close();
		}
	}

	public Delta createDelta(List items) {
		// The delta is addressed to this user and carries the items joined into one string.
		return new Delta(0, userId, DeltaImpl.implodeList(items));
	}
}
