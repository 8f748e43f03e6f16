package net.dravafen.papertrell.baselibrary;

import android.content.res.AssetManager;

/**
 * App-wide state shared by every screen: what the device is, where the books lie, who is logged
 * in and which book and component are open. PapyrusBaseLibraryActivity and PapyrusLogin fill it
 * at start-up.
 */
public class PapyrusConst {

	// the device
	public static boolean IS_STATUSBAR_VISIBLE = false;
	public static boolean IS_BLACKBERRY = false;
	public static boolean IS_TABLET = false;
	public static boolean IS_HIGH_RESOLUTION = false;
	public static boolean IS_EXTRA_HIGH_RESOLUTION = false;
	public static boolean ALLOW_SCREEN_ROTATION = true;
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;
	public static int DEVICE_API_LEVEL = android.os.Build.VERSION.SDK_INT;
	public static float DISPLAY_DENSITY = 1f;
	public static String DEVICE_UNITQUE_ID = "";
	public static AssetManager assetManager;
	public static LayoutHeights layoutHeights;

	// drawable ids of the welcome image
	public static int WELCOME_LANDSCAPE_IMG = 0;
	public static int WELCOME_PORTRAIT_IMG = 0;

	// where the books lie
	public static String PAPYRUS_BASE_DIRECTORY = "";
	public static String PAPYRUS_BOOKSHELF_BASE_DIRECTORY = "";

	// the user and the publisher's web service
	public static boolean IS_LOGIN_SKIPPED = false;
	/** "user:password" of the logged-in user, "" when nobody is */
	public static String USERNAMEPASSWORD = "";
	public static String WEBSERVICE_URL = "";
	public static final String GETBOOKLIST_METHODNAME = "GetBookList/";
	public static String BOOKSHELF_RCS_VERSION = "";
	public static String FLURRY_KEY = "";
	public static String BOOK_SHELF_ID = "";
	public static String APP_NAME = "";

	// navigation
	public static final String NAVIGATION_URL = "NavigationURL";
	public static String appNavExtradata;
	public static final String MISCELLANEOUS_CHANNEL_ID = "miscellaneous";

	// the open book
	public static boolean IS_EPUB_BOOK = false;
	/** the open book's id, in decimal */
	public static String CURRENT_BOOK_ID = "";
	public static String CURRENT_OPEN_BOOK_CHECKSUM = "";
	public static String CURRENT_BOOK_CHECKSUM = "";
	public static ComponentData CURRENT_COMPONENT_DATA;
	public static XMLParser APP_XML_PARSER;
}
