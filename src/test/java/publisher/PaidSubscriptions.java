package publisher;

/**
 * Test-only path to the publisher stand-in's paid records: nothing in the app or the server adds one.
 */
public class PaidSubscriptions {

	/** Gives the user a paid subscription from start to expiry (MM/dd/yyyy). */
	public static void record(PublisherServer server, String user, String startDate, String expiryDate) {
		synchronized (server) {
			server.paidSubscriptions.put(user.toLowerCase(), new String[] { startDate, expiryDate });
		}
	}
}
