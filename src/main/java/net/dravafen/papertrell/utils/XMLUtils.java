package net.dravafen.papertrell.utils;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Values read from the publisher's XML replies.
 */
public class XMLUtils {

	/**
	 * The text of the first element of each named tag, in the order of tags; "" for a tag that is
	 * missing, and for every tag when the stream is null or not XML. The stream is closed unless
	 * keepStreamOpen.
	 */
	public static String[] getDocNodeValue(InputStream stream, String[] tags, boolean keepStreamOpen) {
		String[] values = new String[tags.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = "";
		}
		if (stream == null) {
			return values;
		}
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
			for (int i = 0; i < tags.length; i++) {
				NodeList nodes = doc.getElementsByTagName(tags[i]);
				if (nodes.getLength() > 0) {
					values[i] = nodes.item(0).getTextContent();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (!keepStreamOpen) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return values;
	}
}
