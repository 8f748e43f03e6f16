// Stand-in for the book maker's com.papertrell.readium4j.Container (its library is not
// available). Written from the app's calls only: the book the reader has open (one at a time,
// getInstance) and its table of contents, read on first use from the book's navigation document
// (EPUB 3 nav) or NCX (EPUB 2) through the Readium container, with the decryption of the last
// EpubParser made.
package com.papertrell.readium4j;

import android.util.Log;

import com.papertrell.readium4j.generateFiles.BookData;
import com.papertrell.readium4j.generateFiles.NavigationItem;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.readium.r2.streamer.parser.epub.EpubParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Container {

    private static final String TAG = "readium4j.Container";
    private static Container instance;

    private String bookPath;
    private BookData bookData;

    /** the book opened last, null before any */
    public static Container getInstance() {
        return instance;
    }

    /** Makes this the open book: an .epub file or an unpacked EPUB folder. */
    public void openBook(String path) {
        bookPath = path;
        bookData = null;
        instance = this;
    }

    /** the open book's contents; empty when the book has no readable EPUB or table of contents */
    public BookData getBookData() {
        if (bookData == null) {
            ArrayList<NavigationItem> contents = new ArrayList<NavigationItem>();
            try {
                readContents(contents);
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "No table of contents in " + bookPath, e);
            }
            bookData = new BookData(contents);
        }
        return bookData;
    }

    private void readContents(ArrayList<NavigationItem> contents) throws IOException {
        org.readium.r2.streamer.container.Container files =
                new org.readium.r2.streamer.container.Container(bookPath, EpubParser.getLastEncryptDecryptUtils());
        String opfPath = EpubParser.rootFilePath(files);
        String opfDir = folderOf(opfPath);
        Document opf = files.xml(opfPath);

        Node nav = opf.selectSingleNode("//*[local-name()='manifest']/*[local-name()='item'][contains(concat(' ', @properties, ' '), ' nav ')]");
        if (nav != null) {
            String navPath = EpubParser.resolve(opfDir, ((Element) nav).attributeValue("href"));
            Node toc = files.xml(navPath).selectSingleNode("//*[local-name()='nav'][@*[local-name()='type']='toc']/*[local-name()='ol']");
            if (toc != null) {
                readNavList((Element) toc, folderOf(navPath), contents);
                return;
            }
        }
        Node ncx = opf.selectSingleNode("//*[local-name()='manifest']/*[local-name()='item'][@media-type='application/x-dtbncx+xml']");
        if (ncx != null) {
            String ncxPath = EpubParser.resolve(opfDir, ((Element) ncx).attributeValue("href"));
            Node navMap = files.xml(ncxPath).selectSingleNode("//*[local-name()='navMap']");
            if (navMap != null) {
                readNavPoints((Element) navMap, folderOf(ncxPath), contents);
            }
        }
    }

    /** EPUB 3: each li of the ol is an entry (its a or span), a nested ol holds its children */
    @SuppressWarnings("unchecked")
    private static void readNavList(Element ol, String baseDir, List<NavigationItem> items) {
        for (Element li : (List<Element>) (List<?>) ol.selectNodes("*[local-name()='li']")) {
            Element label = (Element) li.selectSingleNode("*[local-name()='a' or local-name()='span']");
            if (label == null) {
                continue;
            }
            String href = label.attributeValue("href");
            NavigationItem item = new NavigationItem(label.getStringValue().trim(), href == null ? null : EpubParser.resolve(baseDir, href));
            Element children = (Element) li.selectSingleNode("*[local-name()='ol']");
            if (children != null) {
                readNavList(children, baseDir, item.getChildren());
            }
            items.add(item);
        }
    }

    /** EPUB 2: each navPoint is an entry (navLabel/text, content/@src), nested navPoints its children */
    @SuppressWarnings("unchecked")
    private static void readNavPoints(Element parent, String baseDir, List<NavigationItem> items) {
        for (Element point : (List<Element>) (List<?>) parent.selectNodes("*[local-name()='navPoint']")) {
            Node text = point.selectSingleNode("*[local-name()='navLabel']/*[local-name()='text']");
            Node src = point.selectSingleNode("*[local-name()='content']/@src");
            NavigationItem item = new NavigationItem(text == null ? "" : text.getText().trim(),
                    src == null ? null : EpubParser.resolve(baseDir, src.getText()));
            readNavPoints(point, baseDir, item.getChildren());
            items.add(item);
        }
    }

    private static String folderOf(String path) {
        return path.contains("/") ? path.substring(0, path.lastIndexOf('/') + 1) : "";
    }
}
