package net.dravafen.papertrell.baselibrary;

/**
 * One component of a book's app.xml: its template (HS01, FF05, FF06, MG01, ...), its instance
 * and the parser of the document it comes from.
 */
public class ComponentData {
	private final String templateID;
	private final String instanceID;
	private final XMLParser xmlParser;

	public ComponentData(String templateID, String instanceID, XMLParser xmlParser) {
		this.templateID = templateID;
		this.instanceID = instanceID;
		this.xmlParser = xmlParser;
	}

	public String getTemplateID() {
		return templateID;
	}

	public String getInstanceID() {
		return instanceID;
	}

	public XMLParser getXmlParser() {
		return xmlParser;
	}
}
