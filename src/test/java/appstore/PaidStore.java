package appstore;

/**
 * Test-only switch of the store stand-in to paid: nothing in the app sets it.
 */
public class PaidStore {

	public static void setPaid(boolean paid) {
		AppStore.paid = paid;
	}
}
