/*
 * Checks FF05 end to end on the book from EpubTestBook, using a fresh temporary folder for each
 * test. The tests expect FF05 to serve the book over local HTTP, store the port in the reader's
 * shared preferences, add the book to BooksDatabase, and launch EpubActivity with the parsed
 * Publication. port and firstChapter read that port back and fetch chapter one, so every test that
 * uses them needs FF05 to have opened a book first.
 */
package net.dravafen.papertrell.components.freeflowcontent;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.papertrell.readium4j.Container;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.readium.r2.app.db.Book;
import org.readium.r2.app.db.BooksDatabase;
import org.readium.r2.app.epub.EpubActivity;
import org.readium.r2.shared.Publication;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.EncryptDecryptUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FF05Test {

    @Rule
    public TemporaryFolder base = new TemporaryFolder();

    /** FF05 serves the book, lists it in the reader's books and hands it to EpubActivity. */
    @Test
    public void opensTheBookInTheReader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The folder 42/abc matches the book id and checksum that openFF05 sets.
        EpubTestBook.write(new File(base.getRoot(), "42/abc/content/book/ebook"));

        FF05 ff05 = EpubTestBook.openFF05(base.getRoot());

        assertTrue(ff05.isFinishing());
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(EpubActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("Test Book", ((Publication) reader.getSerializableExtra("publication")).getMetadata().getTitle());

        String port = port();
        String chapter = firstChapter(port);
        // The served chapter must have a script tag inserted at the start of its head. The page
        // text is given as the failure message.
        assertTrue(chapter, chapter.contains("<head><script type=\"text/javascript\" src=\"/scripts/mark.js\">"));

        List<Book> books = new BooksDatabase(app).getBooks().list();
        assertEquals(1, books.size());
        assertEquals("urn:test:book", books.get(0).getIdentifier());

        EpubActivity epub = Robolectric.buildActivity(EpubActivity.class, reader).setup().get();
        // The page WebView is the second child of the first child of the content view. The loaded
        // URL combines the stored port, the book id and the chapter's path in the package.
        WebView page = (WebView) ((ViewGroup) ((ViewGroup) epub.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals("http://127.0.0.1:" + port + "/42/OEBPS/text/ch1.xhtml", shadowOf(page).getLastLoadedUrl());
    }

    /** A book the app encrypted is read, served and listed in its contents decrypted. */
    @Test
    public void readsAnEncryptedBook() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EpubTestBook.write(new File(base.getRoot(), "42/abc/content/book/ebook"));
        // ENABLE_ENCRYPTION is static, so the finally block turns it off again for the other
        // tests.
        BookShelfTheme.ENABLE_ENCRYPTION = true;
        try {
            // The app's own EncryptDecryptUtils step runs on the 42/abc folder before FF05 opens
            // it.
            new EncryptDecryptUtils(app).syncFilesToOldFolder(new File(base.getRoot(), "42/abc"), "42", false);
            EpubTestBook.openFF05(base.getRoot());

            assertEquals(EpubActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            firstChapter(port());
            // Two entries means only the top-level "One" and "Two" are counted. "One A" sits
            // inside "One".
            assertEquals(2, Container.getInstance().getBookData().getContentsList().size());
        } finally {
            BookShelfTheme.ENABLE_ENCRYPTION = false;
        }
    }

    private static String port() {
        Application app = RuntimeEnvironment.getApplication();
        // The port is stored under the book identifier followed by "-publicationPort". It comes
        // back null if FF05 never stored one.
        return app.getSharedPreferences(app.getPackageName() + ".reader", 0).getString("urn:test:book-publicationPort", null);
    }

    private static String firstChapter(String port) throws Exception {
        HttpURLConnection chapter = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/42/OEBPS/text/ch1.xhtml").openConnection();
        assertEquals(200, chapter.getResponseCode());
        try (InputStream in = chapter.getInputStream()) {
            // Using "\\A", the start of input, as the delimiter makes the whole response a single
            // token.
            String page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            assertTrue(page, page.contains("Chapter one"));
            return page;
        }
    }

    /** A component folder without an EPUB: FF05 finishes and opens nothing. */
    @Test
    public void finishesWithoutABook() throws Exception {
        // The component folder exists but holds no book, so FF05 has nothing to open.
        new File(base.getRoot(), "42/abc/content/book").mkdirs();

        FF05 ff05 = EpubTestBook.openFF05(base.getRoot());

        assertTrue(ff05.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
