/*
 * Text view that loads its typeface from font files bundled in assets, chosen by one of the TF_
 * integer codes, and uses Roboto Regular when created. Typefaces are cached in a static map keyed
 * by path, so each font file is loaded once per process and shared by all instances. Both
 * setTypeface overrides check the global custom font path first. When that path is set, its file's
 * typeface replaces whatever was requested, so asset fonts show only when no custom font is
 * configured. In the layout editor no font is applied.
 */
package net.dravafen.papertrell.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;

import net.dravafen.papertrell.baselibrary.GlobalProperties;

public class PTextView extends AppCompatTextView
{
    /**
     * Codes accepted by setTypeFace. Each maps to one asset path below, and any other value falls
     * back to Raleway Regular.
     */
    public static final int TF_MUSEO_300 = 0;
    public static final int TF_MUSEO_500 = 1;
    public static final int TF_MUSEO_700 = 2;
    public static final int TF_ALEO_BOLD = 3;
    public static final int TF_ALEO_REGULAR = 4;
    public static final int TF_RALEWAY_REGULAR = 5;
    public static final int TF_RALEWAY_MEDIUM = 6;
    public static final int TF_RALEWAY_SEMIBOLD = 7;
    public static final int TF_KREON_BOLD = 8;
    public static final int TF_KREON_REGULAR = 9;
    public static final int TF_RALEWAY_BOLD = 10;
    public static final int TF_PROXIMANOVA_LIGHT = 11;
    public static final int TF_PROXIMANOVA_REGULAR = 12;
    public static final int TF_PROXIMANOVA_SEMIBOLD = 13;
    public static final int TF_PROXIMANOVA_BOLD = 14;
    public static final int TF_ROBOTO_REGULAR = 15;
    public static final int TF_ROBOTO_MEDIUM = 16;
    public static final int TF_ROBOTO_LIGHT = 17;
    public static final int TF_ROBOTO_BOLD = 18;

    /**
     * Paths relative to the assets folder, which also serve as keys in mapCreatedTypeFace.
     */
    public static final String museo300="fonts/Museo300-Regular.otf";
    public static final String museo500="fonts/Museo500-Regular.otf";
    public static final String museo700="fonts/Museo700-Regular.otf";
    public static final String raleway_bold="fonts/Raleway-Bold.otf";
    public static final String raleway_semibold="fonts/Raleway-SemiBold.otf";
    public static final String raleway_regular="fonts/Raleway-Regular.otf";
    public static final String raleway_medium="fonts/Raleway-Medium.otf";
    public static final String aleo_bold="fonts/Aleo-Bold.otf";
    public static final String aleo_regular="fonts/Aleo-Regular.otf";
    public static final String kreon_bold="fonts/Kreon-Bold.ttf";
    public static final String kreon_regular="fonts/Kreon-Regular.ttf";
    public static final String proximanova_light="fonts/ProximaNova-Light.otf";
    public static final String proximanova_regular="fonts/ProximaNova-Regular.otf";
    public static final String proximanova_semibold="fonts/ProximaNova-Semibold.otf";
    public static final String proximanova_bold="fonts/ProximaNova-Bold.otf";
    public static final String roboto_regular="fonts/Roboto-Regular.ttf";
    public static final String roboto_medium="fonts/Roboto-Medium.ttf";
    public static final String roboto_light="fonts/Roboto-Light.ttf";
    public static final String roboto_bold="fonts/Roboto-Bold.ttf";

    /**
     * Shared by all instances and keyed by asset path or custom font file path. Nothing shown here
     * removes entries.
     */
    private static HashMap<String, Typeface> mapCreatedTypeFace=new HashMap<String, Typeface>();
    private static Typeface tfAppThemeFont=null;
    private static String prevAppThemeFontPath=null;

    private Context context;

    /**
     * Only the XML-inflation constructor exists. isInEditMode is true in the layout preview, where
     * asset loading is skipped.
     */
    public PTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context=context;
        if(!isInEditMode())
            init();
    }

    private void init()
    {
        setFont(roboto_regular);
    }

    /**
     * Looks up the cache and creates the typeface on a miss. The result then passes through the
     * overridden setTypeface, which may swap it for the custom font.
     */
    private void setFont(String fontPath)
    {
        Typeface tf=mapCreatedTypeFace.get(fontPath);
        if(tf==null)
        {
            tf= Typeface.createFromAsset(context.getAssets(), fontPath);
            mapCreatedTypeFace.put(fontPath, tf);
        }

        setTypeface(tf);
    }

    /**
     * Public variant that also applies a style such as Typeface.BOLD through the two-argument
     * override.
     */
    public void setFont(String fontPath, int style)
    {
        Typeface tf=mapCreatedTypeFace.get(fontPath);
        if(tf==null)
        {
            tf= Typeface.createFromAsset(context.getAssets(), fontPath);
            mapCreatedTypeFace.put(fontPath, tf);
        }

        setTypeface(tf, style);
    }

    @Override
    public void setTypeface(Typeface tf)
    {
        if (isInEditMode()) {
            return;
        }

        // The custom font wins whenever its path is non-null and non-empty. For example, with a
        // path configured, setTypeFace(TF_MUSEO_300) still loads and caches Museo 300 but displays
        // the custom font.
        String customFontPath=GlobalProperties.getInstane().getCustomFontPath();
        if(customFontPath!=null && !customFontPath.equals(""))
        {
            tf=mapCreatedTypeFace.get(customFontPath);
            if(tf==null)
            {
                // Read from the file system rather than assets, then cached under its file path so
                // later calls reuse it.
                tf= Typeface.createFromFile(customFontPath);
                mapCreatedTypeFace.put(customFontPath, tf);
            }
        }

        super.setTypeface(tf);
    }

    @Override
    public void setTypeface(Typeface tf, int style)
    {
        if (isInEditMode()) {
            return;
        }

        // Same substitution rule as the one-argument override, and the style argument is still
        // applied to the substituted typeface.
        String customFontPath=GlobalProperties.getInstane().getCustomFontPath();
        if(customFontPath!=null && !customFontPath.equals(""))
        {
            tf=mapCreatedTypeFace.get(customFontPath);
            if(tf==null)
            {
                tf= Typeface.createFromFile(customFontPath);
                mapCreatedTypeFace.put(customFontPath, tf);
            }
        }

        super.setTypeface(tf, style);
    }

    /**
     * Maps a TF_ code to its asset path. Unknown codes, for example 42, reach the default branch
     * and use Raleway Regular.
     */
    public void setTypeFace(int tf)
    {
        switch (tf){
            case TF_MUSEO_300:
                setFont(museo300);
                break;

            case TF_MUSEO_500:
                setFont(museo500);
                break;

            case TF_MUSEO_700:
                setFont(museo700);
                break;

            case TF_ALEO_BOLD:
                setFont(aleo_bold);
                break;

            case TF_ALEO_REGULAR:
                setFont(aleo_regular);
                break;

            case TF_RALEWAY_REGULAR:
                setFont(raleway_regular);
                break;

            case TF_RALEWAY_MEDIUM:
                setFont(raleway_medium);
                break;

            case TF_RALEWAY_SEMIBOLD:
                setFont(raleway_semibold);
                break;

            case TF_RALEWAY_BOLD:
                setFont(raleway_bold);
                break;

            case TF_KREON_BOLD:
                setFont(kreon_bold);
                break;

            case TF_KREON_REGULAR:
                setFont(kreon_regular);
                break;

            case TF_PROXIMANOVA_REGULAR:
                setFont(proximanova_regular);
                break;

            case TF_PROXIMANOVA_SEMIBOLD:
                setFont(proximanova_semibold);
                break;

            case TF_PROXIMANOVA_LIGHT:
                setFont(proximanova_light);
                break;

            case TF_PROXIMANOVA_BOLD:
                setFont(proximanova_bold);
                break;

            case TF_ROBOTO_MEDIUM:
                setFont(roboto_medium);
                break;

            case TF_ROBOTO_REGULAR:
                setFont(roboto_regular);
                break;

            case TF_ROBOTO_LIGHT:
                setFont(roboto_light);
                break;

            case TF_ROBOTO_BOLD:
                setFont(roboto_bold);
                break;

            default:
                setFont(raleway_regular);
                break;

        }
    }
}
