package net.dravafen.papertrell.baselibrary;

/**
 * The values of a component's ForcedOrientations property.
 */
public enum EnumForcedOrientations {
	PORTRAIT("Portrait"),
	LANDSCAPE("Landscape");

	private final String value;

	EnumForcedOrientations(String value) {
		this.value = value;
	}

	/**
	 * @return the orientation the property text names (case ignored), or null for any other text
	 */
	public static EnumForcedOrientations getEnum(String value) {
		for (EnumForcedOrientations orientation : values()) {
			if (orientation.value.equalsIgnoreCase(value)) {
				return orientation;
			}
		}
		return null;
	}
}
