/*
 * Hears a command's result code and the server's message.
 */
package cn.syrerel.platform.listener;

public interface CommandListener {

	void onCommandResult(int commandID, int resultCode, String message);
}
