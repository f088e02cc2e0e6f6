/*
 * Starts the album picker or the camera from Unity's current activity, then turns the returned
 * image into a 128-pixel square PNG and uploads it as the avatar. The activity's result handler
 * must match the two request codes before calling OnPhotoAlbumReturn or OnTakePhotoReturn. Both
 * paths end in upload, which hands the file to Platform with a listener that reports to Unity.
 */
package cn.syrerel.platform;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import cn.syrerel.platform.implement.CustomAvatarImplement;
import cn.syrerel.platform.util.LogUtil;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Picks an avatar from the album or the camera; the main activity hands the results back.
 */
public class ImagePickerController {

	public static final int REQUEST_PHOTO_ALBUM = 7001;
	public static final int REQUEST_TAKE_PHOTO = 7002;
	private static final int AVATAR_SIZE = 128;

	private static File avatarFile(String name) {
		return new File(Platform.getInstance().getAvatarImagePathWithName(name));
	}

	public void ChooseAvatarFromPhotoAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		UnityPlayer.currentActivity.startActivityForResult(intent, REQUEST_PHOTO_ALBUM);
	}

	public void ChooseAvatarFromTakePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes its image to photo.jpg, so OnTakePhotoReturn reads that file and
		// ignores the returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(avatarFile("photo.jpg")));
		UnityPlayer.currentActivity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
	}

	public void OnPhotoAlbumReturn(Intent data) {
		if (data == null || data.getData() == null) {
			return;
		}
		Activity activity = UnityPlayer.currentActivity;
		try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
			// An image that can't be decoded gives null, and upload then does nothing.
			upload(BitmapFactory.decodeStream(in));
		} catch (Exception e) {
			LogUtil.log(e);
		}
	}

	public void OnTakePhotoReturn(Intent data) {
		upload(BitmapFactory.decodeFile(avatarFile("photo.jpg").getPath()));
	}

	private void upload(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		File file = avatarFile("upload.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Scaled to exactly 128 by 128 whatever the aspect ratio; PNG ignores the quality
			// value.
			Bitmap.createScaledBitmap(bitmap, AVATAR_SIZE, AVATAR_SIZE, true).compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			LogUtil.log(e);
			return;
		}
		Platform.getInstance().uploadAvatarImage(file.getPath(), new CustomAvatarImplement());
	}
}
