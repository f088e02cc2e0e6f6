/*
 * Base for Robolectric tests that drive Platform against a local PlatformServer and read every
 * result as a text event. The first start() creates the static server on port 18086 and copies
 * System.out into unity. Each start() then calls restart(), which rebuilds MainActivity, reaches a
 * new Platform and registers this object as its listeners. Callbacks add to events at once, while
 * printed Unity messages join events only when await() parses them.
 */
package cn.syrerel.platform;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import cn.syrerel.platform.listener.*;
import cn.syrerel.platform.speak.ChatSpeakManager;

import com.dx.game.paigow.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.*;

import server.PlatformServer;

/** Starts the game as Unity does, against the stand-in server; listeners and Unity messages become events. */
@RunWith(RobolectricTestRunner.class)
public abstract class PlatformTestBase implements LoginProcessListener, DataConfigureListener, CommandListener,
		PayProcessListener, CustomAvatarListener, SpeakListener {

	static PlatformServer server;
	static final ByteArrayOutputStream unity = new ByteArrayOutputStream();
	final List<String> events = Collections.synchronizedList(new ArrayList<>());
	Platform platform;
	MainActivity activity;

	@Before
	public void start() throws Exception {
		// Done once, so the server stays up across tests. Wrapping System.out again on each test
		// would stack filters, and every byte would reach unity once per layer.
		if (server == null) {
			server = new PlatformServer(18086);
			server.start();
			// FilterOutputStream sends array writes through write(int), so overriding only that
			// method copies every byte.
			System.setOut(new PrintStream(new FilterOutputStream(System.out) {
				@Override
				public void write(int b) throws IOException {
					unity.write(b);
					super.write(b);
				}
			}, true));
		}
		restart();
	}

	/** A new start of the game: new Platform state, from the files that the last one left. */
	void restart() throws Exception {
		// Nulls Platform's static instance field before the activity is built, so neither the
		// activity nor getInstance() below finds the previous test's object there.
		Field f = Platform.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		platform = Platform.getInstance();
		platform.registerLoginProcessListener(this);
		platform.registerDataConfigureListener(this);
		platform.registerCommandListener(this);
		ChatSpeakManager.getInstance().registerSpeakListener(this);
		// Drops output printed during start-up so it is not parsed as this test's events. It takes
		// the same lock await uses, since server threads print too.
		synchronized (unity) {
			unity.reset();
		}
		events.clear();
	}

	/** Waits for the first event that starts with prefix and takes it. */
	String await(String prefix) throws InterruptedException {
		// At most 1500 rounds of idle plus a 10 ms sleep, roughly 15 s, before failing with what
		// events still holds.
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (unity) {
				String text = unity.toString();
				// Only complete lines are parsed. For "A\nB", end is 2, "A" is read, and "B" is
				// written back below to wait for its newline.
				int end = text.lastIndexOf('\n') + 1;
				for (String line : text.substring(0, end).split("\n")) {
					if (line.startsWith("UnitySendMessage(NativePlatformMessageManager, ")) {
						// The prefix is 47 characters and the final one drops the closing
						// parenthesis, so "UnitySendMessage(NativePlatformMessageManager, M, x)"
						// becomes "unity M, x".
						events.add("unity " + line.substring(47, line.length() - 1));
					}
				}
				unity.reset();
				unity.writeBytes(text.substring(end).getBytes());
			}
			synchronized (events) {
				// The return right after the removal means the iterator is never used after the
				// list changes. The oldest matching event wins.
				for (String e : events) {
					if (e.startsWith(prefix)) {
						events.remove(e);
						return e;
					}
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no " + prefix + " in " + events);
	}

	/** Lets any request sent since the last event come back, and returns what arrived. */
	List<String> quiet() throws InterruptedException {
		// Returns the live synchronized list, not a copy. It holds listener events only, since
		// this method does not parse unity.
		events.clear();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		return events;
	}

	String login(String name, String password) throws InterruptedException {
		platform.loginWithAccount(name, password);
		return await("login ");
	}

	static String newName() {
		// Nanosecond time keeps each name new to the static server, whose in-memory users stay
		// between tests.
		return "u" + System.nanoTime();
	}

	@Override
	public void onLoginResult(int loginType, int resultCode, String message) {
		events.add("login " + loginType + " " + resultCode + " " + message);
	}

	@Override
	public void onDataConfigureResult(int dataType, int resultCode, String data) {
		events.add("data " + dataType + " " + resultCode + " " + data);
	}

	@Override
	public void onCommandResult(int commandID, int resultCode, String message) {
		events.add("cmd " + commandID + " " + resultCode + " " + message);
	}

	@Override
	public void onPaymentResult(int resultCode, String orderID) {
		events.add("pay " + resultCode + " " + orderID);
	}

	@Override
	public void onUploadResult(int resultCode, String vcode) {
		events.add("upload " + resultCode + " " + vcode);
	}

	@Override
	public void onDownloadResult(int resultCode, String path) {
		events.add("download " + resultCode + " " + path);
	}

	@Override
	public void onSpeakUploadResult(int resultCode, HashMap<String, String> result) {
		events.add("speak " + resultCode + " " + result);
	}

	@Override
	public void onSpeakDownloadResult(int resultCode, String path) {
		events.add("speakdown " + resultCode + " " + path);
	}
}
