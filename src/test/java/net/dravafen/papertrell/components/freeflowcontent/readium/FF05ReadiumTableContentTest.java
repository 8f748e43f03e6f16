/*
 * Opens the contents screen the way the reader does. openContents writes the test book, runs FF05,
 * and inserts one bookmark row per chapter into FF05's table. It then builds the EpubActivity that
 * FF05 started, clicks a view in it to start FF05ReadiumTableContent for a result, and builds that
 * screen from the captured intent. Tests click in the ExpandableListView and then check the result
 * intent, or hand it back to the reader with receiveResult and check which chapter URL the WebView
 * loaded. picksANestedEntryOfALaterChapter changes the Container singleton's contents and so
 * rebuilds contents and list.
 */
package net.dravafen.papertrell.components.freeflowcontent.readium;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.papertrell.readium4j.Container;
import com.papertrell.readium4j.generateFiles.NavigationItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.readium.r2.app.epub.EpubActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.freeflowcontent.EpubTestBook;
import net.dravafen.papertrell.components.freeflowcontent.FF05;
import net.dravafen.papertrell.components.freeflowcontent.R;
import net.dravafen.papertrell.components.freeflowcontent.TableContentData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contents screen as the reader opens it on the book FF05 opened. */
@RunWith(RobolectricTestRunner.class)
public class FF05ReadiumTableContentTest {

    @Rule
    public TemporaryFolder base = new TemporaryFolder();

    private EpubActivity reader;
    private FF05ReadiumTableContent contents;
    private ExpandableListView list;
    private Intent open;

    @Before
    public void openContents() throws Exception {
        EpubTestBook.write(new File(base.getRoot(), "42/abc/content/book/ebook"));
        // the screen's size, as the app's start screen reads it
        PapyrusConst.SCREEN_HEIGHT = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
        EpubTestBook.openFF05(base.getRoot());
        // a bookmark in each chapter, as FF05's bookmark button writes them
        for (int chapter = 1; chapter <= 2; chapter++) {
            // ComponentId ties each row to its chapter file, and Percent '0.5' is the place the
            // reader later scrolls to. Both rows carry the chapter title 'One'.
            FF05.dbProcessor.executeDBManagement("INSERT INTO " + FF05.FF05_TABLE_NAME
                    + " (Location,ChapterTitle,BookmarkText,ComponentId,Percent,DateTime) VALUES ('loc-" + chapter
                    + "','One','Some <b>text</b>','text/ch" + chapter + ".xhtml','0.5','" + System.currentTimeMillis() + "')");
        }
        // The intent FF05 started is reused here, so the reader gets the same Publication.
        reader = Robolectric.buildActivity(EpubActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((ViewGroup) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        // The intent is kept in open because receiveResult matches results against the request
        // that started them.
        open = shadowOf(reader).getNextStartedActivityForResult().intent;
        contents = Robolectric.buildActivity(FF05ReadiumTableContent.class, open).setup().get();
        list = (ExpandableListView) contents.findViewById(R.id.lvtablecontent);
    }

    private String title(int group) {
        return ((TableContentData) list.getExpandableListAdapter().getGroup(group)).title;
    }

    /** Chapters are listed with their nested entries; a chapter below an opened one is picked and shown. */
    @Test
    public void listsChaptersAndGoesToThePickedOne() {
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // Titles are indented three spaces per level: "   One" at the top level and "      One A"
        // one level deeper.
        assertEquals("   One", title(0));
        assertEquals("   Two", title(1));

        // Flat position 0 is the first chapter's group row, and clicking it expands that group.
        list.performItemClick(null, 0, 0);
        assertTrue(list.isGroupExpanded(0));
        assertEquals("      One A", ((TableContentData) list.getExpandableListAdapter().getChild(0, 0)).title);

        // flat position 2 is the second chapter once the first is open
        list.performItemClick(null, 2, 0);
        Intent picked = shadowOf(contents).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(contents).getResultCode());
        assertEquals("OEBPS/text/ch2.xhtml", picked.getStringExtra("src"));
        assertTrue(contents.isFinishing());

        // Handing the picked result back to the reader should make it load chapter two.
        shadowOf(reader).receiveResult(open, Activity.RESULT_OK, picked);
        WebView page = (WebView) ((ViewGroup) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/42/OEBPS/text/ch2.xhtml"));
    }

    @Test
    public void picksANestedEntry() {
        list.expandGroup(0);
        // With group 0 expanded, flat position 1 is its child "One A".
        list.performItemClick(null, 1, 0);
        assertEquals("OEBPS/text/ch1.xhtml#s1", shadowOf(contents).getResultIntent().getStringExtra("src"));
    }

    /** With the first chapter open, a nested entry of the second chapter is picked. */
    @Test
    public void picksANestedEntryOfALaterChapter() {
        // "Two A" is added to the singleton's second entry, and the screen is rebuilt so its
        // adapter sees the change. With both groups expanded the flat order is One, One A, Two,
        // Two A, so position 3 is "Two A".
        Container.getInstance().getBookData().getContentsList().get(1).getChildren().add(new NavigationItem("Two A", "OEBPS/text/ch2.xhtml#s2"));
        contents = Robolectric.buildActivity(FF05ReadiumTableContent.class, open).setup().get();
        list = (ExpandableListView) contents.findViewById(R.id.lvtablecontent);
        list.expandGroup(0);
        list.expandGroup(1);
        list.performItemClick(null, 3, 0);
        assertEquals("OEBPS/text/ch2.xhtml#s2", shadowOf(contents).getResultIntent().getStringExtra("src"));
    }

    /** A tapped bookmark takes the reader to its chapter, at its place; its row shows all its texts. */
    @Test
    @Config(qualifiers = "w320dp-h533dp-hdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void goesToATappedBookmark() {
        // Clicking the view with id 2 switches the list to bookmarks, the same click
        // listsAndDeletesBookmarks uses.
        contents.findViewById(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // List child 1 is the second bookmark's row. For each of its texts, the visible area must
        // be at least the laid-out text height plus padding. That check only means something with
        // native graphics and the fixed screen qualifier set on this test.
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        for (int id : new int[] {R.id.tvbookmarktitlecontentrow, R.id.tvbookmarksubtitlecontentrow, R.id.tvbookmarktimecontentrow}) {
            TextView text = (TextView) row.findViewById(id);
            Rect shown = new Rect();
            assertTrue(text.getGlobalVisibleRect(shown) && shown.height() >= text.getLayout().getHeight() + text.getTotalPaddingTop() + text.getTotalPaddingBottom());
        }

        list.performItemClick(row, 1, 1);
        shadowOf(reader).receiveResult(open, Activity.RESULT_OK, shadowOf(contents).getResultIntent());
        WebView page = (WebView) ((ViewGroup) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/42/OEBPS/text/ch2.xhtml"));
        // Firing onPageFinished by hand makes the reader apply the bookmark's Percent of 0.5 as a
        // fraction of the page's scroll height.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals("window.scrollTo(0, document.body.scrollHeight * 0.5);", shadowOf(page).getLastEvaluatedJavascript());
    }

    /** The bookmarks tab lists the book's bookmark rows; a long press and DELETE removes one. */
    @Test
    public void listsAndDeletesBookmarks() {
        contents.findViewById(2).performClick();
        ExpandableListAdapter bookmarks = list.getExpandableListAdapter();
        assertEquals(2, bookmarks.getGroupCount());
        assertEquals("loc-1", ((TableContentData) bookmarks.getGroup(0)).bookmarklocation);

        // A long press on flat position 0 followed by context item 1 removes the first bookmark.
        // "loc-2" then moves to position 0, and the table is left with a single row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        contents.onContextItemSelected(new RoboMenuItem(1));

        assertEquals(1, bookmarks.getGroupCount());
        assertEquals("loc-2", ((TableContentData) bookmarks.getGroup(0)).bookmarklocation);
        try (Cursor rows = FF05.dbProcessor.executeQuery("SELECT Location FROM " + FF05.FF05_TABLE_NAME)) {
            assertEquals(1, rows.getCount());
        }
    }
}
