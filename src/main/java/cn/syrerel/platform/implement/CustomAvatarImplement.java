/*
 * Forwards avatar results to Unity's NativePlatformMessageManager object as one string: the code,
 * Platform.UnitySplitTag, then the vcode or path.
 */
package cn.syrerel.platform.implement;

import cn.syrerel.platform.Platform;
import cn.syrerel.platform.listener.CustomAvatarListener;

import com.unity3d.player.UnityPlayer;

/**
 * Tells Unity the results of avatar uploads and downloads.
 */
public class CustomAvatarImplement implements CustomAvatarListener {

	@Override
	public void onUploadResult(int resultCode, String vcode) {
		// A null vcode is joined in as "null".
		UnityPlayer.UnitySendMessage("NativePlatformMessageManager", "UploadAvatarResult",
				resultCode + Platform.UnitySplitTag + vcode);
	}

	@Override
	public void onDownloadResult(int resultCode, String path) {
		// On a failed download the path is "", so the message ends with the tag.
		UnityPlayer.UnitySendMessage("NativePlatformMessageManager", "DownloadAvatarResult",
				resultCode + Platform.UnitySplitTag + path);
	}
}
