/*
 * Logged-in user decoded from a server answer's JSON. The password is held only in encrypted form,
 * and getPassword decrypts it when BackgroundTask logs in again.
 */
package cn.syrerel.platform;

import android.text.TextUtils;

import cn.syrerel.platform.util.EvpUtil;

import org.json.JSONObject;

public class UserInfo {

	private int userID;
	private String userName;
	private String nickName;
	private String avatar;
	private boolean guest;
	/** The password, encrypted with EvpUtil type 2. */
	String encryptPassword;

	public static UserInfo decode(JSONObject obj) {
		UserInfo info = new UserInfo();
		// Missing fields decode as 0, "" or false, as the opt methods return.
		info.userID = obj.optInt("UserID");
		info.userName = obj.optString("UserName");
		info.nickName = obj.optString("NickName");
		info.avatar = obj.optString("Avatar");
		info.guest = obj.optBoolean("IsGuest");
		String password = obj.optString("Password");
		// An empty or missing password leaves encryptPassword null.
		if (!TextUtils.isEmpty(password)) {
			info.encryptPassword = EvpUtil.encrypt(2, password);
		}
		return info;
	}

	public int getUserID() {
		return userID;
	}

	public String getUserName() {
		return userName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public boolean isGuestAccount() {
		return guest;
	}

	public String getPassword() {
		return EvpUtil.decrypt(2, encryptPassword);
	}
}
