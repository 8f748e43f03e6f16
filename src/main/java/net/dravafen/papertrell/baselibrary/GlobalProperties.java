package net.dravafen.papertrell.baselibrary;

/**
 * Process-wide singleton holding settings shared by the app's own views.
 */
public class GlobalProperties {
	/** path of a font file that replaces every PTextView typeface; empty = the fonts each view asks for */
	private String customFontPath = "";

	private static GlobalProperties instance = new GlobalProperties();

	public static GlobalProperties getInstane() {
		return instance;
	}

	private GlobalProperties() {

	}

	public String getCustomFontPath() {
		return customFontPath;
	}
}
