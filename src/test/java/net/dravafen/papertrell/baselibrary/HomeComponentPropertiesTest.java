/*
 * Feeds HomeComponentProperties a map of string settings and checks what it derives: header text
 * shown for "true" or "Visible", a header colour parsed from a hex string, the main caption hidden
 * while the app-bar caption shows, and, when keys are missing, hidden header text, white as the
 * colour and the white button drawable.
 */
package net.dravafen.papertrell.baselibrary;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeComponentPropertiesTest {

	/**
	 * Keys and values alternate, so an odd count throws ArrayIndexOutOfBoundsException on the last
	 * key.
	 */
	private static HomeComponentProperties set(String... keyValues) {
		HashMap<String, String> properties = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			properties.put(keyValues[i], keyValues[i + 1]);
		}
		HomeComponentProperties p = HomeComponentProperties.getInstance();
		p.setHomeComponentProperties(properties);
		return p;
	}

	@Test
	public void darkHeaderTextShownWithTheBlackButton() {
		HomeComponentProperties p = set("ShowHeaderText", "true", "HeaderTextColor", "#202020",
				"CaptionVisibility", "hidden");
		assertEquals(View.VISIBLE, p.getHeadertextVisibility());
		assertEquals(Color.parseColor("#202020"), p.getHeaderTextColor());
		assertEquals(View.GONE, p.getMainCaptionVisiblity());
		assertEquals(View.VISIBLE, p.getAppBarCaptionVisiblity());
		// The dark header colour is expected to pair with the black button drawable.
		assertEquals(R.drawable.ic_mblurb_black, p.getMBbtnbackground());

		assertEquals(View.VISIBLE, set("ShowHeaderText", "Visible").getHeadertextVisibility());
	}

	@Test
	public void missingKeysHideTheHeaderTextAndFallBackToWhite() {
		// With ShowHeaderText absent the header is hidden, and "black" is expected to give white,
		// not black, together with the white button.
		HomeComponentProperties p = set("HeaderTextColor", "black");
		assertEquals(View.GONE, p.getHeadertextVisibility());
		assertEquals(Color.WHITE, p.getHeaderTextColor());
		assertEquals(View.VISIBLE, p.getMainCaptionVisiblity());
		assertEquals(R.drawable.ic_mblurb_white, p.getMBbtnbackground());
	}
}
