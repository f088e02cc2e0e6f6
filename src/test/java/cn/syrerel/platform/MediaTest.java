/*
 * Checks media features: avatar upload from the photo album and the camera, and download
 * afterwards. It also covers voice recording, upload and playback with volume handling, a Speex
 * encode and decode round trip, WeChat sharing, and opening links. Robolectric shadows play the
 * picker activities, the microphone and the audio track. returnPicture writes a 300 by 200 PNG to
 * the file a picker would fill, then delivers the result to the activity.
 */
package cn.syrerel.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;

import cn.syrerel.platform.speak.ChatSpeakManager;
import cn.syrerel.platform.speak.encode.Speex;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class MediaTest extends PlatformTestBase {

	private void returnPicture(File file, Intent result) throws Exception {
		Intent request = shadowOf(activity).getNextStartedActivity();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
	}

	@Test
	public void avatarsAreUploadedAndDownloaded() throws Exception {
		// Without a login, uploading produces no callback.
		platform.uploadAvatarImage("/none.png", this);
		assertTrue(quiet().isEmpty());
		login(newName(), "pw");
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
		platform.ChooseAvatarFromPhotoAlbum();
		returnPicture(picture, new Intent().setData(Uri.fromFile(picture)));
		String uploaded = "unity UploadAvatarResult, 1@PKPK@";
		// The upload message ends with a vcode that names the avatar file saved locally.
		String vcode = await(uploaded).substring(uploaded.length());
		File local = new File(platform.getAvatarImagePathWithName(vcode));
		assertTrue(local.exists());

		platform.ChooseAvatarFromTakePhoto();
		Intent camera = shadowOf(activity).peekNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A camera result has no data intent, so the picture is written to the EXTRA_OUTPUT uri
		// the platform passed to the camera.
		returnPicture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), null);
		await(uploaded);

		local.delete();
		// Asking for a missing local avatar returns an empty path and starts a download, whose
		// Unity message gives the restored path.
		assertEquals("", platform.ImagePathWithUidAndMd5(1000, vcode));
		assertEquals("unity DownloadAvatarResult, 1@PKPK@" + local, await("unity DownloadAvatarResult"));
		assertEquals(local.getPath(), platform.ImagePathWithUidAndMd5(1000, vcode));
		platform.dowloadAvatarImageWithUserID(1000, "missing", this);
		// An unknown avatar fails with result 2 and leaves no file behind.
		assertEquals("download 2 ", await("download "));
		assertFalse(new File(platform.getAvatarImagePathWithName("missing")).exists());
	}

	@Test
	public void voiceIsRecordedUploadedAndPlayed() throws Exception {
		// The fake microphone returns a sine wave and sleeps size / 8 ms per read; a 160-sample
		// frame takes 20 ms, which is real time at 8 kHz.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					data[offset + i] = (short) (8000 * Math.sin(i / 5.0));
				}
				try {
					Thread.sleep(size / 8);
				} catch (InterruptedException e) {
				}
				return size;
			}
		});
		login(newName(), "pw");
		platform.SpeakChatStart();
		platform.SpeakChatStop();
		// Stopping at once fails with error 1 and leaves no clip file.
		assertEquals("speak 2 {error=1}", await("speak "));
		assertEquals(0, ChatSpeakManager.getSpeakPath().list().length);
		platform.SpeakChatStart();
		// About 2.2 s of recording is needed for the clip to pass the 1000-byte check below.
		Thread.sleep(2200);
		platform.SpeakChatStop();
		String result = await("speak 1 ");
		// The url runs from just after "url=" up to the closing brace of the result text.
		String url = result.substring(result.indexOf("url=") + 4, result.length() - 1);
		File clip = new File(ChatSpeakManager.getSpeakPath(), url.substring(url.lastIndexOf('/') + 1));
		assertTrue(result.contains("ufile=" + clip.getName()) && clip.length() > 1000);

		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		AtomicInteger written = new AtomicInteger();
		// Each write is counted in bytes and slowed by 5 ms, so the raised volume lasts long
		// enough to be observed.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			written.addAndGet(data.length);
			java.util.concurrent.locks.LockSupport.parkNanos(5000000);
		});
		platform.SetPlaySpeakVolume(0.5f);
		// Deleting the local clip makes the first play fetch it again, and the clip is expected to
		// exist afterwards.
		clip.delete();
		// During playback, SetPlaySpeakVolume(0.5f) is expected to raise the music stream to half
		// its maximum, and the earlier 3 is expected back afterwards.
		int half = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;
		for (int play = 1; play <= 2; play++) {
			platform.PlayChatSpeak(url);
			int peak = 0;
			// The loop idles the main looper in 50 ms steps, up to 300 times. It stops once 16000
			// bytes per play are written (8000 samples, one second at 8 kHz), the peak reaches
			// half and the volume is back to 3. getStreamVolume(3) reads STREAM_MUSIC.
			for (int i = 0; i < 300 && (written.get() < play * 16000 || peak < half || audio.getStreamVolume(3) != 3); i++) {
				shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
				peak = Math.max(peak, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
				Thread.sleep(10);
			}
			assertTrue(clip.exists() && written.get() >= play * 16000);
			assertEquals(half, peak);
			assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
	}

	@Test
	public void speexRoundTrip() {
		// One 160-sample sine frame should encode to under 100 bytes and decode back to 160
		// samples that are not all zero.
		Speex speex = new Speex();
		speex.init();
		short[] pcm = new short[speex.getFrameSize()];
		for (int i = 0; i < pcm.length; i++) {
			pcm[i] = (short) (8000 * Math.sin(i / 5.0));
		}
		byte[] encoded = new byte[200];
		short[] decoded = new short[pcm.length];
		int length = speex.encode(pcm, 0, encoded, pcm.length);
		assertTrue(length > 0 && length < 100);
		assertEquals(160, speex.decode(encoded, decoded, length));
		long energy = 0;
		for (short s : decoded) {
			energy += Math.abs(s);
		}
		assertTrue(energy > 0);
		speex.close();
	}

	@Test
	public void shareAndLinks() throws Exception {
		platform.OnShared(1, "http://example.invalid/page", "title", "content");
		// The send is expected to fail here, and the test checks the logged result line.
		assertTrue(ShadowLog.getLogsForTag("Platform").stream().anyMatch(l -> "share to WeChat sent: false".equals(l.msg)));
		// OpenUrl and OnShowPortraitWebview should each start an ACTION_VIEW intent for the url
		// with FLAG_ACTIVITY_NEW_TASK set.
		for (String url : new String[] { "http://example.invalid/a", "http://example.invalid/b" }) {
			if (url.endsWith("a")) {
				platform.OpenUrl(url);
			} else {
				platform.OnShowPortraitWebview(url);
			}
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(url, intent.getDataString());
			assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		}
	}
}
