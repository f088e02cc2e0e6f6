/*
 * Gets each login's type, result code and the server's message.
 */
package cn.syrerel.platform.listener;

public interface LoginProcessListener {

	void onLoginResult(int loginType, int resultCode, String message);
}
