// Stand-in for Readium's org.readium.r2.streamer.parser.epub.EpubParser (Readium r2-streamer is
// not served by Maven Central; the app's build of it takes the app's EncryptDecryptUtils).
// Written from the app's calls only: reads META-INF/container.xml and the package document (OPF)
// of an .epub file or an unpacked EPUB folder into a Publication (identifier, title, authors and
// the spine as reading order), decrypting the files the app encrypted.
package org.readium.r2.streamer.parser.epub;

import android.util.Log;

import net.dravafen.papertrell.baselibrary.EncryptDecryptUtils;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.readium.r2.shared.Drm;
import org.readium.r2.shared.Link;
import org.readium.r2.shared.Metadata;
import org.readium.r2.shared.Publication;
import org.readium.r2.streamer.container.Container;
import org.readium.r2.streamer.parser.PubBox;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EpubParser {

    private static final String TAG = "EpubParser";
    private static EncryptDecryptUtils lastEncryptDecryptUtils;

    private final EncryptDecryptUtils encryptDecryptUtils;

    public EpubParser(EncryptDecryptUtils encryptDecryptUtils) {
        this.encryptDecryptUtils = encryptDecryptUtils;
        lastEncryptDecryptUtils = encryptDecryptUtils;
    }

    /** the decryption of the parser made last (null before any), for readers of the same books */
    public static EncryptDecryptUtils getLastEncryptDecryptUtils() {
        return lastEncryptDecryptUtils;
    }

    /**
     * @param path an .epub file or the folder of an unpacked EPUB
     * @param title unused
     * @return the publication and its container, or null when the path holds no readable EPUB
     */
    public PubBox parse(String path, String title) {
        if (path == null || !new File(path).exists()) {
            Log.e(TAG, "No book at " + path);
            return null;
        }
        Container container = new Container(path, encryptDecryptUtils);
        try {
            String opfPath = rootFilePath(container);
            Document opf = container.xml(opfPath);
            String opfDir = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";

            Element root = opf.getRootElement();
            String uniqueId = root.attributeValue("unique-identifier");
            String identifier = null;
            if (uniqueId != null) {
                identifier = text(opf.selectSingleNode("//*[local-name()='metadata']/*[local-name()='identifier'][@id='" + uniqueId.replace("'", "") + "']"));
            }
            if (identifier == null) {
                identifier = text(opf.selectSingleNode("//*[local-name()='metadata']/*[local-name()='identifier']"));
            }
            String bookTitle = text(opf.selectSingleNode("//*[local-name()='metadata']/*[local-name()='title']"));
            List<String> authors = new ArrayList<String>();
            for (Node creator : opf.selectNodes("//*[local-name()='metadata']/*[local-name()='creator']")) {
                authors.add(creator.getText().trim());
            }

            Map<String, Element> manifest = new HashMap<String, Element>();
            for (Node item : opf.selectNodes("//*[local-name()='manifest']/*[local-name()='item']")) {
                manifest.put(((Element) item).attributeValue("id"), (Element) item);
            }
            List<Link> readingOrder = new ArrayList<Link>();
            for (Node itemref : opf.selectNodes("//*[local-name()='spine']/*[local-name()='itemref']")) {
                Element item = manifest.get(((Element) itemref).attributeValue("idref"));
                if (item != null) {
                    readingOrder.add(new Link("/" + resolve(opfDir, item.attributeValue("href")), item.attributeValue("media-type")));
                }
            }

            if (container.exists("META-INF/license.lcpl")) {
                container.setDrm(new Drm());
            }
            Publication publication = new Publication(new Metadata(identifier, bookTitle, authors), readingOrder);
            return new PubBox(publication, container);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot parse the EPUB at " + path, e);
            return null;
        }
    }

    /** the path of the package document (OPF) META-INF/container.xml names */
    public static String rootFilePath(Container container) throws IOException {
        Node fullPath = container.xml("META-INF/container.xml").selectSingleNode("//*[local-name()='rootfile']/@full-path");
        if (fullPath == null) {
            throw new IOException("container.xml names no package document");
        }
        return fullPath.getText();
    }

    /**
     * A link's target as a path inside the book: href (maybe with "../" or a "#fragment") taken
     * from the folder baseDir ("" or ending with "/").
     */
    public static String resolve(String baseDir, String href) {
        List<String> parts = new ArrayList<String>();
        for (String part : (baseDir + href).split("/")) {
            if (part.equals("..")) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else if (!part.equals(".") && !part.isEmpty()) {
                parts.add(part);
            }
        }
        StringBuilder path = new StringBuilder();
        for (String part : parts) {
            path.append(path.length() == 0 ? "" : "/").append(part);
        }
        return path.toString();
    }

    private static String text(Node node) {
        return node == null ? null : node.getText().trim();
    }
}
