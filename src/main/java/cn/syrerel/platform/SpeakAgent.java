package cn.syrerel.platform;

import cn.syrerel.platform.listener.SpeakListener;
import cn.syrerel.platform.speak.ChatSpeakManager;
import cn.syrerel.platform.speak.PlayManager;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Uploads recorded voice clips and downloads others' clips into the speak folder.
 */
public class SpeakAgent {

	public SpeakAgent(Platform platform) {
	}

	/**
	 * The listener gets the exts and the answer's data, e.g. the clip's "url".
	 */
	public void uploadFile(final File file, final String fileKey, final String fileName,
			final HashMap<String, String> exts, final SpeakListener listener) {
		BackgroundTask.run(() -> HttpRequestAgent.post(HttpDefine.HTTP_VOIVE_UPLOAD, exts, fileKey, file, fileName), data -> {
			HashMap<String, String> result = new HashMap<String, String>(exts);
			JSONObject obj = data.getDataObject();
			if (obj != null) {
				for (Iterator<String> keys = obj.keys(); keys.hasNext();) {
					String key = keys.next();
					result.put(key, obj.optString(key));
				}
			}
			if (listener != null) {
				listener.onSpeakUploadResult(data.getResultCode(), result);
			}
		});
	}

	/**
	 * Saves the clip under the name that PlayManager looks for, then plays it.
	 */
	public void downloadSpeakByURL(final String url, final SpeakListener listener) {
		final File file = new File(ChatSpeakManager.getSpeakPath(), url.substring(url.lastIndexOf("/") + 1));
		BackgroundTask.run(() -> HttpRequestAgent.download(url, file), ok -> {
			if (listener != null) {
				listener.onSpeakDownloadResult(ok ? Constants.SUCCESS : Constants.FAILURE, file.getPath());
			}
			if (ok) {
				PlayManager.GetInstance().playSpeak(url);
			}
		});
	}
}
