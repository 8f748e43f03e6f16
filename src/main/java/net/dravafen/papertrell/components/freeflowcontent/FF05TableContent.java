package net.dravafen.papertrell.components.freeflowcontent;

import android.app.Activity;

/**
 * The contents screen of FF05's WebView reader (started with extras "contentjsonmessage" and
 * "curBrightnessValue"). That reader is never opened (FF05 hands books to the Readium reader,
 * whose contents screen is readium.FF05ReadiumTableContent), so this screen is only declared.
 */
public class FF05TableContent extends Activity {
}
