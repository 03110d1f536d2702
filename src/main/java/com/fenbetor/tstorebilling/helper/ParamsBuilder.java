/*
 * Collects string pairs into one JSON object and renders it as text. put returns the builder so
 * calls can be chained, and a repeated key keeps its last value.
 */
package com.fenbetor.tstorebilling.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamsBuilder {

	private final JSONObject params = new JSONObject();

	public ParamsBuilder put(String key, String value) {
		try {
			params.put(key, value);
		} catch (JSONException e) {
			// The checked JSONException is rethrown unchecked, so chained calls need no try
			// blocks.
			throw new IllegalArgumentException(e);
		}
		return this;
	}

	public String build() {
		return params.toString();
	}
}
