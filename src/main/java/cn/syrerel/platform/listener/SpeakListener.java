/*
 * Hears clip uploads with exts and answer data merged, and download paths.
 */
package cn.syrerel.platform.listener;

import java.util.HashMap;

public interface SpeakListener {

	void onSpeakUploadResult(int resultCode, HashMap<String, String> result);

	void onSpeakDownloadResult(int resultCode, String path);
}
