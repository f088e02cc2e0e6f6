/*
 * Checks the platform's account commands against the test server by their listener text "cmd
 * <command> <result> <message>". The cases cover binding a phone, finding a password by SMS and
 * changing it in two ways. They also cover checking a user name, activation codes, email password
 * recovery and upgrading a guest to a named account. Invalid input is expected to produce no
 * callback at all.
 */
package cn.syrerel.platform;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.HashMap;

public class CommandTest extends PlatformTestBase {

	@Test
	public void bindPhoneNeedsTheSmsCode() throws Exception {
		login(newName(), "pw");
		String phone = "139" + System.nanoTime() % 100000000;
		platform.OnBindPhoneStepGiveAuth(phone);
		assertEquals("cmd 1 1 ok", await("cmd "));
		// Appending 0 makes the code wrong, so the bind fails with result 2 before the real code
		// succeeds.
		platform.OnBindPhone(server.smsCodes.get(phone) + "0");
		assertEquals("cmd 2 2 wrong code", await("cmd "));
		platform.OnBindPhone(server.smsCodes.get(phone));
		assertEquals("cmd 2 1 ok", await("cmd "));
	}

	@Test
	public void foundAndChangedPasswordsReplaceTheOld() throws Exception {
		String name = newName();
		login(name, "old");
		platform.FindPasswordSmsStepAuth(name);
		assertEquals("cmd 3 1 ok", await("cmd "));
		platform.FindPasswordSms(name, server.smsCodes.get(name), "found");
		assertEquals("cmd 4 1 ok", await("cmd "));
		// After a password has been found by SMS, the old password is refused and the new one is
		// accepted.
		platform.LoginAccountWithoutRegister(name, "old");
		assertEquals("login 1 2 wrong user name or password", await("login "));
		platform.LoginAccountWithoutRegister(name, "found");
		assertEquals("login 1 1 ok", await("login "));

		platform.OnChangePassward(name, "found", "changed");
		assertEquals("cmd 12 1 ok", await("cmd "));
		// OnChangePassward updates the password held in the current user info as soon as it
		// succeeds.
		assertEquals("changed", platform.getUserInfo().getPassword());
		HashMap<String, String> params = BackgroundTask.params("password", "changed", "newpassword", "last");
		// The raw command takes the current and the new password as params; autoLogin after a
		// restart shows that the newest one was saved.
		platform.submitCommand(Constants.CMD_CHANGE_PWD, params);
		assertEquals("cmd 7 1 ok", await("cmd "));
		restart();
		platform.autoLogin(false);
		assertEquals("login 1 1 ok", await("login "));
		assertEquals("last", platform.getUserInfo().getPassword());
	}

	@Test
	public void otherCommands() throws Exception {
		String name = newName();
		platform.OnCheckUserName(name);
		assertEquals("cmd 10 1 ok", await("cmd "));
		login(name, "pw");
		platform.OnCheckUserName(name);
		assertEquals("cmd 10 2 name taken", await("cmd "));
		platform.submitCommand(Constants.CMD_ACTIVATION_CODE, BackgroundTask.params("code", name));
		assertEquals("cmd 8 1 ok", await("cmd "));
		platform.submitCommand(Constants.CMD_ACTIVATION_CODE, BackgroundTask.params("code", name));
		assertEquals("cmd 8 2 code already used", await("cmd "));
		platform.submitCommand(Constants.CMD_FIND_PWD_EMAIL, BackgroundTask.params("email", "a@b.c"));
		assertEquals("cmd 5 1 ok", await("cmd "));

		// An unknown command number, an empty name and empty passwords are expected to give no
		// callback at all.
		platform.submitCommand(1, new HashMap<>());
		platform.OnCheckUserName("");
		platform.OnResetAccount(name, "");
		platform.OnChangePassward(name, "pw", "");
		assertEquals("[]", quiet().toString());
	}

	@Test
	public void guestIsUpgradedToANamedAccount() throws Exception {
		platform.autoLogin(true);
		await("login 1 1");
		String name = newName();
		// OnResetAccount with a name and password turns the logged-in guest into that named
		// account, which then heads the account list.
		platform.OnResetAccount(name, "pw");
		assertEquals("cmd 11 1 ok", await("cmd "));
		assertFalse(platform.getUserInfo().isGuestAccount());
		assertEquals(name, platform.getAccountAt(0).userName);
		restart();
		assertEquals("login 1 1 ok", login(name, "pw"));
	}
}
