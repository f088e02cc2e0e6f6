/*
 * Checks login and account storage against the test platform server. The cases cover name
 * registration and login again after a restart by saved account, user info or user id, as well as
 * wrong passwords, guests, phone SMS registration and third-party login. They also cover the
 * five-entry account list and the native password encryption. Each test drives Platform and then
 * waits for the listener or Unity message text it expects, such as "login 1 1 ok".
 */
package cn.syrerel.platform;

import static org.junit.Assert.*;

import cn.syrerel.platform.util.EvpUtil;

import org.json.JSONArray;
import org.junit.Test;

import java.util.HashMap;

public class AccountTest extends PlatformTestBase {

	@Test
	public void startRunsThePlatform() {
		assertSame(activity, com.unity3d.player.UnityPlayer.currentActivity);
		assertEquals("10001", platform.getAppID());
		assertEquals(0, platform.getAccountCount());
		// Start-up is also expected to show a toast, checked by its exact text.
		assertEquals("登陆Google Play成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newNameRegistersAndIsLoggedInAgainAfterARestart() throws Exception {
		String name = newName();
		assertEquals("login 1 1 ok", login(name, "pw1"));
		UserInfo user = platform.getUserInfo();
		assertEquals(user.getUserID() + "@PKPK@" + name + "@PKPK@robolectric@PKPK@" + platform.getSessionID() + "@PKPK@1",
				await("unity LoginPlatformSuccess, ").substring(28));
		assertEquals(name, platform.getAccountAt(0).userName);
		// The saved password is not kept as the plain text.
		assertNotEquals("pw1", platform.getAccountAt(0).password);

		restart();
		assertEquals(name, platform.getAccountAt(0).userName);
		// A restart keeps the account list but leaves no user logged in.
		assertNull(platform.getUserInfo());
		assertTrue(platform.autoLogin(false));
		assertEquals("login 1 1 ok", await("login "));
		assertTrue(platform.loginWithUserInfo());
		assertEquals("login 1 1 ok", await("login "));
		assertTrue(platform.loginWithUserID(user.getUserID()));
		assertEquals("login 1 1 ok", await("login "));
		assertTrue(platform.loginWithUserID(user.getUserID(), "bad"));
		// The call returns true because a request was made; the bad password comes back through
		// the listener as result 2.
		assertEquals("login 1 2 wrong user name or password", await("login "));
	}

	@Test
	public void wrongPasswordLeavesTheUserLoggedOut() throws Exception {
		String name = newName();
		platform.OnLoginAccount(name, "pw");
		await("login 1 1");
		restart();
		assertTrue(platform.LoginAccountWithoutRegister(name, "other"));
		assertEquals("login 1 2 wrong user name or password", await("login "));
		assertNull(platform.getUserInfo());
		assertEquals("", platform.getSessionID());
		// With an empty password or name, an unknown user id or no user info, each call is refused
		// at once with false.
		assertFalse(platform.loginWithAccount(name, ""));
		assertFalse(platform.LoginAccountWithoutRegister("", "pw"));
		assertFalse(platform.loginWithUserID(42));
		assertFalse(platform.loginWithUserInfo());
	}

	@Test
	public void guestPasswordIsKeptAndReused() throws Exception {
		// guestLogin returns false here, while autoLogin(true) with no usable account ends in a
		// guest login.
		assertFalse(platform.guestLogin());
		assertTrue(platform.autoLogin(true));
		assertEquals("login 1 1 ok", await("login "));
		UserInfo guest = platform.getUserInfo();
		assertTrue(guest.isGuestAccount());
		restart();
		platform.LoginGuest();
		assertEquals("login 1 1 ok", await("login "));
		assertEquals(guest.getUserID(), platform.getUserInfo().getUserID());
		// The guest keeps the same id and password across a restart.
		assertEquals(guest.getPassword(), platform.getUserInfo().getPassword());
	}

	@Test
	public void phoneRegistrationAndThirdPartyLogin() throws Exception {
		// The phone number is 138 followed by up to eight digits from nanoTime, so runs rarely
		// repeat a number.
		String phone = "138" + System.nanoTime() % 100000000;
		HashMap<String, String> params = new HashMap<>();
		params.put("phone", phone);
		platform.submitCommand(Constants.CMD_PHONE_REG_SMS, params);
		assertEquals("cmd 6 1 ok", await("cmd "));
		platform.OnLoginByPhone(phone, "x", "pw");
		// A wrong SMS code fails with result 2; the code the server recorded for this phone then
		// succeeds.
		assertEquals("login 1 2 wrong code", await("login "));
		platform.OnLoginByPhone(phone, server.smsCodes.get(phone), "pw");
		assertEquals("login 1 1 ok", await("login "));
		assertEquals(phone, platform.getUserInfo().getUserName());

		params.put("openid", "abc");
		platform.thirdSdkLogin(Constants.SDK_QQ, params);
		assertEquals("login 2 1 ok", await("login "));
		// Third-party login names the user sdk1000_ plus the openid, yet the saved list is still
		// headed by the phone account.
		assertEquals("sdk1000_abc", platform.getUserInfo().getUserName());
		assertEquals(phone, platform.getAccountAt(0).userName);
	}

	@Test
	public void accountListKeepsFiveLatestOnce() throws Exception {
		String[] names = new String[6];
		for (int i = 0; i < 6; i++) {
			login(names[i] = newName(), "pw");
		}
		// Six logins keep only the five latest, newest first: names[5] is at index 0 and names[1]
		// at index 4, while names[0] is dropped.
		assertEquals(5, platform.getAccountCount());
		assertEquals(names[5], platform.getAccountAt(0).userName);
		assertEquals(names[1], platform.getAccountAt(4).userName);
		// Logging in again with a listed name moves it to the front without a duplicate: names[3]
		// goes to index 0 and the count stays 5.
		login(names[3], "pw");
		assertEquals(5, platform.getAccountCount());
		assertEquals(names[3], platform.getAccountAt(0).userName);
		assertEquals(names[1], platform.getAccountAt(4).userName);
		assertNull(platform.getAccountAt(5));

		// Of the four entries only {UserID:7,UserName:'b'} is expected to stay; a zero id, a
		// missing name and an empty object are each dropped.
		platform.setAccountListData(new JSONArray("[{UserID:0,UserName:'a'},{UserID:5},{},{UserID:7,UserName:'b'}]"));
		assertEquals(1, platform.getAccountCount());
		// Entries loaded from JSON carry no password, so autoLogin has nothing to log in with.
		assertNull(platform.getAccountAt(0).password);
		assertFalse(platform.autoLogin(false));
		// An empty array leaves the current list as it was, and that list survives a restart.
		platform.setAccountListData(new JSONArray());
		assertEquals("b", platform.getAccountAt(0).userName);
		restart();
		assertEquals("b", platform.getAccountAt(0).userName);
	}

	@Test
	public void passwordsAreEncryptedBothWays() {
		// Type 2 round-trips the text, decrypting it with type 1 does not give it back, and input
		// that is not Base64 decrypts to null.
		String secret = EvpUtil.encrypt(2, "pässwörd");
		assertNotEquals("pässwörd", secret);
		assertEquals("pässwörd", EvpUtil.decrypt(2, secret));
		assertNotEquals("pässwörd", EvpUtil.decrypt(1, secret));
		assertNull(EvpUtil.decrypt(2, "not base64!"));
	}
}
