/*
 * Drives PDFActivity under Robolectric against a PDF that writeBook builds with PDFBox in a
 * temporary folder before each test, after pointing PapyrusConst's static book paths and component
 * data at that folder. Tests start the activity with start, then wait with shownPage until the
 * pager's current page holds its screen-wide bitmap. They act through synthetic touches built by
 * touch and tap, and check the page counter, the top bar, the pager position and the intents the
 * activity started. Statics set here outlive each test, so encryption is switched off both before
 * and after every test.
 */
package com.syrazo;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.EncryptDecryptUtils;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.XMLParser;
import net.dravafen.papertrell.components.homescreen.HSBaseActivity;
import net.dravafen.papertrell.components.freeflowcontent.R;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.dom4j.DocumentHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import uk.co.senab.photoview.PhotoView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The FF06 screen on the sample book's PDF, and on a 2-page PDF of 300 x 400 points whose page 1
 * has a web link at the top left and a link to page 2 at the bottom left.
 */
@RunWith(RobolectricTestRunner.class)
public class PDFActivityTest {
  /**
   * The link test expects the ACTION_VIEW intent it triggers to carry exactly this string as its
   * data.
   */
  private static final String WEB_LINK = "https://example.com/page";

  @Rule public TemporaryFolder folder = new TemporaryFolder();
  /**
   * Folder holding book.pdf; the encryption test encrypts the files in it, and closesWithoutAPdf
   * deletes book.pdf from it.
   */
  private File pdfFolder;

  @Before public void writeBook() throws Exception {
    // the book below is plain; an earlier test class may have left encryption on
    BookShelfTheme.ENABLE_ENCRYPTION = false;
    // The base directory, book id and checksum give root/12/c1, and the ContentFile below adds
    // content/pdf1/book.pdf; the folder made further down matches this path.
    PapyrusConst.PAPYRUS_BASE_DIRECTORY = folder.getRoot().getPath();
    PapyrusConst.CURRENT_BOOK_ID = "12";
    PapyrusConst.CURRENT_OPEN_BOOK_CHECKSUM = "c1";
    PapyrusConst.CURRENT_COMPONENT_DATA = new ComponentData("FF06", "pdf1", new XMLParser(DocumentHelper.parseText(
        "<sections><section name='content'><properties><ContentFile>content/pdf1/book.pdf</ContentFile>"
        + "</properties></section></sections>")));
    pdfFolder = new File(folder.getRoot(), "12/c1/content/pdf1");
    pdfFolder.mkdirs();
    // try-with-resources closes the document after save, so the file on disk is complete before
    // any test starts the activity.
    try (PDDocument doc = new PDDocument()) {
      // Both pages are 300 x 400 points; the tap fractions in the tests divide by these sizes, so
      // changing them means changing those fractions too.
      PDPage page1 = new PDPage(new PDRectangle(300, 400)), page2 = new PDPage(new PDRectangle(300, 400));
      doc.addPage(page1);
      doc.addPage(page2);
      PDActionURI web = new PDActionURI();
      web.setURI(WEB_LINK);
      PDPageFitDestination toPage2 = new PDPageFitDestination();
      toPage2.setPage(page2);
      PDActionGoTo goTo = new PDActionGoTo();
      goTo.setDestination(toPage2);
      // PDRectangle takes lower-left x, y, width and height in PDF space, where y grows upward:
      // this link spans x 20..120 and y 300..380, the top left; its centre (70, 340) from the
      // bottom is 60 down from the top, the point the web-link tap uses.
      page1.getAnnotations().add(link(new PDRectangle(20, 300, 100, 80), web));
      // Spans x 20..120 and y 20..100 from the bottom, the bottom left; its centre at y 60 from
      // the bottom is 340 down from the top, the point tapOnALinkToAPageMovesThePager taps.
      page1.getAnnotations().add(link(new PDRectangle(20, 20, 100, 80), goTo));
      doc.save(new File(pdfFolder, "book.pdf"));
    }
  }

  /**
   * Builds a link annotation over rect that runs the given action when activated.
   */
  private static PDAnnotationLink link(PDRectangle rect, org.apache.pdfbox.pdmodel.interactive.action.PDAction action) {
    PDAnnotationLink link = new PDAnnotationLink();
    link.setRectangle(rect);
    link.setAction(action);
    return link;
  }

  /**
   * Undoes the flag opensThePdfEncryptedAtDownload sets, so later test classes in the same run see
   * encryption off.
   */
  @After public void reset() {
    BookShelfTheme.ENABLE_ENCRYPTION = false;
  }

  private PDFActivity start() {
    return start(new Intent(RuntimeEnvironment.getApplication(), PDFActivity.class));
  }

  private PDFActivity start(Intent intent) {
    // setup runs create, start and resume; idling the main looper then runs what the activity
    // posted during them before the test reads its views.
    PDFActivity activity = Robolectric.buildActivity(PDFActivity.class, intent).setup().get();
    shadowOf(getMainLooper()).idle();
    return activity;
  }

  /** The page view the pager shows, once its rendered bitmap (screen wide) is in. */
  private static PhotoView shownPage(ViewPager pager) throws InterruptedException {
    // A page counts as rendered only when its bitmap is as wide as the screen; any narrower
    // drawable is passed over.
    int screenWidth = pager.getResources().getDisplayMetrics().widthPixels;
    // Up to 200 rounds, each advancing the looper 20 ms and sleeping 50 ms of real time, so the
    // wait gives up after roughly 10 seconds of real sleep.
    for (int i = 0; i < 200; i++) {
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
      for (int c = 0; c < pager.getChildCount(); c++) {
        PhotoView page = (PhotoView) pager.getChildAt(c);
        // The pager keeps neighbouring pages as children too, each laid out at its item index
        // times the pager width; only the child at the current item's offset counts, e.g. item 1
        // at left equal to one pager width.
        if (page.getWidth() > 0 && page.getLeft() == pager.getCurrentItem() * pager.getWidth()
            && page.getDrawable() instanceof BitmapDrawable
            && ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() == screenWidth) {
          return page;
        }
      }
      // Gives threads outside the main looper real time to progress between rounds.
      Thread.sleep(50);
    }
    throw new AssertionError("no page rendered");
  }

  private static Bitmap bitmap(PhotoView page) {
    return ((BitmapDrawable) page.getDrawable()).getBitmap();
  }

  private static void touch(View view, int action, float x, float y, long downTime, long time) {
    // obtain takes down time, event time, action, x, y and meta state; the event is recycled after
    // dispatch because obtain may hand out pooled instances.
    MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
    view.dispatchTouchEvent(event);
    event.recycle();
  }

  /** A single tap at the point (fractions of the page, y down from its top) of the page shown. */
  private static void tap(PhotoView page, float fx, float fy) {
    // getDisplayRect is where the zoomable view draws the bitmap now, so fractions map onto the
    // page at any scale or offset; e.g. fx 0.5 on a rect from 0 to 480 gives x 240.
    RectF shown = page.getDisplayRect();
    float x = shown.left + fx * shown.width(), y = shown.top + fy * shown.height();
    long now = SystemClock.uptimeMillis();
    touch(page, MotionEvent.ACTION_DOWN, x, y, now, now);
    // Up 50 ms after down makes a short tap; the 500 ms of looper time that follows lets a
    // single-tap callback that waits out the double-tap timeout run before the test checks.
    touch(page, MotionEvent.ACTION_UP, x, y, now, now + 50);
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
  }

  /** The sample book's FF06 component, opened from the book as its home screen does. */
  @Test public void showsPageOneOfAllThenTheNextPageOnSwipe() throws Exception {
    // The sample book is copied to 1001/s1 under the temporary root, so 1001 and s1 are the id and
    // checksum openBook is given below.
    File book = new File(folder.getRoot(), "1001/s1");
    copy(new File("stubs/publisher/data/books/sample"), book);
    int pages;
    // The page count is read from the PDF itself, so the counter assertions follow whatever the
    // sample holds.
    try (PDDocument sample = PDDocument.load(new File(book, "content/pages/sample.pdf"))) {
      pages = sample.getNumberOfPages();
    }
    Activity home = Robolectric.buildActivity(Activity.class).setup().get();
    HSBaseActivity.openBook(home, "1001", "s1");
    // openBook starts an activity of its own; taking that intent off the queue leaves the one from
    // openComponent as the next, which then starts PDFActivity.
    shadowOf(home).getNextStartedActivity();
    HSBaseActivity.openComponent(home, "FF06", "Pages", "pages", "", "");
    PDFActivity activity = start(shadowOf(home).getNextStartedActivity());
    TextView pageNumber = (TextView) activity.findViewById(R.id.tvPdfPageNumber);
    ViewPager pager = (ViewPager) activity.findViewById(R.id.vpPdfPages);
    assertEquals("1 / " + pages, pageNumber.getText().toString());
    Bitmap first = bitmap(shownPage(pager));

    // a swipe from right to left
    float y = pager.getHeight() / 2f;
    long down = SystemClock.uptimeMillis();
    // Down at 90% of the width, eight moves of 10% each 10 ms apart reach 10%, then up at 90 ms: a
    // drag of 80% of the width inside 90 ms, far and fast enough for the pager to settle on the
    // next item.
    touch(pager, MotionEvent.ACTION_DOWN, pager.getWidth() * 0.9f, y, down, down);
    for (int step = 1; step <= 8; step++) {
      touch(pager, MotionEvent.ACTION_MOVE, pager.getWidth() * (0.9f - step * 0.1f), y, down, down + step * 10);
    }
    touch(pager, MotionEvent.ACTION_UP, pager.getWidth() * 0.1f, y, down, down + 90);
    // One second of looper time lets the settle scroll and the page-change callbacks finish.
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

    assertEquals(1, pager.getCurrentItem());
    assertEquals("2 / " + pages, pageNumber.getText().toString());
    // The page now shown must render differently from page one, so the pager shows page 2's
    // content and not the first bitmap again.
    assertFalse(first.sameAs(bitmap(shownPage(pager))));
  }

  /**
   * Recursive copy of a directory tree; Files.copy fails when the target exists, so this needs the
   * fresh temporary folder.
   */
  private static void copy(File from, File to) throws IOException {
    if (from.isDirectory()) {
      to.mkdirs();
      for (File child : from.listFiles()) {
        copy(child, new File(to, child.getName()));
      }
    } else {
      Files.copy(from.toPath(), to.toPath());
    }
  }

  @Test public void tapTogglesTheTopBarAndAWebLinkOpensItsAddress() throws Exception {
    PDFActivity activity = start();
    View topBar = activity.findViewById(R.id.llPdfTopBar);
    PhotoView page = shownPage((ViewPager) activity.findViewById(R.id.vpPdfPages));

    // The centre of page 1 lies outside both links: the tap only hides the top bar and starts
    // nothing.
    tap(page, 0.5f, 0.5f);
    assertEquals(View.GONE, topBar.getVisibility());
    assertNull(shadowOf(activity).getNextStartedActivity());

    // 70/300 and 60/400 are the web link's centre measured from the top left; the same tap both
    // shows the top bar again and opens the link.
    tap(page, 70 / 300f, 60 / 400f);
    assertEquals(View.VISIBLE, topBar.getVisibility());
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertEquals(WEB_LINK, opened.getDataString());
  }

  @Test public void tapOnALinkToAPageMovesThePager() throws Exception {
    PDFActivity activity = start();
    ViewPager pager = (ViewPager) activity.findViewById(R.id.vpPdfPages);

    // 340/400 is the centre of the page link measured from the top.
    tap(shownPage(pager), 70 / 300f, 340 / 400f);

    assertEquals(1, pager.getCurrentItem());
    // An internal link only moves the pager; no activity is started.
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test public void opensThePdfEncryptedAtDownload() throws Exception {
    // The flag is set before encrypting so the activity opens the file as an encrypted one;
    // reading 2 pages afterwards shows it decrypted the file.
    BookShelfTheme.ENABLE_ENCRYPTION = true;
    new EncryptDecryptUtils(RuntimeEnvironment.getApplication()).encryptPdfFiles(pdfFolder, false);

    PDFActivity activity = start();

    assertEquals("1 / 2", ((TextView) activity.findViewById(R.id.tvPdfPageNumber)).getText().toString());
  }

  @Test public void closesWithoutAPdf() {
    // With book.pdf gone the activity has nothing to show and must finish during setup.
    assertTrue(new File(pdfFolder, "book.pdf").delete());

    // Started with no intent extras, relying only on the statics writeBook set.
    assertTrue(Robolectric.buildActivity(PDFActivity.class).setup().get().isFinishing());
  }
}
