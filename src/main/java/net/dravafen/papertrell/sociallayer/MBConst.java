package net.dravafen.papertrell.sociallayer;

/**
 * State of the social layer shared by the screens that call the publisher's web service.
 */
public class MBConst {

	/** the user's token for the social layer's calls, "" when none was given */
	public static String ACCESS_TOKEN = "";
	/** true when ACCESS_TOKEN only serves statistics (no user behind it) */
	public static boolean IS_STATS_ACCESS_TOKEN = false;
}
