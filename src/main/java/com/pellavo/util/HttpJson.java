/*
 * A single helper that pulls the status out of a server answer without ever throwing.
 */
package com.pellavo.util;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpJson {

	/**
	 * The "status" member of a JSON object answer as text ("0" is success); null when the text is
	 * not a JSON object or has no status.
	 */
	public static String parseStatusCode(String text) {
		if (text == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(text);
			// isNull is true both for a missing key and for a JSON null, so neither comes back as
			// the text "null". A numeric 0 comes back as "0".
			return json.isNull("status") ? null : json.optString("status");
		} catch (JSONException e) {
			return null;
		}
	}
}
