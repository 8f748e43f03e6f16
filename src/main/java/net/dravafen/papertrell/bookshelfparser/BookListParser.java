package net.dravafen.papertrell.bookshelfparser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import net.dravafen.papertrell.utils.Utils;

/**
 * Reads the book list the publisher's web service answers GetBookList with:
 * <pre>
 * &lt;booklist&gt;
 *   &lt;title id="101" order="1" type="1"&gt;
 *     &lt;name/&gt; &lt;image/&gt; &lt;zip/&gt; (path of the book's zip, relative to the web service URL)
 *     &lt;checksum/&gt; (MD5 hex of the zip) &lt;size/&gt; (bytes) &lt;sampleChecksum/&gt; (empty: no sample)
 *     &lt;version/&gt; &lt;price/&gt; &lt;purchaseStatus/&gt; (1 = purchased)
 *   &lt;/title&gt; ...
 * &lt;/booklist&gt;
 * </pre>
 */
public class BookListParser {

	private static final String TAG = "BookListParser";

	/**
	 * The titles of the list in document order, each not downloaded (status 0); null when the
	 * stream is not a book list.
	 */
	public static ArrayList<TitleObject> parse(InputStream inputStream, String webserviceUrl) {
		Document document;
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream);
		} catch (Exception e) {
			Utils.Loge(TAG, "not a book list: " + e);
			return null;
		}
		if (!"booklist".equals(document.getDocumentElement().getTagName())) {
			return null;
		}
		ArrayList<TitleObject> titles = new ArrayList<TitleObject>();
		NodeList titleNodes = document.getElementsByTagName("title");
		for (int i = 0; i < titleNodes.getLength(); i++) {
			Element title = (Element) titleNodes.item(i);
			String zip = text(title, "zip");
			String sampleChecksum = text(title, "sampleChecksum");
			TitleObject titleObject = new TitleObject(i + 1, title.getAttribute("id"), text(title, "name"),
					text(title, "image"), zip.equals("") ? "" : webserviceUrl + zip, text(title, "checksum"), null,
					sampleChecksum.equals("") ? null : sampleChecksum, null, 0, text(title, "price"),
					parseInt(text(title, "purchaseStatus"), 0), sampleChecksum.equals("") ? null : "true", "",
					text(title, "version"));
			titleObject.setBookSize(text(title, "size"));
			titleObject.setOrder(parseInt(title.getAttribute("order"), i + 1));
			titleObject.setTitleType(parseInt(title.getAttribute("type"), 1));
			titles.add(titleObject);
		}
		return titles;
	}

	/** the text of the first child element of that name, "" when there is none */
	private static String text(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}

	private static int parseInt(String value, int fallback) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
