/*
 * Drives the home screen activity HS01 against copies of the sample book that live in a temporary
 * folder. setUp points PapyrusConst's static base directory at that folder and copies the sample
 * to bookId/checksum "7/abc". openBook then calls HSBaseActivity.openBook from a plain activity,
 * takes the intent it started and builds HS01 from that intent. The parsing task runs inline, but
 * its result is posted to the main looper, so openBook idles the looper before the tests read any
 * views. installSampleAs puts further copies of the book under other ids and edits their app.xml,
 * so the tests can compare books whose home screen properties differ.
 */
package net.dravafen.papertrell.components.homescreen;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.stream.Stream;

import net.dravafen.papertrell.baselibrary.LayoutHeights;
import net.dravafen.papertrell.baselibrary.PapyrusConst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the publisher stand-in's sample book (stubs/publisher/data/books/sample) as a
 * downloaded book and uses its home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HS01Test {

	@Rule
	public TemporaryFolder base = new TemporaryFolder();

	private Application app;

	@Before
	public void setUp() throws IOException {
		app = RuntimeEnvironment.getApplication();
		// PapyrusConst fields are static and live on between tests, so each test resets them here.
		// CURRENT_COMPONENT_DATA is cleared so that a component tapped in an earlier test cannot
		// satisfy the null checks in aComponentOfAnUnknownTemplateOpensNothing.
		PapyrusConst.PAPYRUS_BASE_DIRECTORY = base.getRoot().getPath();
		PapyrusConst.layoutHeights = new LayoutHeights();
		PapyrusConst.CURRENT_COMPONENT_DATA = null;
		// The folder path has the form bookId/checksum, and it must match the arguments later
		// given to openBook("7", "abc").
		copy(Paths.get("stubs/publisher/data/books/sample"), new File(base.getRoot(), "7/abc").toPath());
		// the home screen's parsing runs at once; its result still waits for the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Files.walk lists a directory before its contents, so each folder is created before the files
	 * inside it are copied. Files.copy throws if the target file already exists, so copying into a
	 * folder that already holds the book fails.
	 */
	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else {
					Files.copy(file, target);
				}
			}
		}
	}

	/** Opens the sample book and shows its home screen once its items are built. */
	private HS01 openSampleBook() {
		return openBook("7", "abc").get();
	}

	/** Opens a book from the shelf, as AppClickListener does, and shows its home screen. */
	private ActivityController<HS01> openBook(String bookId, String checksum) {
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		// openBook also sets the static CURRENT_BOOK_ID and CURRENT_OPEN_BOOK_CHECKSUM. The next
		// two lines check those values, because HS01 reads the book from them.
		assertTrue(HSBaseActivity.openBook(shelf, bookId, checksum));
		assertEquals(bookId, PapyrusConst.CURRENT_BOOK_ID);
		assertEquals(checksum, PapyrusConst.CURRENT_OPEN_BOOK_CHECKSUM);
		// getNextStartedActivity removes the intent from the shelf's queue. The same intent is
		// then used to build HS01, just as the system would launch it.
		Intent intent = shadowOf(shelf).getNextStartedActivity();
		assertEquals(HS01.class.getName(), intent.getComponent().getClassName());
		ActivityController<HS01> home = Robolectric.buildActivity(HS01.class, intent).setup();
		// The parsed result is posted to the main looper, so nothing shows on screen until the
		// looper runs. Two seconds of idle time also lets any delayed posts run, such as a
		// start-up component being opened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return home;
	}

	/** Installs the sample book again as another book, with its home screen's properties changed. */
	private void installSampleAs(String folder, String properties) throws IOException {
		Path book = new File(base.getRoot(), folder).toPath();
		copy(Paths.get("stubs/publisher/data/books/sample"), book);
		String appXml = new String(Files.readAllBytes(book.resolve("app.xml")), StandardCharsets.UTF_8);
		// The replacement works only on this exact element text. If the sample's app.xml wrote it
		// any other way, the properties would be silently left out.
		Files.write(book.resolve("app.xml"), appXml.replace("<AppBarCaptionVisibility>visible</AppBarCaptionVisibility>",
				properties).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Searches depth first and returns the first TextView whose whole text equals the given text,
	 * or null if none does.
	 */
	private static View findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void openingTheSampleBookShowsItsHomeScreen() {
		HS01 home = openSampleBook();

		TextView title = home.findViewById(R.id.txtBookName);
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals("Sample Book", title.getText().toString());
		ViewPager grid = home.findViewById(R.id.viewpager);
		// The sample's three items fit on one page of the grid.
		assertEquals(1, grid.getAdapter().getCount());
		for (String caption : new String[]{"Read", "Pages", "Pictures"}) {
			assertNotNull(caption, findText(grid, caption));
		}
		View appBar = home.findViewById(R.id.llBarItemContainer);
		// The app bar holds one item view, and the Pictures caption is inside it.
		assertEquals(1, ((ViewGroup) appBar).getChildCount());
		assertEquals(View.VISIBLE, findText(appBar, "Pictures").getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.appbar_container).getVisibility());
		// getLatestDialog must not be null here, so HS01 showed a dialog while it loaded; it must
		// be closed by the time the items are built.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void tappingAnItemOpensItsComponent() {
		HS01 home = openSampleBook();

		((View) findText(home.findViewById(R.id.viewpager), "Read").getParent()).performClick();
		assertEquals("net.dravafen.papertrell.components.freeflowcontent.FF05",
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Each tap replaces the static CURRENT_COMPONENT_DATA with the tapped component, which is
		// what the opened activity then reads.
		assertEquals("FF05", PapyrusConst.CURRENT_COMPONENT_DATA.getTemplateID());
		assertEquals("book", PapyrusConst.CURRENT_COMPONENT_DATA.getInstanceID());

		((View) findText(home.findViewById(R.id.viewpager), "Pages").getParent()).performClick();
		assertEquals("com.syrazo.PDFActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals("pages", PapyrusConst.CURRENT_COMPONENT_DATA.getInstanceID());

		((View) findText(home.findViewById(R.id.llBarItemContainer), "Pictures").getParent()).performClick();
		assertEquals("net.dravafen.papertrell.components.mediagallery.MG01",
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals("MG01", PapyrusConst.CURRENT_COMPONENT_DATA.getTemplateID());
		assertEquals("gallery", PapyrusConst.CURRENT_COMPONENT_DATA.getInstanceID());
	}

	@Test
	public void eachBookOpensWithItsOwnStartUpComponentAndCaptions() throws IOException {
		// Book 8 hides the app bar captions and names the gallery as its start-up component. Book
		// 9 turns the start-up component on but names no link, and its captions stay at the
		// sample's setting.
		installSampleAs("8/def", "<AppBarCaptionVisibility>false</AppBarCaptionVisibility>"
				+ "<StartUpComponent>true</StartUpComponent><StartUpInternalLink>gallery</StartUpInternalLink>");
		installSampleAs("9/ghi", "<StartUpComponent>true</StartUpComponent>");

		ActivityController<HS01> first = openBook("8", "def");
		// With captions set to false, the caption view is kept but hidden as GONE.
		assertEquals(View.GONE, findText(first.get().findViewById(R.id.llBarItemContainer), "Pictures").getVisibility());
		Intent startUp = shadowOf(first.get()).getNextStartedActivity();
		assertEquals("net.dravafen.papertrell.components.mediagallery.MG01", startUp.getComponent().getClassName());
		assertEquals("gallery", PapyrusConst.CURRENT_COMPONENT_DATA.getInstanceID());
		// The first home screen is torn down before the next book opens, so nothing it set up can
		// carry over to the other two books.
		first.pause().stop().destroy();

		HS01 second = openSampleBook();
		// The sample book has no start-up component, so opening it starts nothing; the start-up
		// setting of book 8 is not carried over.
		assertNull(shadowOf(second).getNextStartedActivity());

		// StartUpComponent is true here, but with no StartUpInternalLink nothing is opened.
		HS01 third = openBook("9", "ghi").get();
		assertEquals("Sample Book", ((TextView) third.findViewById(R.id.txtBookName)).getText().toString());
		assertNull(shadowOf(third).getNextStartedActivity());
	}

	@Test
	public void aComponentOfAnUnknownTemplateOpensNothing() throws IOException {
		File appXml = new File(base.getRoot(), "8/def/app.xml");
		appXml.getParentFile().mkdirs();
		// Writes a book whose only component has a template id that no activity is mapped to.
		Files.write(appXml.toPath(), ("<app><components><component templateId=\"ZZ99\" instanceId=\"odd\"><sections/></component>"
				+ "</components></app>").getBytes(StandardCharsets.UTF_8));

		// The three calls cover a book with an unknown template, a component instance the document
		// lacks, and a book folder that does not exist. In each case openBook or openComponent
		// returns false and starts nothing.
		assertFalse(HSBaseActivity.openBook(app, "8", "def"));
		assertFalse(HSBaseActivity.openComponent(app, "FF05", "", "missing", "", ""));
		assertFalse(HSBaseActivity.openBook(app, "9", "none"));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(PapyrusConst.CURRENT_COMPONENT_DATA);
	}
}
