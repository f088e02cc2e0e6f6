/*
 * Sends platform requests over HttpURLConnection and reads their JSON answers. post merges the
 * call's params with the app and device fields from RuntimeData and any session id, then signs
 * them. It sends them as a form or, when there is a file, as multipart; the answer or any failure
 * becomes a DataHandler that carries the sent params. download saves a plain GET answer to a file,
 * and md5 supplies the signature's hex digest.
 */
package cn.syrerel.platform;

import android.text.TextUtils;

import cn.syrerel.platform.http.DataHandler;
import cn.syrerel.platform.util.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * The platform server's wire: service N answers at <server>/N; requests are POSTs of the call's
 * params and the app's; answers are {"code", "msg", "data"}. Blocking: call off the main thread.
 */
public class HttpRequestAgent {

	/**
	 * Used for both connect and read; a timeout in post yields Constants.TIMEOUT.
	 */
	private static final int TIMEOUT_MS = 15000;
	private static final String BOUNDARY = "----platform-boundary";

	public static String getRequestUrl(int service) {
		// E.g. serverUrl "S" and service 12 give "S/12".
		return RuntimeData.getInstance().serverUrl + "/" + service;
	}

	/**
	 * Sends the params, and the file under fileKey as a multipart upload when file is not null.
	 */
	static DataHandler post(int service, Map<String, String> callParams, String fileKey, File file, String fileName) {
		// A new map, so the caller's map is not changed; the fields put below overwrite any call
		// param with the same key.
		Map<String, String> params = new HashMap<String, String>();
		if (callParams != null) {
			params.putAll(callParams);
		}
		RuntimeData rd = RuntimeData.getInstance();
		String time = String.valueOf(rd.getRequestTime());
		params.put("appid", rd.appId);
		params.put(Constants.PARAM_SID, rd.serverId);
		params.put("source", rd.source);
		params.put("version", rd.version);
		params.put("uuid", rd.uuid);
		params.put("time", time);
		// The sign is the lowercase hex MD5 of appId, time and appKey joined, so it changes with
		// every second of request time; appKey itself is not sent.
		params.put("sign", md5(rd.appId + time + rd.appKey));
		String session = Platform.getInstance().getSessionID();
		// The session id is sent only when Platform has a non-empty one.
		if (!TextUtils.isEmpty(session)) {
			params.put("sessionid", session);
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(getRequestUrl(service)).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setDoOutput(true);
			// The body is built fully in memory, file bytes included, before anything is written
			// to the connection.
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (file == null) {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				StringBuilder form = new StringBuilder();
				for (Map.Entry<String, String> e : params.entrySet()) {
					// Null values are left out; keys are sent as they are and values are
					// URL-encoded, e.g. "a b" becomes "a+b". Pair order follows the HashMap.
					if (e.getValue() != null) {
						form.append(form.length() == 0 ? "" : "&").append(e.getKey()).append('=')
								.append(URLEncoder.encode(e.getValue(), "UTF-8"));
					}
				}
				body.write(form.toString().getBytes("UTF-8"));
			} else {
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (e.getValue() != null) {
						body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
								+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
					}
				}
				// The file part comes after all text parts and is followed by the closing
				// boundary, which ends with two extra dashes.
				body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileKey + "\"; filename=\""
						+ fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				body.write(Files.readAllBytes(file.toPath()));
				body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			}
			OutputStream out = conn.getOutputStream();
			body.writeTo(out);
			out.close();
			// An HTTP error status makes getInputStream throw, which lands in the general catch as
			// Constants.ERROR.
			JSONObject answer = new JSONObject(new String(read(conn.getInputStream()), "UTF-8"));
			// A missing "code" counts as Constants.ERROR, and data is null when "data" is absent
			// or not an object.
			return new DataHandler(answer.optInt("code", Constants.ERROR), answer.optString("msg"),
					answer.optJSONObject("data"), params);
		} catch (SocketTimeoutException e) {
			return new DataHandler(Constants.TIMEOUT, e.toString(), null, params);
		} catch (Exception e) {
			LogUtil.log(e);
			return new DataHandler(Constants.ERROR, e.toString(), null, params);
		}
	}

	/**
	 * Saves the answer of a GET into file; on any failure no file is left and false is returned.
	 */
	static boolean download(String url, File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			// The whole answer is read before the file is opened, so a failed read never creates
			// it; a failed write is removed by the delete below.
			byte[] data = read(conn.getInputStream());
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(data);
			}
			return true;
		} catch (Exception e) {
			LogUtil.log(e);
			file.delete();
			return false;
		}
	}

	private static byte[] read(InputStream in) throws java.io.IOException {
		// Reads until the end of the stream, then closes the stream.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// %02x on a byte prints its unsigned value in two digits, so the 16 digest bytes
				// give 32 characters; e.g. byte -1 becomes "ff".
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// Every Java platform must provide MD5 and UTF-8, so this wrap is not expected to
			// fire.
			throw new RuntimeException(e);
		}
	}
}

