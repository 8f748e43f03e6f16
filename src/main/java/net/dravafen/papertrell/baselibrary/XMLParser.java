package net.dravafen.papertrell.baselibrary;

import org.dom4j.Document;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathConstants;

/**
 * A parsed XML document (a book's app.xml) that answers XPath queries with dom4j nodes.
 */
public class XMLParser {
	private final Document document;

	public XMLParser(Document document) {
		this.document = document;
	}

	/**
	 * @param returnType XPathConstants.NODE for the first matching org.dom4j.Node (or null),
	 *                   else (XPathConstants.NODESET) the list of them
	 */
	public Object parse(String xpath, QName returnType) {
		if (XPathConstants.NODE.equals(returnType)) {
			return document.selectSingleNode(xpath);
		}
		return document.selectNodes(xpath);
	}
}
