/*
 * Hooks the platform into the Unity activity. onCreate initialises Platform and then the Google
 * Play API, and onStart and onStop connect and disconnect Google Play. onActivityResult forwards
 * successful photo album or camera results to Platform by request code.
 */
package com.dx.game.paigow;

import android.content.Intent;
import android.os.Bundle;

import cn.syrerel.platform.GooglePlayAPI;
import cn.syrerel.platform.ImagePickerController;
import cn.syrerel.platform.Platform;

import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Platform.getInstance().initPlatform(this);
		GooglePlayAPI.getInstance().init(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GooglePlayAPI.getInstance().Connection();
	}

	@Override
	protected void onStop() {
		super.onStop();
		GooglePlayAPI.getInstance().DisConnection();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picker results are dropped, so Platform never sees them.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == ImagePickerController.REQUEST_PHOTO_ALBUM) {
			Platform.getInstance().OnPhotoAlbumReturn(data);
		} else if (requestCode == ImagePickerController.REQUEST_TAKE_PHOTO) {
			Platform.getInstance().OnTakePhotoReturn(data);
		}
	}
}
