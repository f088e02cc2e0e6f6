/*
 * Starts its own server on port 18086 and builds MainActivity. It registers lambda listeners that
 * print each result and count answers, then asks for auto login and the server list and polls
 * until two answers have come.
 */
package com.dx.game.paigow;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import cn.syrerel.platform.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.PlatformServer;

/** Does Unity's part: starts the game against the stand-in server, logs in as a guest, fetches the server list. */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() throws Exception {
		PlatformServer server = new PlatformServer(18086);
		server.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(MainActivity.class).setup();
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		Platform platform = Platform.getInstance();
		// A one-element array is used because lambdas can only capture effectively final locals,
		// so the count is changed through the array.
		int[] answers = { 0 };
		platform.registerLoginProcessListener((type, code, message) -> {
			System.out.println("login " + type + " " + code + " " + message);
			answers[0]++;
		});
		platform.registerDataConfigureListener((type, code, data) -> {
			System.out.println("data " + type + " " + code + " " + data);
			answers[0]++;
		});
		platform.autoLogin(true);
		platform.syncServerList(false);
		// Up to 1000 rounds of idling the main looper and sleeping 10 ms. The loop stops early
		// once both answers have been counted.
		for (int i = 0; i < 1000 && answers[0] < 2; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		server.stop();
	}
}
