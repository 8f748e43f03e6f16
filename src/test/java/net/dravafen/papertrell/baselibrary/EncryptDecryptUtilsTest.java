/*
 * Builds a small extracted book in app storage in setUp, runs the EncryptDecryptUtils calls on it,
 * and checks each file both as raw bytes and through MediaEncryptionUtility's decrypting stream. A
 * file counts as encrypted when its bytes on disk differ from what was written yet decrypt back to
 * it, and as untouched when its bytes on disk still equal the text. The static key cache and the
 * ENABLE_ENCRYPTION flag outlive a test, so setUp clears the one and tearDown turns the other off.
 */
package net.dravafen.papertrell.baselibrary;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The calls DownloadService makes on a downloaded book, and the readers' decrypting read. */
@RunWith(RobolectricTestRunner.class)
public class EncryptDecryptUtilsTest {

	private Context context;
	private File book;

	@Before
	public void setUp() throws IOException {
		context = RuntimeEnvironment.getApplication();
		// Clears the key cached in a static field, so no key from an earlier test carries over.
		EncryptDecryptUtils.encriptedKey = null;
		// The book's folder, files/42/checksum, with one file of each kind the calls tell apart:
		// app.xml at the root, an extracted EPUB under ff05, a PDF under ff06, and an image beside
		// a text file in Media.
		book = new File(context.getFilesDir(), "42/checksum");
		write("app.xml", "<app/>");
		write("content/ff05/ebook/OEBPS/chapter1.xhtml", "<html>chapter one</html>");
		write("content/ff05/ebook/META-INF/container.xml", "<container/>");
		write("content/ff06/guide.pdf", "%PDF-1.4 guide");
		write("Media/photo.jpg", "jpeg bytes");
		write("Media/caption.txt", "a caption");
	}

	@After
	public void tearDown() {
		// The flag is static, so a test that turns it on would leave it on for the tests after it.
		BookShelfTheme.ENABLE_ENCRYPTION = false;
	}

	private void write(String path, String text) throws IOException {
		File file = new File(book, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private String onDisk(String path) throws IOException {
		// ISO-8859-1 maps each byte to one char, so encrypted bytes that are not valid UTF-8 still
		// compare exactly instead of turning into replacement characters.
		return new String(Files.readAllBytes(new File(book, path).toPath()), StandardCharsets.ISO_8859_1);
	}

	/** How the EPUB and PDF readers open an encrypted file. */
	private String decrypted(String path) throws IOException {
		// A fresh EncryptDecryptUtils gives the utility its key; the stream is read to its end and
		// decoded as UTF-8, the charset write() used.
		MediaEncryptionUtility utility = new MediaEncryptionUtility(new EncryptDecryptUtils(context));
		utility.initDecryptionInputStream(new FileInputStream(new File(book, path)));
		InputStream in = utility.getDecryptedStream();
		String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		return text;
	}

	@Test
	public void encryptPdfFilesEncryptsOnlyThePdfsAndTheReaderDecryptsThem() throws IOException {
		// Only the PDF should change; the XHTML and app.xml keep their plain bytes.
		new EncryptDecryptUtils(context).encryptPdfFiles(book, false);

		assertNotEquals("%PDF-1.4 guide", onDisk("content/ff06/guide.pdf"));
		assertEquals("%PDF-1.4 guide", decrypted("content/ff06/guide.pdf"));
		assertEquals("<html>chapter one</html>", onDisk("content/ff05/ebook/OEBPS/chapter1.xhtml"));
		assertEquals("<app/>", onDisk("app.xml"));
	}

	@Test
	public void syncFilesToOldFolderEncryptsTheExtractedEpubInPlace() throws IOException {
		EncryptDecryptUtils ed = new EncryptDecryptUtils(context);
		ed.encryptPdfFiles(book, false);
		// PDFs are encrypted first, so the later PDF check shows this call does not encrypt them
		// again: a file encrypted twice would not decrypt to the plain text in one pass.
		ed.syncFilesToOldFolder(book, "42", false);

		assertNotEquals("<html>chapter one</html>", onDisk("content/ff05/ebook/OEBPS/chapter1.xhtml"));
		assertEquals("<html>chapter one</html>", decrypted("content/ff05/ebook/OEBPS/chapter1.xhtml"));
		assertEquals("<container/>", decrypted("content/ff05/ebook/META-INF/container.xml"));
		// the PDF is encrypted once only, and the rest of the book stays as it was
		assertEquals("%PDF-1.4 guide", decrypted("content/ff06/guide.pdf"));
		assertEquals("<app/>", onDisk("app.xml"));
		// OEBPS must still hold only the chapter, so encrypting in place leaves no extra copy
		// beside it.
		assertEquals(1, new File(book, "content/ff05/ebook/OEBPS").list().length);
	}

	@Test
	public void getImageFilesEncryptsTheMediaImagesOnlyWhenEncryptionIsOn() throws IOException {
		// With the flag at its default off, only photo.jpg of the two Media files is listed, and
		// its bytes stay plain.
		List<File> images = new EncryptDecryptUtils(context).getImageFiles(context, new File(book, "Media/"), "42");
		assertEquals(1, images.size());
		assertEquals("jpeg bytes", onDisk("Media/photo.jpg"));

		BookShelfTheme.ENABLE_ENCRYPTION = true;
		new EncryptDecryptUtils(context).getImageFiles(context, new File(book, "Media/"), "42");
		assertNotEquals("jpeg bytes", onDisk("Media/photo.jpg"));
		assertEquals("jpeg bytes", decrypted("Media/photo.jpg"));
		// caption.txt is not listed as an image and keeps its plain bytes even with encryption on.
		assertEquals("a caption", onDisk("Media/caption.txt"));
	}
}
