package net.dravafen.papertrell.utils;

import java.io.Serializable;

/**
 * A piece of structured content a reader is opened on (launch extra "structureContentExtra"):
 * its data file, data id, template, the instance id of its component and its caption.
 */
public class StructureContentData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String dataSrc;
	public String dataID;
	public String templatePath;
	public String guId;
	public String caption;
}
