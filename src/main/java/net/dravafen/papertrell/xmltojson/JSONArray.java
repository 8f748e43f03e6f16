/*
 * Wraps an org.json array so callers only ever see this package's JSONException: each parse or
 * typed read catches the library's exception and rethrows it wrapped, and objects read from the
 * array come back as this package's JSONObject.
 */
package net.dravafen.papertrell.xmltojson;

/**
 * A JSON array read from JSON text; built on the platform's org.json.
 */
public class JSONArray {

	private final org.json.JSONArray json;

	public JSONArray(String source) throws JSONException {
		try {
			json = new org.json.JSONArray(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	JSONArray(org.json.JSONArray json) {
		this.json = json;
	}

	public int length() {
		return json.length();
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		try {
			return new JSONObject(json.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
