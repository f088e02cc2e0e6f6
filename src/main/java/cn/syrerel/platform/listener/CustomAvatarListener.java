/*
 * Hears upload results with the vcode, and download results with the path.
 */
package cn.syrerel.platform.listener;

public interface CustomAvatarListener {

	void onUploadResult(int resultCode, String vcode);

	void onDownloadResult(int resultCode, String path);
}
