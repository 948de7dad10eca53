/*
 * Runs a manual exchange between two processes over local port 8000. With argument 1 it serves: it
 * receives a string, sends 12, receives another string, then rolls back. With argument 2 it
 * connects: it sends "Ahoj", prints the integer it receives, sends "_", and calls finish, printing
 * a note when the rollback arrives. The serving process must be started first.
 */
package o5.aeiou.comm;

/**
 * Testing class.
 */
public abstract class Test {
	public static void main(String[] args) {
		if( args.length == 0 ) {
			System.out.println("127 -2");
			return;
		}
		ChannelBuilder cb = new ChannelBuilder();
		if( args[0].equals("1") ) {
			SecureChannel s = cb.getSecureChannel(8000);
			try {
				String hello = s.receive();
				System.out.println("> "+hello);
				s.send(12);
				String ping = s.receive();
				System.out.println("> "+ping);
				s.rollback();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				s.close();
			}
		}
		if( args[0].equals("2") ) {
			SecureChannel s = cb.newSecureChannel("localhost", 8000);
			try {
				s.send("Ahoj");
				int i = s.receiveInt();
				System.out.println("> "+i);
				s.send("_");
				try {
					s.finish();
				} catch (RolledBackException e) {
					System.out.println("Rolled back");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				s.close();
			}
		}
	}
}
