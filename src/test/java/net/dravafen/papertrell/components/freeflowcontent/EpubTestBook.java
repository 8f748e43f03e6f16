/*
 * Builds the fixtures FF05 tests need. write lays an unpacked EPUB 3 tree on disk in UTF-8, and
 * openFF05 sets the global PapyrusConst fields FF05 reads and then runs the activity to the end.
 * Callers write the book under base/42/abc/content/book/ebook first, to match the book id and
 * checksum that openFF05 sets. Async tasks are made to run inline, so by the time openFF05
 * returns, FF05's loading and any activity it started have already happened.
 */
package net.dravafen.papertrell.components.freeflowcontent;

import android.os.Looper;

import org.dom4j.DocumentHelper;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.LayoutHeights;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.XMLParser;

import static org.robolectric.Shadows.shadowOf;

/**
 * A tiny unpacked EPUB 3 (two chapters, the first with a nested entry) and the opening of an
 * FF05 component (instance "book", laid out as in the sample book) in book 42.
 */
public class EpubTestBook {

    public static final String BOOK_ID = "42";

    public static void write(File dir) throws IOException {
        // container.xml is the fixed entry point of an EPUB, and it names OEBPS/content.opf as the
        // package file.
        put(dir, "META-INF/container.xml", "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
        // The spine gives the reading order c1 then c2. The item with properties="nav" is the
        // table of contents, and dc:identifier "urn:test:book" is the key FF05Test later looks
        // for.
        put(dir, "OEBPS/content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"uid\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"uid\">urn:test:book</dc:identifier>"
                + "<dc:title>Test Book</dc:title><dc:creator>Ann Author</dc:creator></metadata><manifest>"
                + "<item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
                + "<item id=\"c1\" href=\"text/ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"c2\" href=\"text/ch2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                + "<spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
        // The toc nests "One A" (ch1.xhtml#s1) under "One", followed by "Two". That gives the two
        // top-level entries and the one child the contents tests count.
        put(dir, "OEBPS/nav.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><head><title>Nav</title></head>"
                + "<body><nav epub:type=\"toc\"><ol><li><a href=\"text/ch1.xhtml\">One</a><ol><li><a href=\"text/ch1.xhtml#s1\">One A</a></li></ol></li>"
                + "<li><a href=\"text/ch2.xhtml\">Two</a></li></ol></nav></body></html>");
        put(dir, "OEBPS/text/ch1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>1</title></head><body><p>Chapter one</p></body></html>");
        put(dir, "OEBPS/text/ch2.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>2</title></head><body><p>Chapter two</p></body></html>");
    }

    /**
     * Creates any missing parent folders and overwrites a file already at the path.
     */
    private static void put(File dir, String path, String text) throws IOException {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Starts FF05 on the book under base (BASE/42/abc/) and runs it until it has finished. */
    public static FF05 openFF05(File base) throws Exception {
        // FF05 reads these globals when it is created, so they must be set before buildActivity.
        // The book id and checksum together make up the 42/abc folder.
        PapyrusConst.PAPYRUS_BASE_DIRECTORY = base.getPath();
        PapyrusConst.CURRENT_BOOK_ID = BOOK_ID;
        PapyrusConst.CURRENT_OPEN_BOOK_CHECKSUM = "abc";
        PapyrusConst.layoutHeights = new LayoutHeights();
        // The component XML's ContentFile XPath selects the content element for instance "book",
        // whose page url is the book's path inside the component.
        PapyrusConst.CURRENT_COMPONENT_DATA = new ComponentData("FF05", "book", new XMLParser(DocumentHelper.parseText(
                "<sections><section name=\"content\"><properties><ContentFile>/sections/section[@name='content']/content</ContentFile></properties>"
                        + "<content instanceId=\"book\"><pages><page url=\"content/book/epub/book.epub\"/></pages></content></section></sections>")));
        // Running AsyncTasks inline removes the wait for FF05's background work.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FF05 ff05 = Robolectric.buildActivity(FF05.class).setup().get();
        // Draining the main looper lets FF05 finish its posted work, which can include finishing
        // itself, before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return ff05;
    }
}
