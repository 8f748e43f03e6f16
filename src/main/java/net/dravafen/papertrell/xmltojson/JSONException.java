package net.dravafen.papertrell.xmltojson;

/**
 * Thrown when JSON text cannot be parsed or a value is missing or of another type.
 */
public class JSONException extends Exception {

	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}

	JSONException(org.json.JSONException cause) {
		super(cause.getMessage(), cause);
	}
}
