/*
 * Builds a zip of the sample book's files, wraps it as assets/Books/Book.zip inside a second zip
 * added to the application's AssetManager as an asset path, and starts the app twice through
 * PapyrusLogin and StandaloneApp to the home screen. The first start must unpack the book under
 * book id 0 into a folder named by the MD5 of that zip. The second start must find it there and
 * not unpack again, shown by a deleted file staying deleted.
 */
package net.dravafen.papertrell;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.homescreen.HS01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A single-book app: the sample book as assets Books/Book.zip, from an extra asset path added
 * to the app's AssetManager (no Book.zip may ship in src/main/assets).
 */
@RunWith(RobolectricTestRunner.class)
public class StandaloneAppTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void loginStartsTheBundledBookInstalledOnce() throws Exception {
		Path sample = Paths.get("stubs/publisher/data/books/sample");
		// A TreeMap keeps the entries sorted by path, so the zip writes them in a fixed order.
		TreeMap<String, byte[]> book = new TreeMap<>();
		List<Path> files = Files.walk(sample).filter(Files::isRegularFile).collect(Collectors.toList());
		for (Path file : files) {
			// Backslashes become forward slashes so entry names are the same on a Windows host.
			book.put(sample.relativize(file).toString().replace('\\', '/'), Files.readAllBytes(file));
		}
		byte[] bookZip = zip(book);
		TreeMap<String, byte[]> apk = new TreeMap<>();
		apk.put("assets/Books/Book.zip", bookZip);
		File apkFile = temp.newFile("book-assets.apk");
		Files.write(apkFile.toPath(), zip(apk));
		AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
		// addAssetPath is not public API, so it is invoked by reflection; the extra path makes
		// Books/Book.zip visible among the app's assets.
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apkFile.getPath());

		// %032x pads the unsigned digest to 32 hex digits, keeping leading zeros a bare BigInteger
		// would drop: a digest starting 0x0a gives "0a..." and not "a...".
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bookZip)));
		startBundledBook();
		// The unpacked book lives under the base directory at 0/ followed by the zip's MD5.
		File bookDir = new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY, "0/" + md5);
		assertTrue(new File(bookDir, "app.xml").isFile());
		assertEquals("0", PapyrusConst.CURRENT_BOOK_ID);

		// If a second start unpacked the book again the deleted icon would reappear, so its
		// absence shows the install happens once.
		File icon = new File(bookDir, "content/home/read.png");
		assertTrue(icon.delete());
		startBundledBook();
		assertFalse(icon.exists());
	}

	/** Starts the app at PapyrusLogin and follows it to StandaloneApp and on to the book's home screen. */
	private static void startBundledBook() throws InterruptedException {
		// Login must pass the app on to StandaloneApp, which in turn must start HS01 and finish.
		Intent standalone = nextStarted(Robolectric.buildActivity(PapyrusLogin.class).setup().get());
		assertEquals(StandaloneApp.class.getName(), standalone.getComponent().getClassName());
		StandaloneApp app = Robolectric.buildActivity(StandaloneApp.class, standalone).setup().get();
		assertEquals(HS01.class.getName(), nextStarted(app).getComponent().getClassName());
		assertTrue(app.isFinishing());
	}

	/** Runs the main looper until the activity starts another (background tasks run on real threads). */
	private static Intent nextStarted(Activity activity) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		Intent next;
		// Checks before idling, so an intent started during setup is returned at once; after 10
		// seconds it returns null and the caller's assertions fail on it.
		while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return next;
	}

	private static byte[] zip(TreeMap<String, byte[]> entries) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (String name : entries.keySet()) {
				// putNextEntry closes the previous entry, and closing the stream writes the zip's
				// central directory, so toByteArray must come after the try block.
				zip.putNextEntry(new ZipEntry(name));
				zip.write(entries.get(name));
			}
		}
		return bytes.toByteArray();
	}
}
