/*
 * Builds a home screen with a header image and title, a paged grid of menu items with an optional
 * page indicator, and an animated bottom app bar, sizing each area from the screen height.
 * onCreate measures the screen, binds views, sets fixed header, app bar and indicator heights and
 * derives the gallery height from what is left, then shows a loading dialog. The base class's UI
 * callbacks fill in header styling, the menu pager and the app bar items; the dialog is dismissed
 * and the bar fades in once its items exist. Clicks from pager or bar open the chosen component,
 * and rotation, when allowed, repeats the size calculations.
 */
package net.dravafen.papertrell.components.homescreen;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.LayoutHeightRatio;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.homescreen.utils.CustomMblurbButton;
import net.dravafen.papertrell.components.homescreen.utils.MenuPagerAdapter;
import net.dravafen.papertrell.customviews.CirclePageIndicator;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.GetAnimation;
import net.dravafen.papertrell.utils.MathUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

public class HS01 extends HSBaseActivity implements MenuItemListener, MenuPagerAdapter.GridItemClickListener, GlideListener {

    private LinearLayout llParent;
    /**
     * Top padding of the menu pager, recomputed from displayHeight in setCurrentScreenDimensions
     * and also subtracted from galleryHeight.
     */
    private int viewPagerPaddingTop;

    private ImageView imgHeader, ivBackground;
    private ImageView ivAppBarBG;
    private MenuPagerAdapter imagesPagerAdapter;
    private FrameLayout appbar_container;
    private LinearLayout llBarItemContainer;
    private HorizontalScrollView svBarItemSCroller;
    private CirclePageIndicator indicator;
    private LinearLayout.LayoutParams indParam;
    private FrameLayout.LayoutParams headerParam;
    private RelativeLayout.LayoutParams appBarParam;
    /**
     * galleryHeight first holds the pager's layout height, then that height minus
     * viewPagerPaddingTop, which is the value handed to the adapter.
     */
    private int headerHeight, galleryHeight, appBarItemsWidth;

    private int displayWidth, displayHeight;
    private ProgressDialog pdLoader;
    private CustomMblurbButton btnMblurb;

    private LayoutHeightRatio lHeightRatio;
    /**
     * Ratio inputs to LayoutHeightRatio, used both when it is created and when it is reset on
     * rotation; FOOTER_HEIGHT_RATIO also feeds viewPagerPaddingTop.
     */
    private final int HEADER_HEIGHT_RATIO = 44;
    private final int CONTENT_HEIGHT_RATIO = 320;
    private final int FOOTER_HEIGHT_RATIO = 80;
    private final int RATIO_CALCULATED_FOR = 480;

    private ImageView ivheaderShadow;
    private PTextView txtBookName;
    private ComponentData componentData;
    /**
     * Stays null until createComponentUI runs; createMainItemsUI and createAppBarItemsUI
     * dereference it, so they depend on that call having happened first.
     */
    private HomeComponentProperties homeComponentProperties = null;
    private ViewPager mViewPager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An instance restored from saved state is closed rather than rebuilt, so the setup below
        // only runs on a fresh start.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        setContentView(R.layout.homescreen01);
        // Must precede init, because the LayoutHeightRatio built there reads displayHeight.
        setCurrentScreenDimensions();
        init();
        btnMblurb.initMblurbBtn(instanceId);


        if (!(BookShelfTheme.ENABLE_MBLURB)) {
            btnMblurb.setVisibility(View.GONE);
        } else {
            btnMblurb.setVisibility(View.VISIBLE);
        }

        // Kept hidden until showAppBar animates it in after the app bar items are created.
        appbar_container.setVisibility(FrameLayout.INVISIBLE);
        // Needs the views found in init and the ratio it built.
        setLayoutDimensions();

        // The loader stays up until createAppBarItemsUI dismisses it; clearing FLAG_DIM_BEHIND
        // leaves the screen behind it undimmed.
        pdLoader = ProgressDialog.show(HS01.this, "", getResources().getString(R.string.loader_message_loading), true);
        pdLoader.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        pdLoader.show();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private void init() {
        componentData = PapyrusConst.CURRENT_COMPONENT_DATA;

        lHeightRatio = new LayoutHeightRatio(HEADER_HEIGHT_RATIO, CONTENT_HEIGHT_RATIO, FOOTER_HEIGHT_RATIO, displayHeight, RATIO_CALCULATED_FOR);
        lHeightRatio.setTopBarHeight(PapyrusConst.layoutHeights.getTopBarHeight());
        lHeightRatio.setBottomBarHeight(PapyrusConst.layoutHeights.getBottomBarHeight());

        txtBookName = findViewById(R.id.txtBookName);
        btnMblurb = findViewById(R.id.btnMblurb);
        ivAppBarBG = findViewById(R.id.appbar_bg);
        imgHeader = findViewById(R.id.img_header_bg);
        ivheaderShadow = findViewById(R.id.ivheaderShadow);
        appbar_container = findViewById(R.id.appbar_container);
        llBarItemContainer = findViewById(R.id.llBarItemContainer);
        svBarItemSCroller = findViewById(R.id.svBarItemSCroller);

        svBarItemSCroller.setHorizontalFadingEdgeEnabled(false);
        svBarItemSCroller.setHorizontalScrollBarEnabled(false);

        llParent = findViewById(R.id.llParent);
        ivBackground = findViewById(R.id.ivBackground);
        mViewPager = findViewById(R.id.viewpager);

        indicator = findViewById(R.id.indicator);
        indicator.showIndexNo(true);

        new GlideUtils().setheadershadowImg(mContext, ivheaderShadow);
    }

    private void setLayoutDimensions() {

        headerHeight = PapyrusConst.layoutHeights.getTopBarHeight();
        headerParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, headerHeight);
        imgHeader.setLayoutParams(headerParam);

        appBarParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The WRAP_CONTENT height is replaced at once by the bar height from the ratio.
        appBarParam.height = lHeightRatio.getBottomBarHeight();

        appbar_container.setLayoutParams(appBarParam);

        indParam = (LinearLayout.LayoutParams) indicator.getLayoutParams();
        indParam.bottomMargin = PapyrusConst.layoutHeights.getBottomBarHeight();
        // The indicator is sized to exactly one dot diameter plus its vertical padding, and its
        // bottom margin equals the bottom bar height.
        indParam.height = (CirclePageIndicator.CIRCLE_PAGER_INDICATOR_RADIUS * 2) + indicator.getPaddingTop() + indicator.getPaddingBottom();
        indicator.setLayoutParams(indParam);

        // Called last because it reads headerParam, appBarParam and indParam set above.
        setGalleryParam();
    }


    private void showAppBar() {
        // With no app bar items the bar stays invisible and the standalone component is never
        // started from here.
        if (appBarList.size() > 0) {
          final AnimationSet set = new AnimationSet(true);
            Animation fadeIn = GetAnimation.getAlphaAnimation(0, 1, 900);

            set.addAnimation(fadeIn);

            Animation slideUp = GetAnimation.getTranslateAnim(0, 0, 1.5f, 0, 900, Animation.RESTART);

            set.addAnimation(slideUp);

            set.setAnimationListener(new FooterSlideUpListener(svBarItemSCroller));

            // Both 900 ms animations begin 1100 ms after this call, at which point the bar becomes
            // visible and the standalone component is started.
            appbar_container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    appbar_container.setVisibility(FrameLayout.VISIBLE);
                    appbar_container.setAnimation(set);
                    appbar_container.startAnimation(set);
                    Utils.startStandaloneComponent(mContext);
                }
            }, 1100);

        }
    }


    @Override
    protected void createComponentUI() {

        homeComponentProperties = HomeComponentProperties.getInstance();
        txtBookName.setVisibility(homeComponentProperties.getHeadertextVisibility());
        setHeaderText();
        setHeaderBackgroundImage(imgHeader);
        setBackGroundImage(ivBackground);
        setFooterBackgroundImage(ivAppBarBG);
        setMblurbBtnBG();

    }


    @Override
    protected boolean doParseMainItems() {
        return true;
    }

    @Override
    protected boolean doParseAppBarItems() {
        return true;
    }

    @Override
    protected void createMainItemsUI() {

        // The adapter receives galleryHeight after the top padding was subtracted, so it sizes
        // items to the pager height minus that padding.
        imagesPagerAdapter = new MenuPagerAdapter(thisContext, menuList, HS01.this, displayHeight, false, 0, homeComponentProperties.getMainCaptionVisiblity(), galleryHeight);
        mViewPager.setAdapter(imagesPagerAdapter);
        indicator.setViewPager(mViewPager);

        // The page indicator is shown for more than 9 items, or more than 6 on short screens
        boolean isAllowIndicator = false;
        // For example, 8 items show the indicator on a 480-pixel-high screen but not on an
        // 800-pixel one, while 10 items show it anywhere.
        if (menuList.size() > 6 && PapyrusConst.SCREEN_HEIGHT <= 480) {
            isAllowIndicator = true;
        }
        if (menuList.size() > 9) {
            isAllowIndicator = true;
        }

        if (!isAllowIndicator) {
            indicator.setVisibility(View.GONE);
        }

        // Reapplied here and after rotation because viewPagerPaddingTop changes with
        // displayHeight.
        mViewPager.setPadding(0, viewPagerPaddingTop, 0, 0);

    }


    @Override
    protected void createAppBarItemsUI() {

        // A caption visibility other than 0, which equals View.VISIBLE, hides the titles.
        boolean hideTitle = homeComponentProperties.getAppBarCaptionVisiblity() != 0 ? true : false;
        AppBarMenuItem appBarItems = new AppBarMenuItem(HS01.this, llBarItemContainer, appBarList, HS01.this, lHeightRatio.getBottomBarHeight(), hideTitle);
        appBarItemsWidth = appBarItems.getItemViewWidth();
        setAppbarGravity();

        showAppBar();
        // Dismissing here ties the loading dialog's lifetime to the app bar being built.
        pdLoader.dismiss();
    }

    private void setAppbarGravity() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) llBarItemContainer.getLayoutParams();

        // For example, items 600 px wide on a 480 px screen are pinned left so the scroller starts
        // at the first item, while 400 px of items are centred.
        if (appBarItemsWidth > displayWidth) {
            params.gravity = Gravity.LEFT;
        } else {
            params.gravity = Gravity.CENTER_HORIZONTAL;
        }
        llBarItemContainer.setLayoutParams(params);
    }


    @Override
    public void onItemClicked(String component_title, String component_type, String component_id, String layout_id,
                              String filepath) {
        // Both pager and bar clicks route to the same openComponent call, with the arguments
        // reordered to its signature.
        openComponent(mContext, component_type, component_title, component_id, layout_id, filepath);
    }

    @Override
    public void onGridItemClicked(String component_title, String component_type, String component_id,
                                  String layout_id, String filepath) {
        openComponent(mContext, component_type, component_title, component_id, layout_id, filepath);
    }

    private void setGalleryParam() {
        // The content height uses the height DisplayUtils has just measured rather than
        // displayHeight.
        DisplayUtils.setCurrentScreenDimension(this);

        // Example: an 800 px display with a 60 px header and 100 px app bar leaves 640 px for the
        // content background; a 20 px indicator then leaves 620 px for the pager.
        int contentHeight = DisplayUtils.CURRENT_DISPLAY_HEIGHT - (headerParam.height + appBarParam.height);

        final View llbg = findViewById(R.id.llbg);
        ViewGroup.LayoutParams llParam = llbg.getLayoutParams();
        llParam.height = contentHeight;

        galleryHeight = contentHeight - indParam.height;

        mViewPager.getLayoutParams().height = galleryHeight;
        // The pager keeps its full height, but galleryHeight drops by the top padding for the
        // adapter's use.
        galleryHeight = galleryHeight - viewPagerPaddingTop;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // With rotation disabled the layout keeps its launch-time sizes.
        if (PapyrusConst.ALLOW_SCREEN_ROTATION) {
            // Dimensions are refreshed first because viewPagerPaddingTop, the ratio and the
            // gravity check depend on them; the adapter then gets the new gallery height and a
            // landscape flag that is true when width exceeds height.
            setCurrentScreenDimensions();
            setGalleryParam();
            resetOnConfigChanged();
            mViewPager.setPadding(0, viewPagerPaddingTop, 0, 0);
            setAppbarGravity();
            if (imagesPagerAdapter != null)
                imagesPagerAdapter.onConfigurationChanged(displayHeight, (displayWidth > displayHeight), galleryHeight);
        }
    }

    private void setHeaderText() {

        // Only applies when the header title is shown, a visibility value of 0 meaning
        // View.VISIBLE; the text gets displayWidth minus 200 px as its width argument.
        if (txtBookName.getVisibility() == View.VISIBLE && homeComponentProperties != null && homeComponentProperties.getHeadertextVisibility() == 0) {
            TextUtils.setTVValue(txtBookName, homeComponentProperties.getHeaderTitle(), displayWidth - 200);
            txtBookName.setTextColor(homeComponentProperties.getHeaderTextColor());
        }
    }

    private void setMblurbBtnBG() {

        // Brightness of the header text colour picks the icon: above 130 uses the white drawable,
        // 130 or below the black one.
        int textColor = ColorUtils.getBrightness(homeComponentProperties.getHeaderTextColor());

        if (textColor> 130) {
            btnMblurb.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_mblurb_white));
        } else {
            btnMblurb.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_mblurb_black));
        }

    }

    private void resetOnConfigChanged() {

        // Skipped if init has not created the ratio yet; otherwise the ratio and header text are
        // recomputed for the new displayHeight and displayWidth.
        if (lHeightRatio != null) {
            lHeightRatio.resetRatio(HEADER_HEIGHT_RATIO, CONTENT_HEIGHT_RATIO, FOOTER_HEIGHT_RATIO, displayHeight, RATIO_CALCULATED_FOR);
            lHeightRatio.setBottomBarHeight(PapyrusConst.layoutHeights.getBottomBarHeight());
            lHeightRatio.setTopBarHeight(PapyrusConst.layoutHeights.getTopBarHeight());
            setHeaderText();
        }
    }


    private void setCurrentScreenDimensions() {
        // With rotation allowed the live window metrics are read; otherwise the fixed screen size
        // from PapyrusConst is used.
        if (PapyrusConst.ALLOW_SCREEN_ROTATION) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            displayWidth = metrics.widthPixels;
            displayHeight = metrics.heightPixels;
        } else {
            displayWidth = PapyrusConst.SCREEN_WIDTH;
            displayHeight = PapyrusConst.SCREEN_HEIGHT;
        }

        Utils.Logv("HS01", "displayHeight : " + displayHeight);

        // Derived from displayHeight, so every recomputation of the dimensions also changes the
        // pager padding.
        viewPagerPaddingTop = MathUtils.getRatioOf(displayHeight - 400, FOOTER_HEIGHT_RATIO, 1000);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Utils.onHSDestroy runs after the superclass teardown, then a garbage collection is
        // requested.
        Utils.onHSDestroy();
        System.gc();
    }

    @Override
    public void onLoadingStarted() {

    }

    @Override
    public void onLoadingComplete(Bitmap resource, int width, int height) {

    }

    @Override
    public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView ivImage) {

    }
}
