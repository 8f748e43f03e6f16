/*
 * Checks that ViewerSettings saves its values in shared preferences, so that a new instance built
 * from the same Context reads them back. It also checks the JSON that toJSON builds from those
 * values, and that a stored scroll mode the enum does not know reads as AUTO.
 */
package net.dravafen.papertrell.components.freeflowcontent.readium.model;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ViewerSettingsTest {

    /**
     * Robolectric gives each test a fresh application, so preferences saved in one test are not
     * there in the next.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Saved settings come back in a new instance and give the reader's JSON. */
    @Test
    public void savesReloadsAndGivesJson() throws Exception {
        // The instance is thrown away once it is built; the checks below pass only if the
        // constructor and the later setFontSize both write to preferences, because the reload
        // reads 140.
        new ViewerSettings(context, ViewerSettings.SyntheticSpreadMode.DOUBLE, ViewerSettings.ScrollMode.CONTINUOUS, 120, 30, 1.5f)
                .setFontSize(140);

        ViewerSettings settings = new ViewerSettings(context);
        assertEquals(ViewerSettings.SyntheticSpreadMode.DOUBLE, settings.getSyntheticSpreadMode());
        assertEquals(140, settings.getFontSize());
        assertEquals(30, settings.getColumnGap());
        JSONObject json = settings.toJSON();
        assertEquals("double", json.getString("syntheticSpread"));
        assertEquals("scroll-continuous", json.getString("scroll"));
        assertEquals(140, json.getInt("fontSize"));
        assertEquals(1.5, json.getDouble("lineHeight"), 0.001);
        // A value that was never set is left out of the JSON rather than written with a default.
        assertFalse(json.has("backgroundColor"));
    }

    @Test
    public void unknownStoredModesReadAsAuto() {
        // Writes an out-of-range ordinal straight to the preferences file that ViewerSettings
        // reads. commit is used rather than apply so the value is on disk before the next line
        // builds a new instance.
        context.getSharedPreferences("FF05ViewerSettings", Context.MODE_PRIVATE).edit().putInt("SCROLL_MODE", 7).commit();
        assertEquals(ViewerSettings.ScrollMode.AUTO, new ViewerSettings(context).getScrollMode());
    }
}
