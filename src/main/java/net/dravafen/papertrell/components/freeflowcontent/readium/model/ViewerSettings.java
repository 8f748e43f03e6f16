/*
 * Holds display settings for a content viewer and keeps them in a private SharedPreferences file.
 * The one-argument constructor reads stored values, using defaults for missing keys. The
 * six-argument constructor takes values from the caller and writes every field back. Font size,
 * column gap and line height setters also write through at once. The two nested enums map modes to
 * stored integers and back, and toJSON turns the current state into a JSONObject with string mode
 * names.
 */
package net.dravafen.papertrell.components.freeflowcontent.readium.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewerSettings {

    private final SyntheticSpreadMode mSyntheticSpreadMode;
    private final ScrollMode          mScrollMode;

    private int     mFontSize;
    private int     mColumnGap;
    private float   mLineHeight;
    private String  mBackgroundColor;
    private String  mTextColor;
    private boolean mIsNightModeEnabled;
    /**
     * Both constructors open the same preferences file, so what one instance writes is what the
     * next instance built from a Context alone reads.
     */
    private SharedPreferences sharedPref;

    public ViewerSettings(Context context) {
        sharedPref = context.getSharedPreferences("FF05ViewerSettings", Context.MODE_PRIVATE);
        // A missing key yields 0, which both enum lookups map to AUTO.
        int spreadMode = sharedPref.getInt("SPREAD_MODE", 0);
        int scrollMode = sharedPref.getInt("SCROLL_MODE", 0);
        mFontSize = sharedPref.getInt("FONT_SIZE", 100);
        mColumnGap = sharedPref.getInt("COLUMN_GAP", 20);
        mLineHeight = sharedPref.getFloat("LINE_HEIGHT", 1.2f);
        // Colors stay null until something stores them.
        mBackgroundColor = sharedPref.getString("BG_COLOR", null);
        mTextColor = sharedPref.getString("TEXT_COLOR", null);
        mIsNightModeEnabled = sharedPref.getBoolean("IS_NIGHT_MODE", false);
        mSyntheticSpreadMode = SyntheticSpreadMode.getSpreadMode(spreadMode);
        mScrollMode = ScrollMode.getScrollMode(scrollMode);
    }

    /**
     * Colors and night mode are not parameters, so at this point they are still null and false.
     * The edit below stores those values over any earlier ones; putString with null removes the
     * key.
     */
    public ViewerSettings(Context context, SyntheticSpreadMode syntheticSpreadMode, ScrollMode scrollMode,
                          int fontSize, int columnGap, float lineHeight) {
        mSyntheticSpreadMode = syntheticSpreadMode;
        mScrollMode = scrollMode;
        mFontSize = fontSize;
        mColumnGap = columnGap;
        mLineHeight = lineHeight;
        sharedPref = context.getSharedPreferences("FF05ViewerSettings", Context.MODE_PRIVATE);
        // apply writes asynchronously, but the fields are already set, so getters see the new
        // values without waiting for the disk.
        sharedPref.edit().putInt("SPREAD_MODE", mSyntheticSpreadMode.getValue())
                .putInt("SCROLL_MODE", mScrollMode.getValue())
                .putInt("FONT_SIZE", mFontSize)
                .putInt("COLUMN_GAP", mColumnGap)
                .putFloat("LINE_HEIGHT", Float.parseFloat(String.valueOf(mLineHeight)))
                .putString("BG_COLOR", mBackgroundColor)
                .putString("TEXT_COLOR", mTextColor)
                .putBoolean("IS_NIGHT_MODE", mIsNightModeEnabled)
                .apply();

    }

    public SyntheticSpreadMode getSyntheticSpreadMode() {
        return mSyntheticSpreadMode;
    }

    public ScrollMode getScrollMode() {
        return mScrollMode;
    }

    /**
     * Returns this so setter calls can be chained, and each call commits its own edit.
     */
    public ViewerSettings setFontSize(int fontSize) {
        mFontSize = fontSize;
        sharedPref.edit().putInt("FONT_SIZE", mFontSize).apply();
        return this;
    }

    public boolean isNightModeEnabled() {
        return mIsNightModeEnabled;
    }

    /**
     * Night mode and the two color setters change only the field, so their values are lost when a
     * new instance reloads from preferences.
     */
    public void setIsNightModeEnabled(boolean nightModeEnabled) {
        mIsNightModeEnabled = nightModeEnabled;
    }

    public int getFontSize() {
        return mFontSize;
    }

    public ViewerSettings setColumnGap(int columnGap) {
        mColumnGap = columnGap;
        sharedPref.edit().putInt("COLUMN_GAP", mColumnGap).apply();
        return this;
    }

    public ViewerSettings setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
        sharedPref.edit().putFloat("LINE_HEIGHT", Float.parseFloat(String.valueOf(mLineHeight))).apply();
        return this;
    }

    public int getColumnGap() {
        return mColumnGap;
    }

    public float getLineHeight() {
        return mLineHeight;
    }

    public String getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public String getTextColor() {
        return mTextColor;
    }

    public void setTextColor(String textColor) {
        mTextColor = textColor;
    }

    /**
     * Night mode is not included. Android's org.json drops a key when it is put with a null value,
     * so a null color leaves that key out. With defaults the ints come out as fontSize 100 and
     * columnGap 20.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        String sprM = "";
        // Each spread constant maps to its lowercase name.
        switch (mSyntheticSpreadMode) {
            case AUTO:
                sprM = "auto";
                break;
            case DOUBLE:
                sprM = "double";
                break;
            case SINGLE:
                sprM = "single";
                break;
        }
        jsonObject.put("syntheticSpread", sprM);

        String scrollM = "";
        // DOCUMENT becomes "scroll-doc" and CONTINUOUS becomes "scroll-continuous".
        switch (mScrollMode) {
            case AUTO:
                scrollM = "auto";
                break;
            case DOCUMENT:
                scrollM = "scroll-doc";
                break;
            case CONTINUOUS:
                scrollM = "scroll-continuous";
                break;
        }
        jsonObject.put("scroll", scrollM);
        jsonObject.put("fontSize", mFontSize);
        jsonObject.put("columnGap", mColumnGap);
        jsonObject.put("lineHeight", mLineHeight);
        jsonObject.put("backgroundColor", mBackgroundColor);
        jsonObject.put("textColor", mTextColor);

        return jsonObject;
    }

    /**
     * Night mode is left out of this text as well.
     */
    @Override
    public String toString() {
        return "ViewerSettings{" +
                "mSyntheticSpreadMode=" + mSyntheticSpreadMode +
                ", mScrollMode=" + mScrollMode +
                ", mFontSize=" + mFontSize +
                ", mColumnGap=" + mColumnGap +
                ", mLineHeight=" + mLineHeight +
                ", mBackgroundColor=" + mBackgroundColor +
                ", mTextColor=" + mTextColor +
                '}';
    }

    /**
     * The integer values are what is stored under SCROLL_MODE, so renumbering them would change
     * how saved preferences are read.
     */
    public enum ScrollMode {

        AUTO(0),
        DOCUMENT(1),
        CONTINUOUS(2);

        ScrollMode(int value) {
            this.value = value;
        }

        int value;

        public int getValue() {
            return value;
        }

        /**
         * Scans the three constants in turn. Any unmatched value, such as 7, falls back to AUTO.
         */
        public static ScrollMode getScrollMode(int value) {
            for (ScrollMode s : ScrollMode.values()) {
                if (s.value == value) {
                    return s;
                }
            }
            return AUTO;
        }
    }

    /**
     * Its integers are stored under SPREAD_MODE and follow the same rule as ScrollMode.
     */
    public enum SyntheticSpreadMode {

        AUTO(0),
        DOUBLE(1),
        SINGLE(2);

        SyntheticSpreadMode(int value) {
            this.value = value;
        }

        int value;

        public int getValue() {
            return value;
        }

        /**
         * The lookup works the same way, so an unknown stored value also becomes AUTO.
         */
        public static SyntheticSpreadMode getSpreadMode(int value) {
            for (SyntheticSpreadMode sm : SyntheticSpreadMode.values()) {
                if (sm.value == value) {
                    return sm;
                }
            }
            return AUTO;
        }
    }

}
