package net.dravafen.papertrell.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.xpath.XPathConstants;

import org.dom4j.Element;
import org.dom4j.Node;

import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.XMLParser;

/**
 * Reads a component's data out of a book's app.xml (see ComponentData: a component's parser
 * answers XPaths starting at its /sections element).
 */
public class DataProcessor {

	/**
	 * @return the first node the xpath selects, or null (also for a null path or parser)
	 */
	public static Node parseXMLNode(String xpath, XMLParser parser) {
		if (xpath == null || parser == null) {
			return null;
		}
		return (Node) parser.parse(xpath, XPathConstants.NODE);
	}

	/**
	 * One map per node the xpath selects in the component, from each child element's name to
	 * its text: &lt;properties&gt;&lt;HeaderText&gt;Title&lt;/HeaderText&gt;&lt;/properties&gt;
	 * gives {HeaderText=Title}.
	 *
	 * @return the maps in document order, or null when nothing matches
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<HashMap<String, String>> parseProperties(String xpath, ComponentData componentData) {
		if (componentData == null || componentData.getXmlParser() == null) {
			return null;
		}
		List<Node> nodes = (List<Node>) componentData.getXmlParser().parse(xpath, XPathConstants.NODESET);
		if (nodes == null || nodes.isEmpty()) {
			return null;
		}
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		for (Node node : nodes) {
			HashMap<String, String> properties = new HashMap<String, String>();
			if (node instanceof Element) {
				for (Element property : ((Element) node).elements()) {
					properties.put(property.getName(), property.getTextTrim());
				}
			}
			result.add(properties);
		}
		return result;
	}
}
