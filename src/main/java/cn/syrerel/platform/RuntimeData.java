/*
 * Process-wide store of what every request sends: server address, app id, key and server id from
 * string resources, the app version and a device id. setContext must run before the first request,
 * since HttpRequestAgent.post reads these fields. timeOffset is set from the server's time answer
 * and shifts getRequestTime.
 */
package cn.syrerel.platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.dx.game.paigow.R;

import java.util.UUID;

/**
 * The settings (string resources), the app's version and the device, as the requests send them.
 */
public class RuntimeData {

	private static RuntimeData instance;

	public Context context;
	public String serverUrl;
	public String appId;
	String appKey;
	public String version;
	public int versionCode;
	public String source;
	public String serverId;
	public String uuid;
	public String model;
	/** Seconds to add to the device clock to get the server's. */
	long timeOffset;

	public static RuntimeData getInstance() {
		if (instance == null) {
			instance = new RuntimeData();
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
		serverUrl = context.getString(R.string.platform_server_url);
		source = context.getString(R.string.platform_source);
		initAppInfo(context.getString(R.string.platform_app_id), context.getString(R.string.platform_app_key),
				context.getString(R.string.platform_server_id));
		try {
			android.content.pm.PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
			versionCode = info.versionCode;
		} catch (Exception e) {
			// A failed lookup leaves version empty and versionCode at 0.
			version = "";
		}
		model = Build.MODEL;
		SharedPreferences prefs = context.getSharedPreferences("runtime", Context.MODE_PRIVATE);
		uuid = prefs.getString("uuid", null);
		// Generated once and kept in the "runtime" prefs, so the same id is sent on every launch
		// until the app's data is cleared.
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString("uuid", uuid).commit();
		}
	}

	public void initAppInfo(String appId, String appKey, String serverId) {
		this.appId = appId;
		this.appKey = appKey;
		this.serverId = serverId;
	}

	public long getRequestTime() {
		// E.g. a device clock of 5000 s with offset 10 gives 5010; before any time answer the
		// offset is 0.
		return System.currentTimeMillis() / 1000 + timeOffset;
	}
}
