/*
 * Work runs through BackgroundTask.run, so listeners are called on the main looper. A successful
 * upload copies the local file to its vcode path. A later download request for that vcode is then
 * answered at once from disk, without a request.
 */
package cn.syrerel.platform;

import android.os.Environment;

import cn.syrerel.platform.http.DataHandler;
import cn.syrerel.platform.listener.CustomAvatarListener;
import cn.syrerel.platform.util.EvpUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;

/**
 * Uploads the user's own picture and fetches other users'; pictures are kept in the avatar folder
 * under their vcode.
 */
public class AvatarAgent {

	public AvatarAgent(Platform platform) {
	}

	public void uploadFile(String filePath, final String fileKey, final HashMap<String, String> params,
			final CustomAvatarListener listener) {
		final File file = new File(filePath);
		BackgroundTask.run(() -> {
			// HttpRequestAgent.post never throws, so a failed upload still reaches the listener
			// with its code and a null vcode.
			DataHandler data = HttpRequestAgent.post(HttpDefine.HTTP_UPLOAD_IMAGE, params, fileKey, file, file.getName());
			String vcode = data.getString("vcode");
			if (data.getResultCode() == Constants.SUCCESS && vcode != null) {
				// If this copy throws, run logs the exception and the listener is not called.
				Files.copy(file.toPath(), new File(getHeadPathByFileName(vcode)).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			}
			return data;
		}, data -> listener.onUploadResult(data.getResultCode(), data.getString("vcode")));
	}

	public String getHeadPathByFileName(String vcode) {
		File dir = new File(Environment.getExternalStorageDirectory(), EvpUtil.getDataPath(2));
		// The folder is created on each call so the returned path can be written to at once.
		dir.mkdirs();
		return new File(dir, vcode).getAbsolutePath();
	}

	/**
	 * Returns the local path when the picture is there; else downloads it, tells the listener, and
	 * returns "".
	 */
	public String downloadCustomHeadImageWithUserID(String userID, String vcode, final CustomAvatarListener listener) {
		final String path = getHeadPathByFileName(vcode);
		if (new File(path).exists()) {
			return path;
		}
		// E.g. userID "42" and vcode "abc" give the download prefix's URL followed by "/42/abc".
		final String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_DOWNLOAD_IMAGE_PREFIX) + "/" + userID + "/" + vcode;
		BackgroundTask.run(() -> HttpRequestAgent.download(url, new File(path)),
				ok -> listener.onDownloadResult(ok ? Constants.SUCCESS : Constants.FAILURE, ok ? path : ""));
		// A failed download leaves no file, so a later call for the same vcode downloads again.
		return "";
	}
}
