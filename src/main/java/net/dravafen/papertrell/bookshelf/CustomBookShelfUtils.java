package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Random;

import net.dravafen.papertrell.PapyrusLogin;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.utils.Utils;

/**
 * Helpers shared by the bookshelf screens.
 */
public class CustomBookShelfUtils {

	private static final String TAG = "CustomBookShelfUtils";
	private static final Random random = new Random();

	/**
	 * A random title of the user's shelf as {cover image url, title name}; null when the shelf
	 * has none.
	 */
	public static String[] getRandomBookImage() {
		if (BookStoreActivity.mapUserTitles == null || BookStoreActivity.mapUserTitles.isEmpty()) {
			return null;
		}
		ArrayList<TitleObject> titles = new ArrayList<TitleObject>(BookStoreActivity.mapUserTitles.values());
		TitleObject titleObject = titles.get(random.nextInt(titles.size()));
		String image = titleObject.getTitleImage() == null ? "" : titleObject.getTitleImage();
		return new String[] { image, titleObject.getTitleName() };
	}

	/**
	 * Opens the login screen; bundle goes to it as "BundleExtra" (its "startActivityOnSuccess"
	 * names the screen to start after the login).
	 */
	public static void showLoginScreen(Context context, Bundle bundle) {
		Intent intent = new Intent(context, PapyrusLogin.class);
		intent.putExtra("BundleExtra", bundle);
		context.startActivity(intent);
	}

	/**
	 * Analytics event of a title: logged locally only.
	 */
	public static void trackBookShelfEvent(TitleObject titleObject, String category, String action, long value, Context context) {
		Utils.Logd(TAG, category + ": " + action + " " + titleObject.getTitleID() + " (" + titleObject.getTitleName() + ") " + value);
	}
}
