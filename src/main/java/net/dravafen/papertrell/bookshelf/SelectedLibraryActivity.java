package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.util.GetBooksFromDB;
import net.dravafen.papertrell.utils.DisplayUtils;

/**
 * Activity used to show a selected library of books in the Bookshelf.
 */
public class SelectedLibraryActivity extends PapyrusBaseLibraryActivity implements GlideListener {

    /**
     * Type of books to load from the database, taken from the BOOKS_TYPE extra
     */
    private int zipType = 1;
    private String headerText = "";
    /**
     * Activity context
     */
    private Context mContext;

    private GlideLib glideLib;

    /**
     * Layout parameter of the main content.
     */
    private RelativeLayout.LayoutParams rlMainContentParam;

    /**
     * {@link CustomSlidingPanel} instance
     */
    private CustomSlidingPanel mSlidingLayout;

    /**
     * Container of the main content view
     */
    private RelativeLayout rlContainer;

    /**
     * Slide Menu which holds the original categories along with few standard
     * menus(Add a Book,Sign-in,etc)
     */
    private BookStoreSlideMenu slideMenu;

    /**
     * Grid View used for Displaying Books(Respective app)
     */
    private GridView gvBooks;

    /**
     * Adapter used for Displaying Books(Respective app) in gvBooks {@link
     * SelectedLibraryActivity#gvBooks}
     */
    private LibraryAdapter myLibraryAdapter;

    /**
     * Button to Open Slide menu
     */
    private SlideMenuButton btnOpenSlideMenu;

    /**
     * Header text View. Its color comes from BookShelfTheme.HEADER_TEXT_COLOR
     */
    private PTextView tvHeader;

    /**
     * ImageView indicating Header Background
     */
    private ImageView ivHeaderBG;

    /**
     * Framelayout in the main content View.<BR/>
     * Holds the top bar (SlideMenu Button, Header and Search Button).
     */
    private FrameLayout fltopbar;

    private ImageView ivBackground;

    private ImageButton btsearch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_library);
        mContext = this;
        // The entry transition replaces the default animation for this activity's opening.
        overridePendingTransition(R.animator.next_activity_in_1, R.animator.current_activity_out_1);
        /**
         * Initialization
         */
        init();
        /**
         * Parsing Extra(bundle)
         */
        parseExtra();

        /**
         * Configuring UI
         */
        configUI();

        /**
         * Setting Column num based on screen width/ Orientation change
         */
        setColumnNum();

        /**
         * Initiating Database API to get the Books data
         */
        getBooksFromDb();
    }

    @Override
    public void onBackPressed() {
        /**
         * Close the slide pane if open, otherwise close the Activity
         */
        if (mSlidingLayout.isOpen()) {
            // Back first closes an open slide pane. Only when the pane is already closed does it
            // leave the activity.
            mSlidingLayout.closePane();
        } else {
            super.onBackPressed();
            finish();
            // The exit transition is set after finish() so it replaces the default closing
            // animation.
            overridePendingTransition( R.animator.next_activity_in_2, R.animator.current_activity_out_2 );
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        /**
         * Clearing all the Job items in the adapter {@link
         * LibraryAdapter#onDestroy()}
         */
        if (myLibraryAdapter != null) {
            // The adapter exists only once a grid adapter has been built, so it may still be null
            // here.
            myLibraryAdapter.onDestroy();
        }

    }

    /**
     * Set the number of columns based on screen orientation
     *
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        /**
         * Column num has to be recalculated on changing screen
         * orientation(Landscape/Portrait)
         */


        if (PapyrusConst.ALLOW_SCREEN_ROTATION) {
            // Columns are recomputed only when rotation is allowed. Otherwise the layout keeps the
            // count set in onCreate.
            setColumnNum();
        }
    }

    /**
     * Initialize the UI by binding the variables to controls
     */
    private void init() {
        /**
         * Initializing the controls
         */
        fltopbar = findViewById( R.id.flTopBar );
        ivHeaderBG = findViewById(R.id.img_header_bg);
        ivBackground = findViewById(R.id.ivBackground);
        btnOpenSlideMenu = findViewById(R.id.btnopenslidemenu);
        slideMenu = findViewById(R.id.slideMenu);
        tvHeader = findViewById(R.id.tvLibrary);
        mSlidingLayout = findViewById(R.id.sliding_pane_layout);
        rlContainer = findViewById(R.id.rlcontainerview);
        gvBooks = findViewById(R.id.gvmyapp);

        /** get Header_Text from strings.xml
         * It may be replaced by the HEADER_NAME extra in parseExtra()
         */
        headerText = getResources().getText(R.string.bs_library_header_text).toString();

        btsearch = findViewById(R.id.btsearch);

    }

    /**
     * Parsing Intented Bundle data
     */
    private void parseExtra() {
        String tempZipType = "";
        /**
         * parsing the Intented Extra(bundle)
         */
        final Intent innt = getIntent();
        if (innt.hasExtra("BOOKS_TYPE")) {
            tempZipType = innt.getStringExtra("BOOKS_TYPE");
            if (tempZipType != null && !tempZipType.equalsIgnoreCase("")) {
                // An empty or missing BOOKS_TYPE keeps the default type 1. A non-numeric value
                // makes parseInt throw NumberFormatException, which is not caught here.
                zipType = Integer.parseInt(tempZipType);
            }
        }
        if (innt.hasExtra("HEADER_NAME")) {
            // This runs after init(), so the HEADER_NAME extra replaces the header text loaded
            // from resources. The header must be set in configUI(), which runs after this.
            headerText = innt.getStringExtra("HEADER_NAME");
        }
    }

    /**
     * Customize the ui with the proper sizes and assets
     */
    @SuppressWarnings("deprecation")
    private void configUI() {
        ImageView ivHeaderInnerView = findViewById(R.id.ivHeaderInnerView);

        fltopbar.getLayoutParams().height = PapyrusConst.layoutHeights.getTopBarHeight();

       if (BookShelfTheme.SHELF_BACKGROUND != null) {
            // SHELF_BACKGROUND is either a colour starting with "#" or a file name relative to the
            // bookshelf base directory. A malformed colour makes parseColor throw
            // IllegalArgumentException.
            if (BookShelfTheme.SHELF_BACKGROUND.startsWith("#")) {
                ivBackground.setBackgroundColor(Color.parseColor(BookShelfTheme.SHELF_BACKGROUND));
            } else {
                File file = new File(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY
                        + File.separator + BookShelfTheme.SHELF_BACKGROUND);
                // The image is requested at screen width, with this activity receiving the
                // GlideListener callbacks.
                new GlideLib(mContext, file, PapyrusConst.SCREEN_WIDTH, null).loadImageInto(ivBackground, this);
            }
        }
        rlMainContentParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        /**
         * Customizing the Slide Menu animation
         */
        mSlidingLayout.setSliderFadeColor(0);

        BookShelfTheme.SetHeader(ivHeaderBG, null);
        ivHeaderInnerView.setVisibility(View.GONE);

        /**
         * Customizing btnOpenSlideMenu (Slide Menu button)
         */
        btnOpenSlideMenu.setImageDrawable(getResources().getDrawable(
                BookShelfTheme.NAV_MENU_BTN));

        /**
         * Initializing the Slide menu(It holds the category items)
         */
         slideMenu.initBookStoreSlideMenu(mContext, null, null);

        /**
         * Setting Transparent color to the Grid View(app holder)
         */
        gvBooks.setBackgroundColor(0x00);

        /**
         * Setting Header Dynamically
         */
        tvHeader.setText(headerText);
        tvHeader.setTextColor(BookShelfTheme.HEADER_TEXT_COLOR);

        btnOpenSlideMenu.setVisibility(View.VISIBLE);
        btnOpenSlideMenu.setClickable(true);

        if (BookShelfTheme.ENABLE_SEARCH){
            btsearch.setVisibility(View.VISIBLE);
        }else {
            btsearch.setVisibility(View.GONE);
        }
        btsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slide pane is closed before the search screen opens, so it is not left open
                // when the user returns.
                mSlidingLayout.closePane();
                Intent intSearch = new Intent(mContext, SearchTitleActivity.class);
                startActivity(intSearch);
            }
        });

        /**
         * Binding the Slide Menu button to the sliding panel and the menu
         */
        btnOpenSlideMenu.initMenu(mSlidingLayout, slideMenu, rlContainer,
                MBlurbUtils.mbIsUserLoggedIn(mContext),
                new BookStoreSlideMenu.SlideViewListener() {
            /**
             * Slide Menu open event of
             * {@link BookStoreSlideMenu.SlideViewListener}
             */
            @Override
            public void onPanelOpened() {
                //Nothing to Do
            }

            /**
             * Returns a random book image when the panel is closed
             */
            public String[] onPanelClosed() {
                return CustomBookShelfUtils.getRandomBookImage();
            }

            /**
             * Slide Menu image getter of
             * {@link BookStoreSlideMenu.SlideViewListener}
             */
            public String[] getImage() {
                return CustomBookShelfUtils.getRandomBookImage();
            }
        });


    }

    /**
     * Column num is set and updated when the screen Orientation is changed
     */
    private void setColumnNum() {
        // Screen dimensions are refreshed first so that CURRENT_DISPLAY_WIDTH reflects the current
        // orientation before the column count is derived from it.
        DisplayUtils.setCurrentScreenDimension(getApplicationContext());
        final float currentWidth = (float) DisplayUtils.CURRENT_DISPLAY_WIDTH
                / BookView.getIconWidth();
        // The ratio is rounded to the nearest whole column, so a fractional column of half an icon
        // or more adds one. For example, 1080 / 250 = 4.32 gives 4 columns, and 1200 / 250 = 4.8
        // gives 5.
        int colNum = (int) Math.floor(currentWidth);
        if (((currentWidth - colNum) >= 0.5f)) {
            colNum = colNum + 1;
        }
        gvBooks.setNumColumns(colNum);
        // The adapter is redrawn so existing cells adopt the new column count. On the first call
        // from onCreate there is no adapter yet, so nothing is refreshed.
        notifyDataSetChanged();

    }

    /**
     * Called Adapter Classes data notifyDataSetChanged method
     *
     */
    private void notifyDataSetChanged() {
        if (myLibraryAdapter != null) {
            myLibraryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Method used to fetch data along with its db list response
     */
    private void getBooksFromDb() {
        /**
         * Database API Called and initiated
         */
        final GetBooksFromDB objGetBooksFromDB = new GetBooksFromDB(mContext, zipType, 0);
        final GetBooksFromDB.BooksDbResponse objDbResponse =
                new GetBooksFromDB.BooksDbResponse() {

                    /**
                     * The initialized listener method that delegate the
                     * collected data from db to the supplied reference
                     *
                     * @param lstData
                     *            set of data that already from db
                     */
                    @Override
                    public void processFinish(
                            final ArrayList<TitleObject> lstData) {
                        setGridAdapter(lstData);
                    }
                };
        // GetBooksFromDBAsync is an inner class and needs the objGetBooksFromDB instance. The
        // results arrive later through processFinish, not when this method returns.
        objGetBooksFromDB.new GetBooksFromDBAsync(objDbResponse)
                .execute();
    }

    /**
     * Receives the titles loaded from the database.
     *
     * @param lstTitleObject
     *            titles loaded from the database
     */
    private void setGridAdapter( final ArrayList<TitleObject> lstTitleObject) {
        myLibraryAdapter = new LibraryAdapter(mContext, lstTitleObject);
        gvBooks.setAdapter(myLibraryAdapter);
    }

    @Override
    public void onLoadingStarted() {

    }

    @Override
    public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView imageView) {

    }

    @Override
    public void onLoadingComplete(Bitmap loadedImage, int imageWidth, int imageHeight) {

    }
}
