package net.dravafen.papertrell.baselibrary;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.Node;

import net.dravafen.papertrell.utils.DataProcessor;

/**
 * Reads the content lists of a book's components.
 */
public class ContentParser {

	/**
	 * The rows of a media gallery from its groups element:
	 * &lt;groups&gt;&lt;group caption="G"&gt;&lt;folder caption="F"&gt;&lt;image src="content/..."/&gt;...
	 * gives a group row (when the group has a caption) followed by a row for each of its folders
	 * with the folder's image paths. A folder directly under groups belongs to no group.
	 *
	 * @return the rows in document order, or null when the xpath selects no element
	 */
	public List<MenuItem> parseImageGallery(String xpath, XMLParser parser) {
		Node groups = DataProcessor.parseXMLNode(xpath, parser);
		if (!(groups instanceof Element)) {
			return null;
		}
		ArrayList<MenuItem> items = new ArrayList<MenuItem>();
		for (Element child : ((Element) groups).elements()) {
			if ("group".equals(child.getName())) {
				String groupName = child.attributeValue("caption", "");
				if (groupName.length() > 0) {
					MenuItem group = new MenuItem();
					group.isGroup = true;
					group.caption = groupName;
					group.groupName = groupName;
					items.add(group);
				}
				for (Element folder : child.elements("folder")) {
					items.add(parseFolder(folder, groupName));
				}
			} else if ("folder".equals(child.getName())) {
				items.add(parseFolder(child, ""));
			}
		}
		return items;
	}

	private MenuItem parseFolder(Element folder, String groupName) {
		MenuItem item = new MenuItem();
		item.caption = folder.attributeValue("caption", "");
		item.folderName = item.caption;
		item.groupName = groupName;
		for (Element image : folder.elements("image")) {
			String src = image.attributeValue("src", "");
			if (src.length() > 0) {
				item.contentlist.add(src);
			}
		}
		return item;
	}
}
