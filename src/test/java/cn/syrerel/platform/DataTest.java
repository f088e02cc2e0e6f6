/*
 * Checks data sync against the test server. Each data type returns the JSON of its server service,
 * and the version check and account list sync are covered too. Further cases cover the online
 * review switch and how it is kept, the saved server list copy, and the request parameters app id,
 * server id, time and sign. The error reported when the server is down is checked last.
 */
package cn.syrerel.platform;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;

import server.PlatformServer;

public class DataTest extends PlatformTestBase {

	@Test
	public void eachDataTypeReachesTheListener() throws Exception {
		// Each pair is a data type and the server data key its answer comes from; for example,
		// type 3 is answered with server.data.get(4).
		for (int[] typeAndService : new int[][] { { 2, 23 }, { 3, 4 }, { 5, 22 }, { 6, 20 }, { 8, 24 } }) {
			platform.syncDataConfig(typeAndService[0]);
			assertEquals("data " + typeAndService[0] + " 1 " + server.data.get(typeAndService[1]), await("data "));
		}
		platform.checkVersionUpdate();
		assertTrue(await("data ").startsWith("data 2 1 {\"version\":\"2.0.0\""));
		String name = newName();
		login(name, "pw");
		platform.setAccountListData(new org.json.JSONArray("[{UserID:9,UserName:'x'}]"));
		// The account list sync returns the logged-in user's name and replaces the list set just
		// before with that one account.
		platform.syncDataConfig(Constants.DATA_ACCOUNT_LIST, new java.util.HashMap<>());
		assertTrue(await("data 1 1").contains(name));
		assertEquals(name, platform.getAccountAt(0).userName);
		assertEquals(1, platform.getAccountCount());
	}

	@Test
	public void onlineConfigSwitchesReviewAndIsKept() throws Exception {
		assertNull(platform.getOnlineConfig());
		// With no online config yet, review starts on.
		assertTrue(platform.OnPlatFormReview());
		server.data.put(21, new JSONObject("{review:'off'}"));
		platform.syncDataConfig(Constants.DATA_ONLINE_CONFIG);
		await("data 4 1");
		assertFalse(platform.OnPlatFormReview());
		restart();
		// The off setting survives a restart.
		assertFalse(platform.OnPlatFormReview());
		// An empty config leaves the saved off in place; only an explicit on turns review back on.
		server.data.put(21, new JSONObject());
		platform.syncDataConfig(Constants.DATA_ONLINE_CONFIG);
		await("data 4 1");
		assertFalse(platform.OnPlatFormReview());
		server.data.put(21, new JSONObject("{review:'on'}"));
		platform.syncDataConfig(Constants.DATA_ONLINE_CONFIG);
		await("data 4 1");
		assertTrue(platform.OnPlatFormReview());
	}

	@Test
	public void serverListAnswersFromTheSavedCopy() throws Exception {
		JSONObject first = server.data.get(4);
		// true answers from the saved copy once one exists, so a changed server list is only seen
		// when false forces a fresh fetch.
		platform.syncServerList(true);
		assertEquals("data 3 1 " + first, await("data "));
		server.data.put(4, new JSONObject("{list:[]}"));
		platform.syncServerList(true);
		assertEquals("data 3 1 " + first, await("data "));
		platform.syncServerList(false);
		assertEquals("data 3 1 {\"list\":[]}", await("data "));
		// The original list is put back so that later tests get the expected answer.
		server.data.put(4, first);
	}

	@Test
	public void settingsAndServerChoiceGoWithEachRequest() throws Exception {
		RuntimeData rd = RuntimeData.getInstance();
		assertEquals("2.0.0", platform.getAppVersion());
		assertEquals("2.0.0", platform.AchivePlatformVersion());
		assertEquals(1, platform.getAppVersionCode());
		assertEquals("android", platform.getAppChannel());
		assertEquals("android", platform.AchivePlatformSource());
		assertEquals(android.os.Build.MODEL, platform.AchivePlatformDeviceType());
		String uuid = platform.GetUUID();
		restart();
		assertEquals(uuid, platform.GetUUID());
		assertTrue(Math.abs(platform.getRequestTime() - System.currentTimeMillis() / 1000) <= 1);

		platform.switchServer(7);
		platform.syncDataConfig(2);
		await("data 2 1");
		assertEquals("7", server.p.get("sid"));
		// Each request signs the app id, its time and the app key with MD5, and it carries the
		// server id chosen by switchServer.
		assertEquals(HttpRequestAgent.md5("10001" + server.p.get("time") + "paigow-app-key"), server.p.get("sign"));
		// Re-initialising with another app id, key and server id changes what later requests send.
		platform.initPlatform(activity, "app2", "key2", "9");
		assertEquals("app2", platform.getAppID());
		platform.syncDataConfig(2);
		await("data 2 1");
		assertEquals("9", server.p.get("sid"));
		assertEquals("app2", server.p.get("appid"));
	}

	@Test
	public void serverThatDoesNotAnswerGivesError() throws Exception {
		server.stop();
		try {
			platform.syncDataConfig(2);
			// With the server stopped, the data callback has result 4 and an empty payload.
			assertEquals("data 2 4 ", await("data "));
		} finally {
			// A new server on the same port replaces the stopped one for the tests that follow.
			server = new PlatformServer(18086);
			server.start();
		}
	}
}
