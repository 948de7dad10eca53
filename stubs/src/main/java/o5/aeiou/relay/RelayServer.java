/*
 * Stand-in for the JAM2 relay server that the teledata members sync through
 * (not in the sources): a small store-and-forward server on this machine that
 * speaks the channel protocol of TransceiverImpl. It keeps the deltas in
 * memory for their addressees until these have processed them. Its one
 * service, WAITING, answers the number of deltas kept for each member named.
 * Usage: RelayServer <port>
 */
package o5.aeiou.relay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import o5.aeiou.comm.ChannelBuilder;
import o5.aeiou.comm.RolledBackException;
import o5.aeiou.comm.SecureChannel;

public class RelayServer implements Runnable {

	public static final int WAITING = 1;

	protected int port;
	protected ChannelBuilder builder = new ChannelBuilder();
	/** addressee -> List of delta data */
	protected Map waiting = new HashMap();

	public static void main(String[] args) {
		new RelayServer(Integer.parseInt(args[0])).run();
	}

	public RelayServer(int port) {
		this.port = port;
	}

	/**
	 * Serves one connection after the other.
	 */
	public void run() {
		while (true) {
			SecureChannel ch = builder.getSecureChannel(port);
			if (ch == null) {
				return;
			}
			try {
				serve(ch);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ch.close();
			}
		}
	}

	protected void serve(SecureChannel ch) throws Exception {
		int op = ch.receiveInt();
		if (op == TransceiverImpl.SYNC) {
			List queue = getQueue(ch.receive());
			int n = ch.receiveInt();
			for (int i = 0; i < n; i++) {
				String addressee = ch.receive();
				getQueue(addressee).add(ch.receive());
			}
			ch.commit();
			List sent = new ArrayList(queue);
			ch.send(sent.size());
			for (Iterator it = sent.iterator(); it.hasNext();) {
				Object data = it.next();
				ch.send((String)data);
				try {
					ch.finish();
					queue.remove(data);
				} catch (RolledBackException e) {
					// kept for the next sync
				}
			}
		}
		if (op == TransceiverImpl.SERVICE) {
			int service = ch.receiveInt();
			String[] params = new String[ch.receiveInt()];
			for (int i = 0; i < params.length; i++) {
				params[i] = ch.receive();
			}
			if (service != WAITING) {
				ch.send(-1);
				return;
			}
			ch.send(params.length);
			for (int i = 0; i < params.length; i++) {
				ch.send(String.valueOf(getQueue(params[i]).size()));
			}
		}
	}

	protected List getQueue(String addressee) {
		List queue = (List)waiting.get(addressee);
		if (queue == null) {
			queue = new ArrayList();
			waiting.put(addressee, queue);
		}
		return queue;
	}
}
