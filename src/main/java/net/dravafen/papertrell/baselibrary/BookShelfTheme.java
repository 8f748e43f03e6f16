package net.dravafen.papertrell.baselibrary;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * The book shelf's look and the features it turns on, shared by every bookshelf screen.
 */
public class BookShelfTheme {

	/** a "#colour", or a file name under PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY */
	public static String SHELF_BACKGROUND = "#FFFFFF";
	/** an image drawn over the header's background, or null for none */
	public static String CURRENT_HEADER_FOREGROUND_IMAGE = null;
	public static int HEADER_TEXT_COLOR = Color.WHITE;
	public static int BOOKSHELF_THEME_COLOUR = Color.parseColor("#1B5E20");
	/** drawable ids; BTN_BACK 0 = none */
	public static int NAV_MENU_BTN = R.drawable.bs_icon_menu;
	public static int BTN_BACK = 0;

	public static boolean ENABLE_SEARCH = true;
	public static boolean ENABLE_ENCRYPTION = false;
	public static boolean ENABLE_MBLURB = false;
	public static boolean ENABLE_NEWSLETTER_SIGNUP = false;
	public static String NEWSLETTER_SIGNUP_TEXT = "";

	/**
	 * Draws the header: the theme colour on bg, and the foreground image, if any, on inner.
	 */
	public static void SetHeader(ImageView bg, ImageView inner) {
		if (bg != null) {
			bg.setBackgroundColor(BOOKSHELF_THEME_COLOUR);
		}
		if (inner != null) {
			if (CURRENT_HEADER_FOREGROUND_IMAGE == null) {
				inner.setVisibility(View.GONE);
			} else {
				inner.setVisibility(View.VISIBLE);
				inner.setImageBitmap(BitmapFactory.decodeFile(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY + File.separator + CURRENT_HEADER_FOREGROUND_IMAGE));
			}
		}
	}
}
