/*
 * Unchanging view of one server answer (code, message, optional data object) plus the request
 * params, which handle reads back for values it sent.
 */
package cn.syrerel.platform.http;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * A server answer together with the params of the request that it answers.
 */
public class DataHandler {

	private final int resultCode;
	private final String message;
	private final JSONObject data;
	private final Map<String, String> params;

	public DataHandler(int resultCode, String message, JSONObject data, Map<String, String> params) {
		this.resultCode = resultCode;
		this.message = message;
		this.data = data;
		this.params = params;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getMessage() {
		return message;
	}

	public JSONObject getDataObject() {
		return data;
	}

	public String getString(String key) {
		// Null when there is no data or no such key, never "", so callers can test for null.
		return data == null ? null : data.optString(key, null);
	}

	public JSONObject getObject(String key) {
		return data == null ? null : data.optJSONObject(key);
	}

	public JSONArray getList() {
		return data == null ? null : data.optJSONArray("list");
	}

	public String getRequestParam(String key) {
		// post always passes its map, so this is null only for a key that wasn't sent.
		return params.get(key);
	}
}
