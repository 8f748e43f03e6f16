/*
 * Runs the app from its launcher entry under Robolectric and prints, for up to three activities in
 * turn, the activity's class name, whether it is finishing, and the visible non-empty texts of its
 * view tree. Each screen after the first is the activity the previous screen asked to start, so
 * the walk stops early when a screen starts nothing.
 */
package net.dravafen.papertrell;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher would, under Robolectric, and prints each screen it reaches:
 * the activity and the texts it shows. Not a test (surefire does not pick it up by name):
 * run it with `mvn -B test -Dtest=StartApp` (README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		// Restricting the intent to this app's package keeps the query to the app's own launcher
		// activities.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
		// found.get(0) needs at least one launcher activity, or it throws
		// IndexOutOfBoundsException; the same intent is reused with its component set, so start()
		// can load the activity class by name.
		Intent next = launcher.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
		// At most three screens, so activities that keep starting one another still end the run.
		for (int screens = 0; next != null && screens < 3; screens++) {
			Activity activity = start(next);
			// Runs work posted to the main thread, such as a start queued in onCreate, before the
			// texts are read and the next started activity is looked up.
			ShadowLooper.idleMainLooper();
			StringBuilder texts = new StringBuilder();
			collectTexts(activity.getWindow().getDecorView(), texts);
			System.out.println("SCREEN " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
			System.out.println("TEXTS" + texts);
			// Null when the activity started nothing, which ends the loop.
			next = shadowOf(activity).getNextStartedActivity();
		}
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) {
		try {
			// The intent must name an explicit component; getComponent() is null otherwise and
			// this line throws NullPointerException.
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// Returning here skips the whole subtree, so the children of an INVISIBLE or GONE view are
		// never read.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Texts are gathered depth-first in child order, each after " | ", so two labels print as
		// "TEXTS | a | b".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
