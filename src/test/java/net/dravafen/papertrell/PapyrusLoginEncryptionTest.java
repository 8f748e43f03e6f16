/*
 * Checks PapyrusLogin's start-up encryption of books already downloaded: a Robolectric shadow
 * makes R.bool.enableEncryption read true, setUp writes the same plain PDF for two books and
 * records them in LibraryDB with different download statuses, and the test starts the activity
 * twice. After the first start only book 101's file must be encrypted, while still decrypting to
 * the original bytes; the second start must leave those encrypted bytes as they are.
 */
package net.dravafen.papertrell;

import android.app.Application;
import android.content.ContentValues;
import android.content.res.Resources;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.EncryptDecryptUtils;
import net.dravafen.papertrell.baselibrary.MediaEncryptionUtility;
import net.dravafen.papertrell.baselibrary.librarydb.LibraryDB;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** PapyrusLogin's start with R.bool.enableEncryption on: the books already downloaded are encrypted once. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PapyrusLoginEncryptionTest.EncryptionEnabled.class)
public class PapyrusLoginEncryptionTest {

	/** R.bool.enableEncryption reads true; every other resource is read as usual. */
	@Implements(Resources.class)
	public static class EncryptionEnabled extends ShadowResources {
		/**
		 * Robolectric injects here the Resources instance this shadow is attached to.
		 */
		@RealObject
		private Resources resources;

		@Implementation
		protected boolean getBoolean(int id) {
			// For any other id the reflector's @Direct call reaches the real getBoolean, going
			// past this shadow so it does not call itself again.
			return id == R.bool.enableEncryption || reflector(ResourcesReflector.class, resources).getBoolean(id);
		}

		@ForType(Resources.class)
		interface ResourcesReflector {
			@Direct
			boolean getBoolean(int id);
		}
	}

	/**
	 * Plain bytes beginning with the PDF header; the test reads the absence of %PDF in the file as
	 * the sign that it was encrypted.
	 */
	private static final byte[] PDF = "%PDF-1.4 downloaded book".getBytes(StandardCharsets.UTF_8);

	private final Application app = RuntimeEnvironment.getApplication();
	private File downloadedPdf;
	private File notDownloadedPdf;

	@Before
	public void setUp() throws IOException {
		// The static key is cleared here and again before the second start, so no value left in it
		// by earlier code carries into a start.
		EncryptDecryptUtils.encriptedKey = null;
		// Prefers the external files directory and falls back to the internal one when it is null.
		File filesDir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
		downloadedPdf = writePdf(new File(filesDir, "Papyrus/101/checksum/content/ff06/book.pdf"));
		notDownloadedPdf = writePdf(new File(filesDir, "Papyrus/102/checksum/content/ff06/book.pdf"));
		// Book 101 gets DownloadStatus 2 and book 102 gets 1; only 101's file is expected to be
		// encrypted.
		addBook("101", 2);
		addBook("102", 1);
	}

	@After
	public void tearDown() {
		// statics outlive the test in Robolectric's sandbox: leave encryption off for the others
		BookShelfTheme.ENABLE_ENCRYPTION = false;
	}

	private static File writePdf(File file) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), PDF);
		return file;
	}

	private void addBook(String bookId, int downloadStatus) {
		ContentValues values = new ContentValues();
		values.put("BookID", bookId);
		values.put("DownloadStatus", downloadStatus);
		// The second argument of insert is the conflict algorithm, 0 being none.
		LibraryDB.getLibraryDB(app).getOpenHelper().getWritableDatabase().insert("Books", 0, values);
	}

	private void start() throws InterruptedException {
		PapyrusLogin login = Robolectric.buildActivity(PapyrusLogin.class).setup().get();
		// Polls for up to 10 seconds of real time, idling the main looper each round, until view
		// id 1 exists (the id PapyrusLoginTest uses for the login button) or the activity
		// finishes.
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (login.findViewById(1) == null && !login.isFinishing() && System.currentTimeMillis() < end);
	}

	/**
	 * Reads the file back through the app's own decryption stream, so a match with PDF shows the
	 * encryption round-trips.
	 */
	private byte[] decrypted(File file) throws IOException {
		MediaEncryptionUtility utility = new MediaEncryptionUtility(new EncryptDecryptUtils(app));
		utility.initDecryptionInputStream(new FileInputStream(file));
		return utility.getDecryptedStream().readAllBytes();
	}

	@Test
	public void firstStartEncryptsTheDownloadedBooksOnce() throws Exception {
		start();

		assertTrue(MBlurbUtils.getEncryptionStatusPref(app));
		// ISO_8859_1 maps every byte to one char, so the search for %PDF runs over the raw bytes
		// whatever they are.
		assertFalse(new String(Files.readAllBytes(downloadedPdf.toPath()), StandardCharsets.ISO_8859_1).contains("%PDF"));
		assertArrayEquals(PDF, decrypted(downloadedPdf));
		// The book with status 1 must keep its plain bytes.
		assertArrayEquals(PDF, Files.readAllBytes(notDownloadedPdf.toPath()));

		// a second start finds the transfer done and leaves the files as they are
		byte[] encrypted = Files.readAllBytes(downloadedPdf.toPath());
		// Cleared again so the second start finds no key left by the first.
		EncryptDecryptUtils.encriptedKey = null;
		start();
		assertArrayEquals(encrypted, Files.readAllBytes(downloadedPdf.toPath()));
		assertArrayEquals(PDF, decrypted(downloadedPdf));
	}
}
