/*
 * Checks which font PTextView uses when it is built and after setTypeFace. fontOf reads the family
 * name that Robolectric's legacy typeface shadow recorded, because the real Typeface does not
 * report which font it was loaded from.
 */
package net.dravafen.papertrell.customviews;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class PTextViewTest
{
    private static String fontOf(Typeface tf)
    {
        ShadowLegacyTypeface shadow = Shadow.extract(tf);
        return shadow.getFontDescription().getFamilyName();
    }

    @Test
    public void inflatedViewUsesRobotoRegularAndEveryNamedFontShips()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PTextView tv = new PTextView(activity, null);
        // Built with a null AttributeSet, the view uses its Roboto Regular default.
        assertEquals(PTextView.roboto_regular, fontOf(tv.getTypeface()));

        // Each TF_ constant loads its own asset; a missing font file would throw here.
        tv.setTypeFace(PTextView.TF_KREON_BOLD);
        assertEquals(PTextView.kreon_bold, fontOf(tv.getTypeface()));
        // Loops over every value from TF_MUSEO_300 through TF_ROBOTO_BOLD, so this covers each TF_
        // constant only if they are numbered in one unbroken run.
        for (int i = PTextView.TF_MUSEO_300; i <= PTextView.TF_ROBOTO_BOLD; i++)
            tv.setTypeFace(i);
        // Unknown values fall back to Raleway Regular.
        tv.setTypeFace(99);
        assertEquals(PTextView.raleway_regular, fontOf(tv.getTypeface()));
    }
}
