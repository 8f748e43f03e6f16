/*
 * Launches the current book's content in a Readium reader, and also holds a WebView reading screen
 * driven by JavaScript calls. onCreate starts LoadPropertiesAsynch, which in the background reads
 * intent extras and component properties, prepares the SQLite bookmark table, picks an ebook
 * folder or an .epub file, and starts a local Server on a free port. Its onPostExecute then parses
 * the publication, records it in BooksDatabase, starts EpubActivity and finishes this activity. In
 * the WebView reader, Java sends requests as javascript: URLs, and the page answers through
 * alert() messages. ChromeClient routes those replies by prefix into the bookmark,
 * table-of-contents, page-type and last-read handlers.
 */
package net.dravafen.papertrell.components.freeflowcontent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.papertrell.readium4j.Container;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import net.dravafen.papertrell.baselibrary.AsyncTaskExecutor;
import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.DBProcessor;
import net.dravafen.papertrell.baselibrary.EncryptDecryptUtils;
import net.dravafen.papertrell.baselibrary.EnumForcedOrientations;
import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.LayoutHeights;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.utils.AndroidBug5497Workaround;
import net.dravafen.papertrell.utils.CustomLog;
import net.dravafen.papertrell.utils.DataProcessor;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.GetAnimation;
import net.dravafen.papertrell.utils.MapUtils;
import net.dravafen.papertrell.utils.StructureContentData;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;
import net.dravafen.papertrell.xmltojson.JSONArray;
import net.dravafen.papertrell.xmltojson.JSONException;
import net.dravafen.papertrell.xmltojson.JSONObject;

import org.dom4j.Node;
import org.dom4j.tree.DefaultAttribute;
import org.readium.r2.app.db.Book;
import org.readium.r2.app.db.BooksDatabase;
import org.readium.r2.app.epub.EpubActivity;
import org.readium.r2.shared.Injectable;
import org.readium.r2.shared.Link;
import org.readium.r2.shared.Publication;
import org.readium.r2.streamer.parser.PubBox;
import org.readium.r2.streamer.parser.epub.EpubParser;
import org.readium.r2.streamer.server.Server;

/**
 * Reader activity whose fields are shared by the listeners, the gesture detector, ChromeClient and
 * the background task. Bookmarks go to the table FF05_TABLE_NAME through dbProcessor. Reading
 * settings and the last-read position go to the sharedPref file, and the chosen font and
 * line-spacing buttons go to ff05_pref.
 */
public class FF05 extends PapyrusBaseLibraryActivity {

    private final int TAP_PAGE_MARGIN = 5;
    /**
     * Request code for FF05TableContent; onActivityResult acts only on results that carry this
     * code and RESULT_OK.
     */
    private static final int REQUEST_CODE_TABLECONTENT = 1;
    private static final int REQUEST_CODE_BOOKMARKCONTENT = 2;

    /**
     * Chooses the settings panel animation throughout: tablets fade the panel in, phones slide it
     * with translate animations.
     */
    private boolean isTablet = PapyrusConst.IS_TABLET;
    private boolean allowTextCopy = true;
    private ComponentData componentData;
    private float fontscalevalue;
    private float lineSpaceScaleValue;
    private float curBrightnessValue;
    /**
     * Orientation captured in onCreate; for fixed-layout pages, onConfigurationChanged locks the
     * screen to the sensor variant of this orientation.
     */
    int currentOrientation = 1;
    private boolean isBookmarked = false;
    private Double currPagePercent;
    private String currPageLocation;
    private String currPageDetailsMessage;
    /**
     * Index of the font-size button whose size is currently applied. Changes are sent to the page
     * as deltas from this index, and the default 2 is the middle of the five font buttons.
     */
    private int currTagValue = 2;
    /**
     * Index of the applied line-spacing button; the default 1 is the middle of the three spacing
     * buttons, and changes are sent as deltas from it.
     */
    private int currLineSpace = 1;
    /**
     * instanceId names the bookmark table, the sharedPref file ("FF05_" + instanceId), the
     * per-instance ff05_pref keys and the content folder, so it must be set before initDB runs.
     */
    private String instanceId, headerText, structuredContentPath = null, structuredDataId = null, structureTemplatePath = null;
    private String chapterTitle;
    private String contentpath;
    private HashMap<String, Object> mapExtras = null;
    private boolean isStructuredContent = false;
    private int headerTextColor;
    private String forcedOrientations, contextName = "";
    private boolean fromLastRead = false;
    private Animation fadeInAnimation = null;
    /**
     * sharedPref is assigned only in onPostExecute, while ff05_pref is opened in init; before
     * sharedPref is assigned, setvaluessharedpref does nothing.
     */
    private SharedPreferences sharedPref, ff05_pref;
    /**
     * Created by setvaluessharedpref and reused by StoreLastRead and the last-read alert handler,
     * which both write through it without creating their own.
     */
    private SharedPreferences.Editor editor;
    /**
     * Starts as reflow; the getPageType alert switches it to fixed, which changes menu-key, tap
     * and swipe handling and the orientation lock.
     */
    private int currPageType = PAGE_TYPE_REFLOW;
    private int headerTextVisibility;
    private String bookmarktext;
    private String contentjsonmessage;
    private String contentstartjsonmessage;
    private String bookmarkjsonmessage;
    private Context mContext;
    //UI Components
    private RelativeLayout rlparentheadercontent, llSettings, rlparentviewcontrolslayout, rlviewcontrolslayout;
    private ImageButton btnBookmark, imgmin, imgmax;
    private ImageView imgarrow, ivheaderShadow;
    private LinearLayout llback, llbookmark, lltablecontents, llviewSettings, rlheadercontent, llincrdecrlinespace, headerseperator;
    private ImageButton btnback, viewControlsettings, tablecontent;
    private ToggleButton btntogglenightmode;
    private SeekBar seekBar, sbbrightness;
    private PTextView t_switchPageLabel, tvnightmode;
    private FF05Webview wvFreeFlowContentView;
    private ListView lvtablecontent;
    private TextView toc_title;
    /**
     * Table of contents flattened by recustiveTitleIterator; seek bar positions are indexes into
     * this list.
     */
    private ArrayList<TableContentData> arrTableContents = new ArrayList<TableContentData>();
    /**
     * Five font-size buttons in ascending order; each button's tag is its index, so a stored font
     * tag picks the button directly.
     */
    private ArrayList<View> arrforLinLAyouts = new ArrayList<View>();
    /**
     * Three line-spacing buttons, tagged with their index in the same way.
     */
    private ArrayList<View> arrforLinSpacing = new ArrayList<View>();
    /**
     * Handed to the web view in init, so flings, scrolls and confirmed single taps on the page
     * reach FF05_GestureDetector.
     */
    private GestureDetector gestureDetector = new GestureDetector(new FF05_GestureDetector());

    private String location;
    private String componentId;
    private String percent;
    private String filetoload;

    private String lastreadlocation;
    private String lastreadchapterTitle;
    private String lastreadktext;
    private String lastreadcomponentId;
    private Double lastreadpercent;

    private String lastreadpagemessage;
    private String keyforcurrentpage;
    private boolean ispageloadingFirst = true;
    private int pageLoadCount = 0;
    private ChromeClient chromeclient = new ChromeClient();

    //DB
    private int Columncount;
    /**
     * Static and assigned from doInBackground through initDB; the bookmark button and the bookmark
     * alert handler both query it using FF05_TABLE_NAME.
     */
    public static DBProcessor dbProcessor;
    /**
     * Derived in initDB as "FF05_" followed by instanceId with its hyphens removed.
     */
    public static String FF05_TABLE_NAME;

    //Table content
    private String selector = null;
    private String filePath = null;
    private String highlight = null;
    private String strSrc = null;
    /**
     * Running total of table-of-contents entries added by recustiveTitleIterator; parseTocContents
     * copies it into slidermaxValue.
     */
    int tocEntryCount = 0;
    /**
     * Number of table-of-contents entries; the page seek bar's maximum is one less, so with 12
     * entries the positions run from 0 to 11.
     */
    private int slidermaxValue;
    /**
     * Alerts starting with this prefix carry the initial table-of-contents JSON, which is read
     * from offset 4, the prefix length.
     */
    private static final String TOC_ALERT_START_PREFIX = "test";
    private View previouslySelectedLineSpace = null;

    /**
     * The two page types reported by the page; fixed pages get zoom and lose the font, night-mode
     * and line-spacing controls.
     */
    private static final int PAGE_TYPE_FIXED = 1;
    private static final int PAGE_TYPE_REFLOW = 2;
    /**
     * Every alert handler in ChromeClient strips its prefix with a fixed substring offset equal to
     * the prefix length (getTOCcall is 10 characters). Renaming a prefix therefore means changing
     * that offset too.
     */
    private static final String TOC_ALERT_PREFIX = "getTOCcall";
    private static final String BOOMARK_LOCATION_ALERT_PREFIX = "isBookmarked";

    private static final String BOOKMARK_ALERT_PREFIX = "getBookmarkcall";
    private static final String LAST_READ_PAGE = "isLastReadPage";
    private static final String GET_PAGE_TYPE = "getPageType";
    private static final String GET_LOAD_STATUS = "getLoadStatus";

    private static final String CURRENT_PAGE_DETAILS_ALERT_PREFIX = "getcurrentPageDetails";
    /**
     * Upper end of the brightness seek bar. Window brightness is the value divided by this, so a
     * value of 102 becomes 0.4.
     */
    private static final int MAX_BRIGHTNESS_VALUE = 255;
    private Drawable dr_imgmax_normal, dr_imgmin_normal, dr_imgmax, dr_imgmin, dr_bookmark_normal, dr_bookmark_selected, dr_slider_knob, dr_slider_knob_hold;
    /**
     * View ids assigned at runtime in init, so that onClickListener can switch on getId for
     * settings, contents, back, brightness and bookmark.
     */
    private final static int BTN_TOGGLE_ID = 2;
    /**
     * A fling turns the page only when it travels more than 40 pixels horizontally at more than
     * 100 pixels per second.
     */
    private final static int SWIPE_MIN_DISTANCE = 40;
    private final static int SWIPE_MAX_OFF_PATH = 10;
    private final static int SWIPE_THRESHOLD_VELOCITY = 100;
    private final static int BTN_SETTINGS_ID = 3;
    private final static int BTN_TABLECONTENT_ID = 4;
    private final static int BTN_BACK_ID = 5;
    private final static int BTN_BRIGHT_HIGH_ID = 6;
    private final static int BTN_BRIGHT_LOW_ID = 7;
    private final static int BTN_BOOKMARK_ID = 8;
    /**
     * True while the settings panel is open; it is flipped by the settings button and cleared by
     * hidesettingsbar.
     */
    private boolean iscontrolpannelvisible, canShowBar;
    private WindowManager.LayoutParams layoutpars;
    private boolean isSliderVisible = false;
    /**
     * True while the top bar and scrubber are shown; taps and the menu key flip it with XOR and
     * then show or hide to match.
     */
    private boolean areSettingcontrols = true;

    //Animations
    private TranslateAnimation slidefromright, taShowSeekBar = null, taHideSeekBar = null, taShowpannelBar = null,
            taHideBar = null, taShowtopBar = null, taHidetopBar = null;
    View btn, lineSpaceBtn;

    private EnumForcedOrientations fOrientations;
    /**
     * Page scrubber listener. Progress changes made by code are ignored, so setSeekProgress,
     * called from the bookmark alert handler, does not trigger a chapter jump.
     */
    private SeekBar.OnSeekBarChangeListener pageSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) {
                return;
            }
            if (PapyrusConst.DEVICE_API_LEVEL >= Build.VERSION_CODES.HONEYCOMB) {
                sbbrightness.setThumb(dr_slider_knob_hold);
                Utils.Logv("scroll", "scroll_onProgressChanged" + progress);
            }
            setSeekProgress(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Utils.Logv("scroll", "scroll_onStartTrackingTouch");
            if (PapyrusConst.DEVICE_API_LEVEL >= Build.VERSION_CODES.HONEYCOMB) {
                sbbrightness.setThumb(dr_slider_knob_hold);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Utils.Logv("scroll", "scroll_onStopTrackingTouch" + seekBar.getProgress());
            // Jumps only when the user releases the thumb. Any progress below slidermaxValue
            // indexes arrTableContents, and that entry's src is passed to the page's
            // skipToChapter.
            if (seekBar.getProgress() < slidermaxValue) {
                Utils.callJavascript(wvFreeFlowContentView, "javascript:skipToChapter(\"" + arrTableContents.get(seekBar.getProgress()).src + "\");");
            }
            if (PapyrusConst.DEVICE_API_LEVEL >= Build.VERSION_CODES.HONEYCOMB) {
                sbbrightness.setThumb(dr_slider_knob);
            }
        }
    };
    private View previousSelected = null;
    /**
     * Routes clicks by the runtime ids set in init. Setting this as a listener on any other view
     * has no effect.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case BTN_SETTINGS_ID:
                    // The settings button toggles the panel; the arrow is positioned before the
                    // panel appears, so it points at the button.
                    iscontrolpannelvisible = !iscontrolpannelvisible;
                    if (iscontrolpannelvisible) {
                        setScrubberState(true);
                        calculateArrowposition();
                        if (isTablet) {
                            fadeinsettingsbar();
                        } else {
                            showsettingsbar();
                        }
                    } else {
                        setScrubberState(false);
                        if (isTablet) {
                            fadeoutsettingsbar();
                        } else {
                            hidesettingsbar();
                        }
                        rlparentviewcontrolslayout.setEnabled(false);
                    }
                    break;
                case BTN_TABLECONTENT_ID:
                    // Closes the settings panel, then asks the page for its table of contents. The
                    // page answers with an alert of "getTOCcall" plus the JSON, and ChromeClient
                    // opens FF05TableContent with it.
                    setbuttonstate(tablecontent, true);
                    if (iscontrolpannelvisible) {
                        setScrubberState(false);
                        if (isTablet) {
                            fadeoutsettingsbar();
                        } else {
                            hidesettingsbar();
                        }
                    }
                    Utils.callJavascript(wvFreeFlowContentView, "javascript:alert('" + TOC_ALERT_PREFIX + "'+getTOC())");
                    break;
                case BTN_BACK_ID:
                    setbuttonstate(btnback, true);
                    finish();
                    break;
                case BTN_BRIGHT_HIGH_ID:
                    // setProgress fires seekBarChangeListener, which applies the brightness: 255
                    // takes the maximum branch, giving full window brightness.
                    sbbrightness.setProgress(MAX_BRIGHTNESS_VALUE);
                    imgmax.setImageDrawable(dr_imgmax);
                    imgmin.setImageDrawable(dr_imgmin_normal);
                    break;
                case BTN_BRIGHT_LOW_ID:
                    // Progress 0 falls into the low branch of seekBarChangeListener, so brightness
                    // is raised to 30 rather than 0.
                    sbbrightness.setProgress(0);
                    imgmin.setImageDrawable(dr_imgmin);
                    imgmax.setImageDrawable(dr_imgmax_normal);
                    break;
                case BTN_BOOKMARK_ID:
                    // location, componentId, percent and bookmarktext hold the values from the
                    // last getBookmarkcall alert. Delete removes every row matching all four, so
                    // duplicate bookmarks go together, and insert stamps the row with the current
                    // milliseconds.
                    if (isBookmarked) {
                        dbProcessor.executeDBManagement("DELETE FROM " + FF05_TABLE_NAME + " WHERE Location='" + escapeSql(location)
                                + "'and ComponentId='" + escapeSql(componentId) + "' and Percent = '" + escapeSql(percent)
                                + "' and BookmarkText='" + escapeSql(bookmarktext) + "'");
                        Utils.showToast(mContext, "Bookmark Deleted.");
                        isBookmarked = false;
                        Utils.Logv("checkff05", "checkff05_isBookmarked_delete");
                        btnBookmark.setImageDrawable(dr_bookmark_normal);
                    } else {
                        dbProcessor.executeDBManagement("INSERT INTO " + FF05_TABLE_NAME
                                + " (Location,ChapterTitle,BookmarkText,ComponentId,Percent,DateTime) VALUES ('"
                                + escapeSql(location) + "','" + escapeSql(chapterTitle) + "','" + escapeSql(bookmarktext) + "','"
                                + escapeSql(componentId) + "','" + escapeSql(percent) + "','" + System.currentTimeMillis() + "')");
                        Utils.Logv("dana_ff05_bookmark", "dana_ff05_bookmark_location" + location);
                        Utils.Logv("dana_ff05_bookmark", "dana_ff05_bookmark_chapterTitle" + chapterTitle);
                        Utils.Logv("dana_ff05_bookmark", "dana_ff05_bookmark_bookmarktext" + bookmarktext);
                        Utils.Logv("dana_ff05_bookmark", "dana_ff05_bookmark_percent" + percent);
                        Utils.showToast(mContext, mContext.getResources().getString(R.string.toast_bookmark_added));
                        isBookmarked = true;
                        Utils.Logv("checkff05", "checkff05_isBookmarked_insert");
                        btnBookmark.setImageDrawable(dr_bookmark_selected);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Only the first slot is written, by calculateArrowposition, with the arrow's left margin.
     */
    private int[] arrArrowposition = {-1, -1};

    /**
     * JavaScript must be enabled because every exchange with the page goes through javascript:
     * URLs and alert replies; file access lets the page load local content.
     */
    private void setWebSettings() {

        Utils.fixJellyBeanWebviewIssues(wvFreeFlowContentView);

        WebSettings webSettings = wvFreeFlowContentView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);

    }

    /**
     * Applies only to builds whose store type string equals the Kindle one, where the web view and
     * settings bar get a bottom margin of getStatusBarHeight.
     */
    private void setWebViewHeight() {
        boolean isKindle = getResources().getString(R.string.curr_app_store_type).equals(getResources().getString(R.string.app_store_type_kindle));

        if (isKindle) {

            int navbarHeight = getStatusBarHeight();

            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) wvFreeFlowContentView.getLayoutParams();
            rl.bottomMargin = navbarHeight;
            wvFreeFlowContentView.setLayoutParams(rl);

            rl = (RelativeLayout.LayoutParams) llSettings.getLayoutParams();
            rl.bottomMargin = navbarHeight;
            llSettings.setLayoutParams(rl);

        }
    }

    /**
     * Returns 0 when the display has an on-screen system bar; otherwise it returns the platform
     * status_bar_height dimension, or 0 if that resource is not found.
     */
    public  int getStatusBarHeight() {
        if(hasOnScreenSystemBar()){
            return 0;
        }

        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Compares the raw display height with the usable height. With a raw 1920 and a usable 1794
     * the result is true; if the reflection call fails, raw stays 0 and the result is false.
     */
    private boolean hasOnScreenSystemBar() {
        Display display = getWindowManager().getDefaultDisplay();
        int rawDisplayHeight = 0;
        try {
            // getRawHeight is hidden, so it is looked up by reflection
            Method getRawHeight = Display.class.getMethod("getRawHeight");
            rawDisplayHeight = (Integer) getRawHeight.invoke(display);
        } catch (Exception ex) {
        }
        return rawDisplayHeight - display.getHeight() > 0;
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Utils.setHardWareFlags(getWindow());
        DisplayUtils.setScreenConfiguration(this);

        mContext = this;
        currentOrientation = getResources().getConfiguration().orientation;
        // Keeping the screen on lasts until onBackPressed clears this flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        overridePendingTransition(0, 0);
        // Taken from the global current component; parseProperties does nothing when it is null.
        componentData = PapyrusConst.CURRENT_COMPONENT_DATA;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            new LoadPropertiesAsynch().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            new LoadPropertiesAsynch().execute();
        }
    }

    /**
     * Binds the views, tags the font and spacing buttons with their index, and replaces button ids
     * with the BTN_ constants. Clicks rely on those ids because onClickListener switches on getId.
     */
    private void init() {
        wvFreeFlowContentView = findViewById(R.id.wvFreeFlowContentViewff05);
        imgmin = findViewById(R.id.imglow);
        imgarrow = findViewById(R.id.imgarrow);
        imgmax = findViewById(R.id.imghigh);
        viewControlsettings = findViewById(R.id.btnviewSettings);
        tablecontent = findViewById(R.id.btntablecontent);
        llbookmark = findViewById(R.id.llbookmark);
        btnback = findViewById(R.id.btnback);
        llback = findViewById(R.id.llback);
        toc_title = findViewById(R.id.toc_title);
        seekBar = findViewById(R.id.seekBar);
        t_switchPageLabel = findViewById(R.id.btnPageLabel);
        t_switchPageLabel.setText("Page_title");
        btntogglenightmode = findViewById(R.id.tbtogglenightmode);
        rlviewcontrolslayout = findViewById(R.id.rlviewcontrolslayout);
        rlparentviewcontrolslayout = findViewById(R.id.rlparentviewcontrolslayout);
        ivheaderShadow = findViewById(R.id.ivheaderShadow);
        llviewSettings = findViewById(R.id.llviewSettings);
        sbbrightness = findViewById(R.id.sbbrightness);
        rlheadercontent = findViewById(R.id.rlheadercontent);
        rlparentheadercontent = findViewById(R.id.rlparentheadercontent);
        lvtablecontent = findViewById(R.id.lvtablecontent);
        lltablecontents = findViewById(R.id.lltablecontent);
        llincrdecrlinespace = findViewById(R.id.llincrdecrlinespace);
        llSettings = findViewById(R.id.llSettings);
        btnBookmark = findViewById(R.id.btnbookmark);
        tvnightmode = findViewById(R.id.tvnightmode);
        tvnightmode.setTypeFace(PTextView.TF_ALEO_BOLD);
        arrforLinLAyouts.add(findViewById(R.id.ivfontneg2));
        arrforLinLAyouts.add(findViewById(R.id.ivfontneg1));
        arrforLinLAyouts.add(findViewById(R.id.ivfont0));
        arrforLinLAyouts.add(findViewById(R.id.ivfont1));
        arrforLinLAyouts.add(findViewById(R.id.ivfont2));
        arrforLinSpacing.add(findViewById(R.id.ivlinespaceneg1));
        arrforLinSpacing.add(findViewById(R.id.ivlinespace));
        arrforLinSpacing.add(findViewById(R.id.ivlinespace1));


        // Holds the font and line-spacing choices under keys that end in instanceId, so each
        // content instance keeps its own.
        ff05_pref = getSharedPreferences("ff05_sharedpref", MODE_PRIVATE);
        wvFreeFlowContentView.setVisibility(View.GONE);
        wvFreeFlowContentView.setGestureDetector(gestureDetector);

        AndroidBug5497Workaround.assistActivity(this);

        // Created on first use, because the header height below comes from it.
        if (PapyrusConst.layoutHeights == null) {
            PapyrusConst.layoutHeights = new LayoutHeights();
        }

        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, PapyrusConst.layoutHeights.getTopBarHeight());

        rlheadercontent.setLayoutParams(layoutparams);
        try {
            // If the system setting is missing, curBrightnessValue keeps its previous value and
            // the window brightness is derived from that value.
            curBrightnessValue = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();

        }
        layoutpars = getWindow().getAttributes();
        layoutpars.screenBrightness = curBrightnessValue / MAX_BRIGHTNESS_VALUE;

        getWindow().setAttributes(layoutpars);

        // Tablet layout: the settings panel takes 45% of the screen width on the right (576 pixels
        // on a 1280-pixel screen). The header weights 0.20 + 3 × 0.05 + 0.65 add up to the weight
        // sum of 1.0.
        if (isTablet) {
            rlheadercontent.setWeightSum((float) 1.0);

            RelativeLayout.LayoutParams rlparam = (RelativeLayout.LayoutParams) rlparentviewcontrolslayout.getLayoutParams();
            rlparam.width = PapyrusConst.SCREEN_WIDTH * 45 / 100;
            rlparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlparentviewcontrolslayout.setGravity(Gravity.RIGHT);

            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) rlviewcontrolslayout.getLayoutParams();
            rl.setMargins(10, 0, 10, 0);
            toc_title.setVisibility(View.VISIBLE);
            imgarrow.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, (float) 0.20);
            LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, (float) 0.05);
            LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, (float) 0.05);
            LinearLayout.LayoutParams param4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, (float) 0.05);
            LinearLayout.LayoutParams param5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, (float) 0.65);
            llback.setLayoutParams(param1);
            lltablecontents.setLayoutParams(param2);
            llviewSettings.setLayoutParams(param3);
            llbookmark.setLayoutParams(param4);
            toc_title.setLayoutParams(param5);
            AndroidBug5497Workaround.assistActivity(this);
        }

        // Tag 0 to 4 matches the drawable names font_selected_N and font_normal_N used by
        // changeFontbuttonImage.
        for (int i = 0; i < arrforLinLAyouts.size(); i++) {
            arrforLinLAyouts.get(i).setTag(i);
            arrforLinLAyouts.get(i).setOnClickListener(onClicklistenerforFontsize);
        }
        for (int i = 0; i < arrforLinSpacing.size(); i++) {
            arrforLinSpacing.get(i).setTag(i);
            arrforLinSpacing.get(i).setOnClickListener(onClicklistenerforLineSpace);
        }

        // The settings panel starts hidden and disabled until the settings button opens it.
        rlparentviewcontrolslayout.setVisibility(View.INVISIBLE);
        rlparentviewcontrolslayout.setEnabled(false);
        dr_slider_knob_hold = getResources().getDrawable(R.drawable.sliderknob_ho);
        dr_slider_knob = getResources().getDrawable(R.drawable.sliderknob);
        dr_imgmax_normal = getResources().getDrawable(R.drawable.bright_high);
        dr_imgmin_normal = getResources().getDrawable(R.drawable.bright_low);
        dr_bookmark_normal = getResources().getDrawable(R.drawable.bookmark_ff05);
        dr_bookmark_selected = getResources().getDrawable(R.drawable.bookmark_selected);
        // Ids are reassigned here, after the views were found by their layout ids; findViewById
        // with the old ids no longer finds these buttons.
        btntogglenightmode.setId(BTN_TOGGLE_ID);
        viewControlsettings.setId(BTN_SETTINGS_ID);
        tablecontent.setId(BTN_TABLECONTENT_ID);
        btnback.setId(BTN_BACK_ID);
        imgmax.setId(BTN_BRIGHT_HIGH_ID);
        imgmin.setId(BTN_BRIGHT_LOW_ID);
        btnBookmark.setId(BTN_BOOKMARK_ID);
        dr_imgmax = getResources().getDrawable(R.drawable.bright_high_ho);
        dr_imgmin = getResources().getDrawable(R.drawable.bright_low_ho);
    }

    /**
     * Used once the page reports a fixed layout. The web view sits below the header and gains zoom
     * and wide-viewport support, and the font, night-mode and line-spacing controls are hidden.
     */
    private void setFixedLayout() {

        RelativeLayout.LayoutParams layoutparam = (RelativeLayout.LayoutParams) wvFreeFlowContentView
                .getLayoutParams();
        layoutparam.addRule(RelativeLayout.BELOW, rlparentheadercontent.getId());
        wvFreeFlowContentView.setEnableZoom(true);
        wvFreeFlowContentView.getSettings().setSupportZoom(true);
        wvFreeFlowContentView.getSettings().setBuiltInZoomControls(true);
        wvFreeFlowContentView.getSettings().setLoadWithOverviewMode(true);
        wvFreeFlowContentView.getSettings().setUseWideViewPort(true);

        TableLayout lltablefontsize = findViewById(R.id.llincrdecrfont);
        lltablefontsize.setVisibility(View.GONE);
        LinearLayout llnightmode = findViewById(R.id.llnightmode);
        llnightmode.setVisibility(View.GONE);
        llincrdecrlinespace.setVisibility(View.GONE);

        showBar();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setbuttonstate(tablecontent, false);
        hidetopbar();
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_TABLECONTENT) {
            String strSrc = data.getStringExtra("src");
            String strcomponentId = data.getStringExtra("bookmarkcomponentId");
            // A missing percent becomes 0, the start of the component.
            Float bookmarkpercent = data.getFloatExtra("bookmarkpercent", 0);
            if (strSrc == null) {
                {
                    try {
                        gotolocation(strcomponentId, bookmarkpercent);
                        if (iscontrolpannelvisible) {
                            if (isTablet) {
                                fadeoutsettingsbar();
                            } else {
                                hidesettingsbar();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            } else {
                Utils.callJavascript(wvFreeFlowContentView, "javascript:skipToChapter(\"" + strSrc + "\");");
            }
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    setbookmarkdetails();
                }
            }, 1000);
        }
    }

    //UI
    private void changeFontbuttonImage(View fontButton, String drawableName,
                                       String backgroudColorCode) {
        // Resolves the drawable by name at run time, for example "font_selected_3"; the background
        // colour is parsed from a #RRGGBB string.
        int drawableID = getResources().getIdentifier(drawableName, "drawable", getPackageName());
        fontButton.setBackgroundColor(Color.parseColor(backgroudColorCode));
        ((ImageButton) fontButton).setImageDrawable(getResources().getDrawable(drawableID));

    }

    /**
     * Strips any fragment after the last '#', so "ch3.xhtml#s2" becomes "ch3.xhtml". It checks
     * that the file exists under content/<instanceId>/, then sends {"componentId":…, "percent":…}
     * to the page's gotoLocation. A missing file is only logged.
     */
    private void gotolocation(String strcomponentId, Float bookmarkpercent) throws JSONException {
        if (strcomponentId.length() > 0 && strcomponentId.contains("#")) {
            strcomponentId = strcomponentId.substring(0, strcomponentId.lastIndexOf("#"));
        }

        String strPath = "content/" + instanceId + "/" + strcomponentId;
        String viewSrc = FileUtils.getContentPath(mContext, strPath);
        viewSrc = viewSrc.replace("file://", "");

        if (new File(viewSrc).exists()) {
            JSONObject componentIdjson = new JSONObject();
            componentIdjson.put("componentId", strcomponentId);
            componentIdjson.put("percent", bookmarkpercent);

            Utils.callJavascript(wvFreeFlowContentView, "javascript:gotoLocation(" + componentIdjson.toString() + ");");

        } else {
            Utils.Logd("FF05", "Source: " + strcomponentId + " doesn't exist");
        }
    }

    /**
     * Saves font, line-spacing, brightness and night-mode state, and leaves editor set for later
     * last-read writes; it does nothing until onPostExecute has opened sharedPref.
     */
    private void setvaluessharedpref() {
        if (sharedPref != null) {
            editor = sharedPref.edit();
            editor.putFloat("FONT_SCALE_VALUE_KEY", fontscalevalue);
            editor.putFloat("LINE_SPACCING_VALUE_KEY", lineSpaceScaleValue);
            editor.putInt("FONT_TAG_VAL_KEY", currTagValue);
            editor.putInt("LINE_SPACING_TAG_VAL_KEY", currLineSpace);
            editor.putFloat("BRIGHTNESS_VALUE_KEY", curBrightnessValue);
            // These two strings are also the page's JavaScript function names, and loadContent
            // passes them back as the readmode query value.
            editor.putString("NIGHTMODESTATE_VALUE_KEY", btntogglenightmode.isChecked() ? "nightMode" : "defaultMode");
            editor.commit();
        }
    }

    /**
     * Does nothing if no last-read component was stored. A stored percent string such as "0.42" is
     * parsed back to a float, and bookmark details are refreshed one second after the jump.
     */
    private void getlLastReadValuesSharedPref() {
        JSONObject componentIdjson = new JSONObject();
        try {
            String componentId = sharedPref.getString("LAST_READ_COMPONENT_ID_KEY", null);
            if (componentId == null)
                return;
            componentIdjson.put("componentId", componentId);
            componentIdjson.put("percent", Float.parseFloat(sharedPref.getString("LAST_READ_PERCENT_KEY", "-1")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.callJavascript(wvFreeFlowContentView, "javascript:gotoLocation(" + componentIdjson.toString() + ");");
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                setbookmarkdetails();
            }
        }, 1000);
    }

    /**
     * Falls back to the system brightness, or to 50 when that setting cannot be read, if no
     * brightness was saved.
     */
    private Float getbrightnessvaluessharedpref() {
        float defaultBrightnessValue = 50;
        try {
            defaultBrightnessValue = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return sharedPref.getFloat("BRIGHTNESS_VALUE_KEY", defaultBrightnessValue);
    }

    private Float getfontscalevaluessharedpref() {
        return sharedPref.getFloat("FONT_SCALE_VALUE_KEY", -1);
    }

    private Float getLineSpacingValuesSharedpref() {
        return sharedPref.getFloat("LINE_SPACCING_VALUE_KEY", 1);
    }

    /**
     * An empty string means night mode was never saved, and loadContent then adds no readmode
     * parameter.
     */
    private String getnightmodevaluessharedpref() {
        return sharedPref.getString("NIGHTMODESTATE_VALUE_KEY", "");
    }

    /**
     * The default tags 2 and 1 select the middle font and spacing buttons, so loadContent's list
     * lookups stay in range.
     */
    private int getfonttagvaluessharedpref() {
        return sharedPref.getInt("FONT_TAG_VAL_KEY", 2);
    }

    private int getLineSpaceTagValuesSharedPref() {
        return sharedPref.getInt("LINE_SPACING_TAG_VAL_KEY", 1);
    }

    /**
     * Attaches the two seek bar listeners and the click listener, and sends night-mode toggles
     * straight to the page as nightMode() or defaultMode().
     */
    private void initListener() {
        sbbrightness.setOnSeekBarChangeListener(seekBarChangeListener);
        seekBar.setOnSeekBarChangeListener(pageSeekBarChangeListener);
        viewControlsettings.setOnClickListener(onClickListener);
        tablecontent.setOnClickListener(onClickListener);
        btnback.setOnClickListener(onClickListener);
        imgmax.setOnClickListener(onClickListener);
        imgmin.setOnClickListener(onClickListener);
        btnBookmark.setOnClickListener(onClickListener);
        btntogglenightmode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Utils.callJavascript(wvFreeFlowContentView, "javascript:nightMode()");
                } else {
                    Utils.callJavascript(wvFreeFlowContentView, "javascript:defaultMode()");
                }
            }
        });

        // Returning false leaves every touch to the web view's own handling, including its gesture
        // detector.
        wvFreeFlowContentView.seOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }


    /**
     * Ignores positions outside the table of contents (all of them while it is empty); otherwise
     * it moves the scrubber and shows that entry's title.
     */
    private void setSeekProgress(int pos) {
        if (pos > -1 && pos < arrTableContents.size()) {
            Utils.Logv("componentId", "checkff05_buttonmessage_ :- setSeekbar :- componentId:- " + arrTableContents.size());
            seekBar.setProgress(pos);
            t_switchPageLabel.setText(arrTableContents.get(pos).title);
        }
    }

    /**Set active state of button - boolean is active
     * @param btn button object to set active state to
     * @param isActive active state
     */
    private void setbuttonstate(View btn, boolean isActive) {
        // The normal and highlighted backgrounds are the only two states a header button has.
        int background = R.drawable.ff05_buttonbg;
        if (isActive) {
            background = R.drawable.ff05_highlight_buttonbg;
        }
        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            btn.setBackgroundDrawable(getResources().getDrawable(background));
        else
            btn.setBackground(getResources().getDrawable(background));
    }

    /**
     * Compares each entry's src without its fragment, ignoring case; the last match wins, and no
     * match gives 0. With entries a.xhtml#x, b.xhtml and b.xhtml#y, the source b.xhtml gives
     * position 2.
     */
    private int getSeekProgress(String strSrc, ArrayList<TableContentData> arrTableContents) {
        int position = 0;
        for (int index = 0; index < arrTableContents.size(); index++) {

            String strTable = arrTableContents.get(index).src;
            if (strTable.contains("#")) {
                strTable = strTable.substring(0, strTable.lastIndexOf("#"));
            }
            if (strTable.equalsIgnoreCase(strSrc)) {
                Utils.Logv("checkff05", "checkff05_strSrc :" + strTable + "src :" + strSrc);
                Utils.Logv("pos", "pos" + index);
                position = index;
            }
        }
        return position;
    }

    //Font size inc/dec
    private View.OnClickListener onClicklistenerforLineSpace = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int tag = ((Integer) v.getTag());
            if (previouslySelectedLineSpace != null) {
                int previoustag = (Integer) previouslySelectedLineSpace.getTag();
                if (previoustag == tag) {
                    return;
                }

            }
            SharedPreferences.Editor editor = ff05_pref.edit();
            editor.putInt("ff05_linespace_" + instanceId, tag);
            editor.commit();

            changeLineSpacing(tag);
            previouslySelectedLineSpace = v;

        }
    };
    /**
     * Clicking the current button is ignored. Otherwise the tag is stored per instance and the
     * size is changed; the new button gets its selected image on black, and the previous one
     * returns to its normal image on #EEF2F3.
     */
    private View.OnClickListener onClicklistenerforFontsize = new View.OnClickListener() {

        @Override
        public void onClick(View v) {


            int tag = (Integer) v.getTag();
            if (previousSelected != null) {
                int previoustag = (Integer) previousSelected.getTag();
                if (previoustag == tag) {
                    return;
                }

            }
            SharedPreferences.Editor editor = ff05_pref.edit();
            editor.putInt("ff05_fontsize_" + instanceId, tag);
            editor.commit();

            changefontSize(tag);
            changeFontbuttonImage(v, "font_selected_" + tag, "#000000");
            if (previousSelected != null) {
                changeFontbuttonImage(previousSelected, "font_normal_" + previousSelected.getTag(), "#EEF2F3");
            }

            previousSelected = v;

        }
    };


    /**
     * Sends a relative step of 0.25 per button: going from tag 2 to tag 4 sends 0.5, and then
     * going to tag 1 sends -0.75. The delta must be computed before currTagValue is updated, and
     * fontscalevalue keeps only the last step.
     */
    private void changefontSize(int tag) {

        fontscalevalue = (float) ((tag - currTagValue) * (0.25));
        Utils.callJavascript(wvFreeFlowContentView, "javascript:increaseFont(" + fontscalevalue + ")");
        currTagValue = tag;
    }

    /**
     * Uses the same relative scheme as font size: going from spacing tag 1 to tag 2 sends 0.25 to
     * increaseLineHeight.
     */
    private void changeLineSpacing(int tag) {
        lineSpaceScaleValue = (float) ((tag - currLineSpace) * (0.25));
        Utils.callJavascript(wvFreeFlowContentView, "javascript:increaseLineHeight(" + lineSpaceScaleValue + ")");
        currLineSpace = tag;
    }

    //Manage Brighness
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = (new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (PapyrusConst.DEVICE_API_LEVEL >= Build.VERSION_CODES.HONEYCOMB) {
                sbbrightness.setThumb(dr_slider_knob_hold);
            }
            // Brightness is floored at 30: progress 10 becomes 30, about 0.118 window brightness,
            // while 255 or more gives 1.0.
            if (progress <= 30) {

                curBrightnessValue = 30;
                imgmin.setImageDrawable(dr_imgmin);
                if (PapyrusConst.DEVICE_API_LEVEL >= Build.VERSION_CODES.HONEYCOMB) {
                    sbbrightness.setThumb(dr_slider_knob);
                }
            } else if (progress >= MAX_BRIGHTNESS_VALUE) {
                imgmax.setImageDrawable(dr_imgmax);
                curBrightnessValue = MAX_BRIGHTNESS_VALUE;
                if (PapyrusConst.DEVICE_API_LEVEL >= Build.VERSION_CODES.HONEYCOMB) {
                    sbbrightness.setThumb(dr_slider_knob);
                }
            } else {
                imgmin.setImageDrawable(dr_imgmin_normal);
                imgmax.setImageDrawable(dr_imgmax_normal);
                curBrightnessValue = progress;
            }

            try {
                @SuppressWarnings("unused")
                int systemBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            // Brightness is applied to this window only, through its layout attributes; the system
            // setting is read but never changed.
            layoutpars = getWindow().getAttributes();
            layoutpars.screenBrightness = curBrightnessValue / MAX_BRIGHTNESS_VALUE;

            getWindow().setAttributes(layoutpars);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (PapyrusConst.DEVICE_API_LEVEL >= Build.VERSION_CODES.HONEYCOMB) {

                sbbrightness.setThumb(dr_slider_knob_hold);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (PapyrusConst.DEVICE_API_LEVEL >= Build.VERSION_CODES.HONEYCOMB) {
                sbbrightness.setThumb(dr_slider_knob);
            }
            // When the thumb is released at either end, the matching end icon switches to its
            // highlighted state.
            if (curBrightnessValue >= MAX_BRIGHTNESS_VALUE) {
                imgmax.setImageDrawable(dr_imgmax);
            } else if (curBrightnessValue <= 30) {
                imgmin.setImageDrawable(dr_imgmin);
            }
        }
    });

    /**
     * The seek bar runs from 0 to 255 in steps of one, and its starting progress is the system
     * brightness, which the listener then applies.
     */
    private void initSliderBrightness() {
        sbbrightness.setMax(MAX_BRIGHTNESS_VALUE);
        sbbrightness.setKeyProgressIncrement(1);
        try {
            curBrightnessValue = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            Utils.Loge("Error", "Cannot access system brightness");
        }
        sbbrightness.setProgress((int) curBrightnessValue);
    }


    /**
     * Reads "BundleExtra" from the intent. Structured content supplies instanceId and headerText,
     * with null turned into "". hashMapExtra supplies selector, filePath and Highlight, and
     * ActionParameters supplies IsStructured and ContentFile. Any contentpath set here takes
     * precedence over the one in parseProperties.
     */
    private void setExtraParams() {
        Bundle extraBundle = getIntent().getBundleExtra("BundleExtra");
        if (extraBundle != null) {
            mapExtras = (HashMap<String, Object>) extraBundle.getSerializable("hashMapExtra");

            if (extraBundle.getSerializable("structureContentExtra") != null) {
                StructureContentData scData = (StructureContentData) extraBundle.getSerializable("structureContentExtra");
                structuredContentPath = scData.dataSrc;
                structuredDataId = scData.dataID;
                structureTemplatePath = scData.templatePath;
                instanceId = scData.guId;
                headerText = scData.caption;
                instanceId = instanceId == null ? "" : instanceId;
                headerText = headerText == null ? "" : headerText;
                contextName = headerText;
            }

            if (mapExtras != null) {
                if (mapExtras.containsKey("selector")) {
                    selector = mapExtras.get("selector").toString();
                }
                if (mapExtras.containsKey("filePath")) {
                    filePath = mapExtras.get("filePath").toString();
                }
                if (mapExtras.containsKey("Highlight")) {
                    highlight = mapExtras.get("Highlight").toString();
                }

                strSrc = filePath + "#" + selector;

            }

            String actionParams = extraBundle.getString("ActionParameters");

            if (actionParams != null) {
                // Handling ActionParameters requires hashMapExtra with a "selector" key, because
                // the value is read from mapExtras without a check.
                String content = mapExtras.get("selector").toString();
                HashMap<String, String> apMap = (HashMap<String, String>) MapUtils.convertToMap(actionParams);

                isStructuredContent = TextUtils.parseStringToBoolean((Utils.getKeyValue(apMap, "IsStructured", "false")));
                contentpath = apMap.get("ContentFile");
            }

        }
    }

    // Doubles single quotes so a value can be embedded in an SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds the table name from instanceId with hyphens removed, so "ab-12-cd" gives FF05_ab12cd.
     * An existing table is rebuilt by rename, create, copy and drop, keeping its rows and pk
     * values; otherwise it is created. The CFI column and the settings table are then added.
     */
    private DBProcessor initDB(Context context) {
        DBProcessor dbProcessor = new DBProcessor(context, 1);
        FF05_TABLE_NAME = "FF05_" + ((instanceId != null) ? TextUtils.replaceWith(instanceId, "-", "") : "");

        String alterTableQuery = "SELECT name as NAME FROM sqlite_master WHERE type='table' AND name= '" + FF05_TABLE_NAME + "'";
        Utils.Logv("dana", "alterTableQuery ---> " + alterTableQuery);

        Cursor c = dbProcessor.executeQuery(alterTableQuery);
        String firstName = "" ;
        boolean tableExixts = false ;

        // Any non-empty name in the result marks the table as existing.
        if(c != null && c.moveToFirst()) {
            do {
                firstName = c.getString(c.getColumnIndex("NAME"));
                if(!firstName.equalsIgnoreCase("")){
                    tableExixts = true ;
                }
                Utils.Logv("dana", "firstName --> " + firstName);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }

        if(tableExixts){ Utils.Logv("checkff05 : ", "ff05Table : tableExixts" + FF05_TABLE_NAME);
            // The copy selects seven named columns by position into the freshly created
            // seven-column table, so the temporary table can then be dropped.
            dbProcessor.executeDBManagement("ALTER TABLE '" + FF05_TABLE_NAME + "' RENAME TO 'temp_" + FF05_TABLE_NAME + "'");
              dbProcessor.executeDBManagement("CREATE TABLE  IF NOT EXISTS '" + FF05_TABLE_NAME + "' ('pk' INTEGER PRIMARY KEY  AUTOINCREMENT  UNIQUE , 'Location' TEXT NOT NULL , 'ChapterTitle' TEXT, 'BookmarkText' TEXT ," +
             " 'ComponentId' TEXT NOT NULL,'Percent' TEXT ,'DateTime' NUM NOT NULL)");
             dbProcessor.executeDBManagement(Utils.getSettingsTableQuery());
              dbProcessor.executeDBManagement("INSERT INTO " + FF05_TABLE_NAME + " SELECT pk,Location,ChapterTitle,BookmarkText,ComponentId,Percent,DateTime FROM temp_"+FF05_TABLE_NAME);
              dbProcessor.executeDBManagement("DROP TABLE temp_" + FF05_TABLE_NAME);

        }else{ Utils.Logv("checkff05 : ", "ff05Table : tableExixts else" + FF05_TABLE_NAME);
            Utils.Logd("ff05Table : ", "ff05Table : " + FF05_TABLE_NAME);
            String query = "CREATE TABLE  IF NOT EXISTS '" + FF05_TABLE_NAME + "' ('pk' INTEGER PRIMARY KEY  AUTOINCREMENT  UNIQUE , 'Location' TEXT NOT NULL , 'ChapterTitle' TEXT, 'BookmarkText' TEXT ," +
                    " 'ComponentId' TEXT NOT NULL,'Percent' TEXT ,'DateTime' NUM NOT NULL)";
            dbProcessor.executeDBManagement(query);
        }
        // FF05ReadiumTableContent reads a CFI column; this fails harmlessly when the column is there.
        dbProcessor.executeDBManagement("ALTER TABLE '" + FF05_TABLE_NAME + "' ADD COLUMN 'CFI' TEXT");

        // it will create a setting table if not exists
        dbProcessor.executeDBManagement(Utils.getSettingsTableQuery()) ;

        return dbProcessor;
    }

    /**
     * Walks the table of contents depth first and adds the children before their parent. For
     * example, A with children B and C yields B, C, A. Any exception ends the walk silently, so an
     * entry without "title" or "src" drops itself and the entries after it in that array.
     * tocEntryCount is only ever incremented, never reset.
     */
    private void recustiveTitleIterator(JSONArray arr)  {
        int count = 0;
        try {
            for (; count < arr.length(); count++) {
                JSONObject jsonObj = arr.getJSONObject(count);
                if (jsonObj.isNull("children") == false) {
                    recustiveTitleIterator(jsonObj.getJSONArray("children"));
                }
                tocEntryCount++;
                String title = jsonObj.getString("title");
                String strSrc = jsonObj.getString("src");

                arrTableContents.add(new TableContentData(title, strSrc));
                Utils.Logv("yourcount", "yourcount_title" + arrTableContents.get(count).title + "src" + arrTableContents.get(count).src);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Parses the JSON array and adds its entries to arrTableContents without clearing it. The
     * scrubber maximum becomes the entry count minus one, so positions index that list, and the
     * scrubber is hidden afterwards.
     */
    private void parseTocContents(String result) throws JSONException {

        JSONArray ja = new JSONArray(result);
        recustiveTitleIterator(ja);
        slidermaxValue = tocEntryCount;
        hideBar();
        seekBar.setMax(slidermaxValue - 1);
        Utils.Logv("yourcount", "yourcount" + slidermaxValue);
        Utils.Logv("yourcount", "yourcount" + arrTableContents.size());
    }


    /**
     * Restores the saved tags, which index the button lists directly, so stored values must stay
     * within 0–4 and 0–2. Night mode is passed as a readmode query parameter. Content loads with a
     * one-second fade-in only when setContentPath found a page URL.
     */
    private void loadContent() {

        float fontscalevalue = getfontscalevaluessharedpref();
        float linespacevalue = getLineSpacingValuesSharedpref();
        String nightModeState = getnightmodevaluessharedpref();
        int tag = getfonttagvaluessharedpref();
        int linespacetag = getLineSpaceTagValuesSharedPref();
        btn = arrforLinLAyouts.get(tag);
        lineSpaceBtn = arrforLinSpacing.get(linespacetag);

        String readModeParam = "";
        if (!nightModeState.equals("")) {
            readModeParam = "readmode=" + nightModeState;
            if (nightModeState.equals("nightMode")) {
                btntogglenightmode.setChecked(true);
            } else {
                btntogglenightmode.setChecked(false);
            }
        }


        if (filetoload != null) {
            wvFreeFlowContentView.setVisibility(View.VISIBLE);


            if (BookShelfTheme.ENABLE_ENCRYPTION) {
                if (PapyrusConst.IS_EPUB_BOOK) {
                }
            }


            AlphaAnimation logoAnim = GetAnimation.getAlphaAnimation(0, 1, 1000);
            wvFreeFlowContentView.setAnimation(logoAnim);
            wvFreeFlowContentView.startAnimation(logoAnim);
            // "?" is always appended, so with no saved night mode the URL simply ends in "?".
            wvFreeFlowContentView.loadUrl(filetoload + "?" + readModeParam);

        }
    }

    /**
     * Makes the scrubber panel visible and interactive; the slide-in animation is created on the
     * first call and reused after that.
     */
    private void showBar() {
        llSettings.setVisibility(View.VISIBLE);
        if (taShowSeekBar == null) {
            taShowSeekBar = GetAnimation.getTranslateAnim(0, 0, 1, 0, 300, 1);
            taShowSeekBar.setFillAfter(true);//true:to keep active,false:to keep inactive
        }
        llSettings.setAnimation(taShowSeekBar);
        llSettings.startAnimation(taShowSeekBar);
        seekBar.setEnabled(true);
        seekBar.setClickable(true);
        llSettings.setEnabled(true);
        llSettings.setClickable(true);
    }

    /**
     * Disables the scrubber and its panel at once. The AnimListener attached here also makes the
     * settings panel invisible when the animation starts, so hiding the scrubber hides that panel
     * too.
     */
    private void hideBar() {

        if (taHideBar == null) {
            taHideSeekBar = GetAnimation.getTranslateAnim(0, 0, 0, 1, 300, 1);
            taHideSeekBar.setFillAfter(true);//true:to keep active,false:to keep inactive
        }
        taHideSeekBar.setAnimationListener(new AnimListener(AnimListener.ANIM_HIDE_BAR));
        llSettings.setAnimation(taHideSeekBar);
        llSettings.startAnimation(taHideSeekBar);
        seekBar.setEnabled(false);
        seekBar.setClickable(false);
        llSettings.setEnabled(false);
        llSettings.setClickable(false);

    }

    /**
     * true shows the scrubber and false hides it; callers pair this with the top bar and the
     * settings panel.
     */
    private void setScrubberState(boolean state) {
        if (state) {
            showBar();
        } else {
            hideBar();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && (currPageType == PAGE_TYPE_REFLOW || event == null)) {

            // XOR with true negates the flag.
            areSettingcontrols = areSettingcontrols ^ true;
            if (areSettingcontrols) {
                setScrubberState(true);
                setbookmarkdetails();
                showtopbar();
            } else {
                hidetopbar();
                setScrubberState(false);
                if (iscontrolpannelvisible) {
                    if (isTablet) {
                        fadeoutsettingsbar();
                    } else {
                        hidesettingsbar();
                    }
                }
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks the page for its current location, then shows the button unset and disables it. The
     * getBookmarkcall reply sets the real state and enables it again, so a tap cannot act on a
     * stale location.
     */
    private void setbookmarkdetails() {
        Utils.Logv("dana_ff05_bookmark", "dana_ff05_bookmark_setbookmarkdetails");
        Utils.callJavascript(wvFreeFlowContentView, "javascript:alert('" + BOOKMARK_ALERT_PREFIX + "'+getBookmarkLocation())");
        this.btnBookmark.setEnabled(false);
        btnBookmark.setImageDrawable(dr_bookmark_normal);
    }

    private void getCurrentPageDetails() {
        Utils.callJavascript(wvFreeFlowContentView, "javascript:alert('" + CURRENT_PAGE_DETAILS_ALERT_PREFIX + "'+getBookmarkLocation())");
    }

    /**
     * The page does the turning; callers refresh bookmark details afterwards because the position
     * changes.
     */
    private void moveForward() {
        Utils.callJavascript(wvFreeFlowContentView, "javascript:moveForward();");
    }

    private void moveBackward() {
        Utils.callJavascript(wvFreeFlowContentView, "javascript:moveBackward();");
    }

    /**
     * Shows the header and enables its buttons; brightness and night mode stay disabled until the
     * settings panel opens.
     */
    private void showtopbar() {
        Utils.Logd("topbarShow", "topbarShow");
        areSettingcontrols = true;
        rlparentheadercontent.setVisibility(View.VISIBLE);
        viewControlsettings.setClickable(true);
        tablecontent.setClickable(true);
        btnback.setClickable(true);
        btnBookmark.setClickable(true);
        if (taShowtopBar == null) {
            taShowtopBar = GetAnimation.getTranslateAnim(0, 0, -1, 0, 300, 1);
            taShowtopBar.setFillAfter(true);//true:to keep active,false:to keep inactive
        }
        rlparentheadercontent.setAnimation(taShowtopBar);
        rlparentheadercontent.startAnimation(taShowtopBar);
        sbbrightness.setEnabled(false);
        btntogglenightmode.setClickable(false);

    }

    /**
     * Hides the header when the hide animation starts; every other type shows it. The end and
     * repeat callbacks do nothing.
     */
    private class AnimListenertopbar implements Animation.AnimationListener {
        public static final int ANIM_HIDE_TOP_BAR = 0;
        private int animTypetopbar = ANIM_HIDE_TOP_BAR;

        public AnimListenertopbar(int animType) {
            this.animTypetopbar = animType;
        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (animTypetopbar == ANIM_HIDE_TOP_BAR) {
                rlparentheadercontent.setVisibility(View.INVISIBLE);
            } else {
                rlparentheadercontent.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Runs for both page types; it clears the visible flag, slides the header away and disables
     * the header and settings buttons.
     */
    private void hidetopbar() {
        Utils.Logd("currentPagetype", "currentPagetype " + currPageType);
        if ((currPageType == PAGE_TYPE_REFLOW) || (currPageType == PAGE_TYPE_FIXED)) {
            Utils.Logd("topbarHide", "topbarHide");
            areSettingcontrols = false;
            if (taHidetopBar == null) {
                taHidetopBar = GetAnimation.getTranslateAnim(0, 0, 0, -1, 300, 1);
                taHidetopBar.setFillAfter(true);//true:to keep active,false:to keep inactive
            }
            taHidetopBar.setAnimationListener(new AnimListenertopbar(AnimListenertopbar.ANIM_HIDE_TOP_BAR));
            rlparentheadercontent.setAnimation(taHidetopBar);
            rlparentheadercontent.startAnimation(taHidetopBar);
            viewControlsettings.setClickable(false);
            tablecontent.setClickable(false);
            btnback.setClickable(false);
            btnBookmark.setClickable(false);
            sbbrightness.setEnabled(false);
            btntogglenightmode.setClickable(false);
        }

    }

    /**
     * Phone path: slides the settings panel in and enables the brightness buttons and slider, the
     * font buttons and the night-mode toggle.
     */
    private void showsettingsbar() {
        Utils.Logd("barShow", "barShow");
        iscontrolpannelvisible = true;
        rlparentviewcontrolslayout.setVisibility(View.VISIBLE);
        rlparentviewcontrolslayout.setClickable(true);
        setbuttonstate(viewControlsettings, true);
        if (taShowpannelBar == null) {
            taShowpannelBar = GetAnimation.getTranslateAnim(0, 0, -1, 0, 300, 1);
            taShowpannelBar.setFillAfter(true);//true:to keep active,false:to keep inactive
        }
        rlparentviewcontrolslayout.setAnimation(taShowpannelBar);
        rlparentviewcontrolslayout.startAnimation(taShowpannelBar);
        imgmax.setClickable(true);
        imgmin.setClickable(true);
        for (int i = 0; i < arrforLinLAyouts.size(); i++) {
            arrforLinLAyouts.get(i).setClickable(true);
        }
        sbbrightness.setEnabled(true);
        btntogglenightmode.setClickable(true);

    }

    private void fadeoutsettingsbar() {
    }

    /**
     * Tablet path: fades the panel in over 500 ms and enables the same controls as
     * showsettingsbar.
     */
    private void fadeinsettingsbar() {
        iscontrolpannelvisible = true;
        setbuttonstate(viewControlsettings, true);
        rlparentviewcontrolslayout.setClickable(true);
        Animation fadein = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadein.setDuration(500);
        rlparentviewcontrolslayout.startAnimation(fadein);
        rlparentviewcontrolslayout.setVisibility(View.VISIBLE);
        imgmax.setClickable(true);
        imgmin.setClickable(true);
        for (int i = 0; i < arrforLinLAyouts.size(); i++) {
            arrforLinLAyouts.get(i).setClickable(true);
        }
        sbbrightness.setEnabled(true);
        btntogglenightmode.setClickable(true);

    }

    /**
     * Slides the panel out and disables its controls; the AnimListener makes it invisible when the
     * animation starts.
     */
    private void hidesettingsbar() {
        Utils.Logd("barHide", "barHide");
        iscontrolpannelvisible = false;
        setbuttonstate(viewControlsettings, false);
        if (taHideBar == null) {
            taHideBar = GetAnimation.getTranslateAnim(0, 0, 0, -2, 300, 1);
            taHideBar.setFillAfter(true);//true:to keep active,false:to keep inactive
        }
        taHideBar.setAnimationListener(new AnimListener(AnimListener.ANIM_HIDE_BAR));
        rlparentviewcontrolslayout.setAnimation(taHideBar);
        rlparentviewcontrolslayout.startAnimation(taHideBar);
        for (int i = 0; i < arrforLinLAyouts.size(); i++) {
            arrforLinLAyouts.get(i).setClickable(false);
        }
        sbbrightness.setEnabled(false);
        imgmax.setClickable(false);
        imgmin.setClickable(false);
        btntogglenightmode.setClickable(false);
        rlparentviewcontrolslayout.setClickable(false);
    }

    /**
     * Centres the arrow under the settings button with margin = buttonX − containerX −
     * arrowWidth/2 + buttonWidth/2 + 10. With the button at x 600 and 80 wide, the container at
     * 560 and a 20-pixel arrow, the margin is 80. Window positions are correct only after layout.
     */
    private void calculateArrowposition() {
        Utils.Logd("ff05", "ff05 rl: " + rlviewcontrolslayout.getLeft() + " : " + rlviewcontrolslayout.getWidth());
        Utils.Logd("ff05", "ff05 arrow: " + imgarrow.getLeft() + " : " + imgarrow.getWidth());
        int[] ivcoordinates = new int[2];
        int[] arrowcoordinates = new int[2];
        int[] containercoordinates = new int[2];
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imgarrow.getLayoutParams();
        lp.leftMargin = 0;
        viewControlsettings.getLocationInWindow(ivcoordinates);
        imgarrow.getLocationInWindow(arrowcoordinates);
        rlviewcontrolslayout.getLocationInWindow(containercoordinates);
        int view = ivcoordinates[0];
        int conti = containercoordinates[0];
        Utils.Logd("ff05", "ff05 new: " + conti + " : " + view);
        Utils.Logd("ff05", "ff05 containerx : " + containercoordinates[0]);
        lp.setMargins(view - conti - imgarrow.getWidth() / 2 + viewControlsettings.getWidth() / 2 + 10, 0, 0, 0);
        imgarrow.setLayoutParams(lp);
        arrArrowposition[0] = lp.leftMargin;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Utils.callJavascript(wvFreeFlowContentView, "javascript:alert('" + LAST_READ_PAGE + "'+getBookmarkLocation())");

        setvaluessharedpref();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * Reads the first property map of the content section, with defaults for the header and copy
     * settings. Orientation is applied through runOnUiThread because this runs from
     * doInBackground. ContentFile is used only when setExtraParams did not already set
     * contentpath.
     */
    private void parseProperties() {
        if (componentData == null) return;
        ArrayList<HashMap<String, String>> arrData = DataProcessor.parseProperties("/sections/section[@name='content']/properties",
                componentData);
        if (arrData != null && arrData.size() > 0) {
            HashMap<String, String> p = arrData.get(0);

            this.headerText = Utils.getKeyValue(p, "HeaderText", "");
            this.headerTextColor = TextUtils.parseStringToColor(Utils.getKeyValue(p, "HeaderTextColor", "#ffffff"), "#ffffff");
            this.allowTextCopy = Boolean.parseBoolean(Utils.getKeyValue(p, "AllowTextCopy", "false"));
            this.headerTextVisibility = Boolean.parseBoolean((Utils.getKeyValue(p, "ShowHeaderText", "False"))) ? View.VISIBLE : View.INVISIBLE;

            forcedOrientations = Utils.getKeyValue(p, "ForcedOrientations", "");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty ForcedOrientations value falls back to the normal screen
                    // configuration.
                    if (!forcedOrientations.equals(null) && !forcedOrientations.equals("")) {

                        fOrientations = EnumForcedOrientations.getEnum(forcedOrientations);
                        DisplayUtils.setScreenForcedOrientations(fOrientations, (Activity) mContext);

                    } else {
                        DisplayUtils.setScreenConfiguration((Activity) mContext);

                    }
                }
            });
            if (contentpath == null && p.get("ContentFile") != null) {
                contentpath = p.get("ContentFile");
                setContentPath(contentpath);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Utils.setHardWareFlags(getWindow());
        DisplayUtils.setCurrentScreenDimension(mContext);
        if (currPageType == PAGE_TYPE_FIXED) {
            if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

            }
        }
        if (this.iscontrolpannelvisible && isTablet) {
            fadeoutsettingsbar();
        }
    }

    /**
     * Looks up the XML node for contentpath; if none is found, filetoload stays null and
     * loadContent shows nothing. instanceId comes from the node's instanceId attribute, and the
     * first page URL is resolved to a content path.
     */
    private void setContentPath(String path) {
        filetoload = null;
        Node node = DataProcessor.parseXMLNode(contentpath, componentData.getXmlParser());

        if (node == null) {
            return;
        }
        contentpath += "/pages/page/@url";
        instanceId = ((DefaultAttribute) node.selectSingleNode("@instanceId"))
                .getStringValue();

        try {
            String fileUrlString = node
                    .selectSingleNode("pages/page/@url").getStringValue();
            filetoload = fileUrlString;
            filetoload = FileUtils.getContentPath(mContext, fileUrlString);
            Utils.Logv("FileToLoad", "filetoload --> " + filetoload);
            CustomLog.writeCustomLog("filetoload --> " + filetoload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Handles gestures on the web view; all page turning and bar toggling are skipped while it is
     * zoomed in.
     */
    public class FF05_GestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            Utils.Logd("onscroll onfling", "onscroll onfling" + wvFreeFlowContentView.isZoomedIn());
            if (!wvFreeFlowContentView.isZoomedIn()) {

                {
                    // A fling first closes any visible top bar, scrubber and settings panel before
                    // deciding on a page turn.
                    if (areSettingcontrols) {
                        Utils.callJavascript(wvFreeFlowContentView, "javascript:hideScrubber(" + 300 + "," + 200 + ")");
                        hidetopbar();
                        setScrubberState(false);
                        if (iscontrolpannelvisible) {
                            if (isTablet) {
                                fadeoutsettingsbar();
                            } else {
                                hidesettingsbar();
                            }

                        }
                    }

                }
                // A right-to-left fling goes forward and a left-to-right one goes back. Fixed
                // pages then call onSingleTapConfirmed(null), which refreshes bookmark details and
                // toggles the bars. Reflow pages refresh bookmark details after one second. Errors
                // in this block are ignored.
                try {
                    // right to left swipes
                    if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        moveForward();
                        if (currPageType != PAGE_TYPE_REFLOW) {
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    onSingleTapConfirmed(null);
                                }
                            }, 800);
                        } else {
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    setbookmarkdetails();

                                }
                            }, 1000);

                            Utils.callJavascript(wvFreeFlowContentView, "javascript:hideScrubber(" + 0 + "," + 0 + ")");
                        }
                    }
                    // left to right swipes
                    else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        moveBackward();
                        if (currPageType != PAGE_TYPE_REFLOW) {
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    onSingleTapConfirmed(null);
                                }
                            }, 1000);
                        } else {
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    setbookmarkdetails();
                                }
                            }, 1000);
                            Utils.callJavascript(wvFreeFlowContentView, "javascript:hideScrubber(" + 0 + "," + 0 + ")");
                        }
                    }

                } catch (Exception e) {
                }
            }
            Utils.Logd("onscroll onfling", "onscroll onfling" + wvFreeFlowContentView.isZoomedIn());
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // A scroll while not zoomed closes the settings panel and reapplies the chosen
            // brightness; returning false lets the web view scroll as usual.
            long diffX = (long) Math.abs(e1.getX() - e2.getX());
            long diffY = (long) Math.abs(e1.getY() - e2.getY());
            Utils.Logd("diff", "diffx" + diffX + "diffy" + diffY + "distanceY" + distanceY + "distanceX" + distanceX);

            Utils.Logd("onscroll onfling", "onscroll onfling" + wvFreeFlowContentView.isZoomedIn());

            if (!wvFreeFlowContentView.isZoomedIn()) {
                if (iscontrolpannelvisible) {
                    setScrubberState(false);
                    if (isTablet) {
                        fadeoutsettingsbar();
                    } else {
                        hidesettingsbar();
                    }
                }

                try {
                    @SuppressWarnings("unused")
                    int systemBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                } catch (Settings.SettingNotFoundException ss) {
                    ss.printStackTrace();
                }
                layoutpars = getWindow().getAttributes();
                layoutpars.screenBrightness = curBrightnessValue / MAX_BRIGHTNESS_VALUE;

                getWindow().setAttributes(layoutpars);

                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
                    //scroll forward

                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
                    //scroll backward
                }
            }
            Utils.Logd("onscroll onfling", "onscroll onfling" + wvFreeFlowContentView.isZoomedIn());
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if ((currPageType == PAGE_TYPE_REFLOW) || (currPageType == PAGE_TYPE_FIXED) || e == null) {
                if (e == null) {
                    setbookmarkdetails();
                }
                if ((currPageType == PAGE_TYPE_REFLOW) || (currPageType == PAGE_TYPE_FIXED)) {
                    WebView.HitTestResult result = wvFreeFlowContentView.getHitTestResult();
                    Utils.Logi("ff05", "getExtra = " + result.getExtra() + "\t\t Type=" + result.getType());
                    if (result.getExtra() == null) {

                        if ((e != null) && (e.getX() < PapyrusConst.SCREEN_WIDTH / 5)) {
                            moveBackward();
                        } else if ((e != null) && (e.getX() > (4 * PapyrusConst.SCREEN_WIDTH / 5))) {
                            moveForward();
                        } else {
                            areSettingcontrols = areSettingcontrols ^ true;
                            Utils.Logd("istopbarvisible", "istopbarvisible" + areSettingcontrols);
                            if (areSettingcontrols) {
                                setScrubberState(true);
                                setbookmarkdetails();
                                showtopbar();
                            } else {
                                hidetopbar();
                                setScrubberState(false);
                                if (iscontrolpannelvisible) {
                                    if (isTablet) {
                                        fadeoutsettingsbar();
                                    } else {
                                        hidesettingsbar();
                                    }
                                }
                            }
                        }
                    } else {
                        areSettingcontrols = areSettingcontrols ^ true;
                        Utils.Logd("istopbarvisible", "istopbarvisible" + areSettingcontrols);
                        if (areSettingcontrols) {
                            setScrubberState(true);
                            setbookmarkdetails();
                            showtopbar();
                        } else {
                            hidetopbar();
                            setScrubberState(false);
                            if (iscontrolpannelvisible) {
                                if (isTablet) {
                                    fadeoutsettingsbar();
                                } else {
                                    hidesettingsbar();
                                }
                            }
                        }
                    }
                }
            }
            return false;
        }


    }


    /**
     * Makes the settings panel invisible when a hide animation starts; both types leave the panel
     * disabled.
     */
    private class AnimListener implements Animation.AnimationListener {
        public static final int ANIM_HIDE_BAR = 0;
        private int animType = ANIM_HIDE_BAR;

        public AnimListener(int animType) {
            this.animType = animType;
        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (animType == ANIM_HIDE_BAR) {
                rlparentviewcontrolslayout.setVisibility(View.INVISIBLE);
                rlparentviewcontrolslayout.setEnabled(false);
            } else {
                rlparentviewcontrolslayout.setVisibility(View.VISIBLE);
                rlparentviewcontrolslayout.setEnabled(false);
            }

        }


    }

    /**
     * Background loader started from onCreate. Its onPostExecute launches the Readium reader and
     * closes this activity.
     */
    private class LoadPropertiesAsynch extends AsyncTask<Void, Void, String> {

        private Server server;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            setExtraParams();

            if (structuredContentPath != null) {
                HomeComponentProperties hcProperties = HomeComponentProperties.getInstance();
                headerTextVisibility = hcProperties.getHeadertextVisibility();
            } else {
                parseProperties();
            }
            dbProcessor = initDB(mContext);

            // Book root: base directory / current book id / open book checksum; content folders
            // sit under content/<instanceId>.
            String bookPath = PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator + PapyrusConst.CURRENT_BOOK_ID
                    + File.separator + PapyrusConst.CURRENT_OPEN_BOOK_CHECKSUM;
            File epubFolder = new File(bookPath + "/content/" + instanceId + "/epub"),
                    ebookFolder = new File(bookPath + "/content/" + instanceId + "/ebook");
            File epubs[] = null;
            if (epubFolder.exists() && epubFolder.isDirectory()) {
                epubs = epubFolder.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.endsWith(".epub");
                    }
                });
            }

            // An ebook folder is preferred; otherwise the first .epub found is used, in the order
            // listFiles returns, which is unspecified. If neither exists, the book root itself is
            // used.
            if (ebookFolder.exists() && ebookFolder.isDirectory()) {
                bookPath = ebookFolder.getAbsolutePath();
                prepareTitle(bookPath, false);

            } else if (epubs != null && epubs.length > 0) {
                bookPath = epubs[0].getAbsolutePath();
                prepareTitle(bookPath, true);
            } else {
                prepareTitle(bookPath, false);
            }


            try {
                prepareServer();
            } catch (IOException e) {
                e.printStackTrace();
                Utils.Loge("FF05", "Could not start server");
                finish();
                return null;
            }
            return bookPath;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            sharedPref = getSharedPreferences("FF05_" + instanceId, MODE_PRIVATE);
            if (result != null) launchReadium2(result);
            finish();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        private void prepareTitle(String bookPath, boolean isEpub) {

            if (bookPath.contains("file:///")) {
                bookPath = bookPath.replace("file://", "");
            }
            if (!isEpub) {
                Container container = new Container();
                container.openBook(bookPath);
            }
        }

        /**
         * Binding port 0 makes the system pick a free port, which is read, released and then given
         * to Server. Styles, scripts, fonts and the search and highlight resources are loaded only
         * if the server reports itself alive after start.
         */
        private void prepareServer() throws IOException {
            int port = 0;
            ServerSocket socket = new ServerSocket(port);
            port = socket.getLocalPort();
            socket.close();

            Properties properties = new Properties();
            InputStream config = getAssets().open("configs/config.properties");
            properties.load(config);
            config.close();
            server = new Server(port);

            if (!server.isAlive()) {
                server.start();
                if (server.isAlive()) {
                    server.loadReadiumCSSResources(mContext.getAssets());
                    server.loadR2ScriptResources(mContext.getAssets());
                    server.loadR2FontResources(mContext.getAssets(), mContext.getApplicationContext());
                    server.loadCustomResource(mContext.getAssets().open("Search/mark.js"), "mark.js", Injectable.Script);
                    server.loadCustomResource(mContext.getAssets().open("Search/search.js"), "search.js", Injectable.Script);
                    server.loadCustomResource(mContext.getAssets().open("Search/mark.css"), "mark.css", Injectable.Style);
                    server.loadCustomResource(mContext.getAssets().open("scripts/crypto-sha256.js"), "crypto-sha256.js", Injectable.Script);
                    server.loadCustomResource(mContext.getAssets().open("scripts/highlight.js"), "highlight.js", Injectable.Script);
                }
            }
        }

        /**
         * Uses the current book id when the publication has no identifier, and stores the server
         * port under "<bookId>-publicationPort" in the reader preferences. The Book row is added
         * only if the stored list does not already contain it. CURRENT_BOOK_ID must parse as a
         * long.
         */
        private void addTitleToDB(PubBox pubBox) {
            String bookId = pubBox.getPublication().getMetadata().getIdentifier();
            if (android.text.TextUtils.isEmpty(bookId)) {
                bookId = PapyrusConst.CURRENT_BOOK_ID;
                pubBox.getPublication().getMetadata().setIdentifier(bookId);
            }
            getSharedPreferences(getPackageName() + ".reader", Context.MODE_PRIVATE).edit().putString(bookId + "-publicationPort", String.valueOf(server.getListeningPort())).apply();

            Book book = new Book(Long.parseLong(PapyrusConst.CURRENT_BOOK_ID), System.currentTimeMillis(),
                    getDatabasePath("FF05").getAbsolutePath(),
                    pubBox.getPublication().getMetadata().getTitle(),
                    pubBox.getPublication().getMetadata().getAuthors().toString(),
                    bookId, null, "{}",
                    Publication.EXTENSION.EPUB);
            BooksDatabase booksDB = new BooksDatabase(FF05.this);

            if (!booksDB.getBooks().list().contains(book)) {
                booksDB.getBooks().insert(book, false);
            }


        }


        /**
         * Sets each reading-order item's size from the container and adds them up: items of 10, 20
         * and 5 KB give a total of 35 KB. The book is recorded, the epub is served under "/" +
         * book id with the user-properties file, and EpubActivity is started.
         */
        private void launchReadium2(String bookPath) {
            EpubParser epubParser = new EpubParser(new EncryptDecryptUtils(mContext));
            PubBox pubBox = epubParser.parse(bookPath, "");
            if (pubBox != null) {
                long totalSize = 0;
                for (Link link : pubBox.getPublication().getReadingOrder()) {
                    long length = pubBox.getContainer().dataLength(link.getHref());
                    link.setFileSize(length);
                    totalSize = totalSize + length;
                }
                pubBox.getPublication().setTotalBookSize(totalSize);
                addTitleToDB(pubBox);
                if (pubBox.getContainer().getDrm() != null) {


                } else {
                    if (pubBox.getContainer().getDrm() == null) {
                        server.addEpub(pubBox.getPublication(), pubBox.getContainer(), "/" + PapyrusConst.CURRENT_BOOK_ID, mContext.getFilesDir() + "/" + Injectable.Style.getRawValue() + "/UserProperties.json");
                    }
                    final Intent intent = new Intent(mContext, EpubActivity.class);
                    intent.putExtra("publicationPath", bookPath);
                    intent.putExtra("publicationFileName", PapyrusConst.CURRENT_BOOK_ID);
                    intent.putExtra("publication", pubBox.getPublication());
                    intent.putExtra("bookId", PapyrusConst.CURRENT_BOOK_ID);
                    intent.putExtra("cover", "");
                    startActivity(intent);

                }
            }
        }


    }

    /**
     * Receives the page's alert replies. Each handled prefix confirms the alert and returns true
     * so no dialog appears; any other message returns false and gets the default handling.
     */
    final class ChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            if (message.startsWith(GET_PAGE_TYPE)) {
                // Text after the 11-character prefix decides the layout: "fixed", in any case,
                // switches to fixed mode. In both cases the top bar is hidden after three seconds.
                if (message.substring(11).equalsIgnoreCase("fixed")) {
                    currPageType = PAGE_TYPE_FIXED;
                    setFixedLayout();
                }
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        hidetopbar();
                    }
                }, 3000);

                result.confirm();
                return true;
            }
            // Opens the table-of-contents screen with the JSON and the current brightness, so that
            // screen can match it.
            if (message.startsWith(TOC_ALERT_PREFIX)) {
                contentjsonmessage = message.substring(10);
                result.confirm();
                Intent i = new Intent(getApplication(), FF05TableContent.class);
                i.putExtra("contentjsonmessage", contentjsonmessage);
                i.putExtra("curBrightnessValue", curBrightnessValue);
                startActivityForResult(i, REQUEST_CODE_TABLECONTENT);
                return true;
            }
            // The initial table of contents fills the scrubber; parse errors are only printed.
            if (message.startsWith(TOC_ALERT_START_PREFIX)) {
                Utils.Logv("checkff05", "checkff05_buttonmessage_" + message);
                contentstartjsonmessage = message.substring(4);
                Utils.Logv("contentstartjsonmessage", "contentstartjsonmessage : " + contentstartjsonmessage);
                try {
                    Utils.Logv("contentstartjsonmessage", "checkff05_buttonmessage_contentstartjsonmessage_inside_try : ");
                    parseTocContents(contentstartjsonmessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                result.confirm();
                return true;
            }

            //manage Bookmark
            if (message.startsWith(BOOKMARK_ALERT_PREFIX)) {
                bookmarkjsonmessage = message.substring(15);
                result.confirm();
                location = "";
                chapterTitle = "";
                bookmarktext = "";
                componentId = "";
                percent = "";
                try {
                    JSONObject obj = new JSONObject(bookmarkjsonmessage);
                    location = obj.getString("location");
                    chapterTitle = obj.getString("chapterTitle");
                    bookmarktext = obj.getString("text");
                    componentId = obj.getString("componentId");
                    percent = "" + obj.getDouble("percent");

                    Utils.Logv("componentId","componentId " +componentId + "arrayTOC"+arrTableContents.size());
                    setSeekProgress(getSeekProgress(componentId,arrTableContents));
                    AsyncTaskExecutor.executeConcurrently(new StoreLastRead(location, chapterTitle, bookmarktext, componentId, percent));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Cursor c = dbProcessor.executeQuery("SELECT * FROM " + FF05_TABLE_NAME + " WHERE Location='" + escapeSql(location) + "'and ComponentId='" + escapeSql(componentId) + "' and Percent = '" + escapeSql(percent) +"'");

                if (c != null && c.moveToFirst()) {
                    keyforcurrentpage = "" + Math.random() * 1000;
                    do {
                        String strforBookmarkLocation = c.getString(c.getColumnIndex("Location"));
                        String comId = c.getString(c.getColumnIndex("ComponentId"));
                        Double perc = c.getDouble(c.getColumnIndex("Percent"));
                        Utils.Logv("checkff05", "checkff05_buttonenavbled_1");
                    } while (c.moveToNext());

                    isBookmarked=true;
                    btnBookmark.setImageDrawable(dr_bookmark_selected);
                    Utils.Logv("checkff05", "checkff05_buttonenavbled:" );

                } else {
                    isBookmarked = false;
                    btnBookmark.setImageDrawable(dr_bookmark_normal);
                    Utils.Logv("checkff05", "checkff05_buttonenavbled_1");
                }
                if (c != null) {
                    c.close();
                }

                btnBookmark.setEnabled(true);

                return true;
            }


            //Last read position
            if (message.startsWith(LAST_READ_PAGE)) {
                lastreadpagemessage = message.substring(14);
                result.confirm();
                lastreadlocation = "";
                lastreadchapterTitle = "";
                lastreadktext = "";
                lastreadcomponentId = "";
                lastreadpercent = 0.0;
                try {
                    JSONObject obj = new JSONObject(lastreadpagemessage);
                    lastreadlocation = obj.getString("location");
                    lastreadchapterTitle = obj.getString("chapterTitle");
                    lastreadktext = obj.getString("text");
                    lastreadcomponentId = obj.getString("componentId");
                    lastreadpercent = obj.getDouble("percent");
                    editor.putString("LAST_READ_LOCATION_KEY", lastreadlocation);
                    editor.putString("LAST_READ_CHAPTERTITLE_KEY", lastreadchapterTitle);
                    editor.putString("LAST_READ_TEXT_KEY", lastreadktext);
                    editor.putString("LAST_READ_COMPONENT_ID_KEY", lastreadcomponentId);
                    editor.putString("LAST_READ_PERCENT_KEY", "" + String.valueOf(lastreadpercent));
                    editor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return true;
            }
            return false;
        }

    }

    /**
     * Saves the last-read position off the UI thread. Its constructor runs on the caller's thread
     * and calls setvaluessharedpref, which recreates editor before doInBackground writes through
     * it. Failures, such as a null editor, are only logged.
     */
    private class StoreLastRead extends AsyncTask<Void, Void, Void> {
        String location = "";
        String chapterTitle = "";
        String bookmarktext = "";
        String componentId = "";
        String percent = "";

        public StoreLastRead(String location, String chapterTitle, String bookmarktext, String componentId, String percent) {
            this.location = location;
            this.chapterTitle = chapterTitle;
            this.bookmarktext = bookmarktext;
            this.componentId = componentId;
            this.percent = percent;
            setvaluessharedpref();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                editor.putString("LAST_READ_LOCATION_KEY", location);
                editor.putString("LAST_READ_CHAPTERTITLE_KEY", chapterTitle);
                editor.putString("LAST_READ_TEXT_KEY", bookmarktext);
                editor.putString("LAST_READ_COMPONENT_ID_KEY", componentId);
                editor.putString("LAST_READ_PERCENT_KEY", "" + percent);
                editor.commit();
                // Also records the position with the book id, app name and component instance id.
                Utils.storelastFFReadDetails(mContext, PapyrusConst.CURRENT_BOOK_ID, PapyrusConst.APP_NAME, componentData.getInstanceID(), true, location, "" + percent);
            } catch (Exception e) {
                Utils.Logd("FF05_StoreLastRead", "FF05_StoreLastRead_ASYNC TASK " + e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
