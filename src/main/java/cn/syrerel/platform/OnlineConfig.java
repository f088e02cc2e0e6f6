/*
 * Wraps the online config JSON; isOFF is true only for a value exactly "off", so missing keys read
 * as on.
 */
package cn.syrerel.platform;

import org.json.JSONObject;

public class OnlineConfig {

	private final JSONObject values;

	private OnlineConfig(JSONObject values) {
		this.values = values;
	}

	public static OnlineConfig decode(JSONObject obj) {
		return new OnlineConfig(obj);
	}

	public boolean isOFF(String key) {
		return "off".equals(values.optString(key));
	}
}
