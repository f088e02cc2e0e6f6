package cn.syrerel.platform.util;

import java.io.File;

/**
 * Encrypts text for storage on the device (natives in lib_98platform_98pk, loaded by Platform) and
 * names the data folders on external storage.
 */
public class EvpUtil {

	public static native String encrypt(int type, String text);

	public static native String decrypt(int type, String text);

	/**
	 * 1: account database, 2: avatars, 4: voice clips.
	 */
	public static String getDataPath(int type) {
		String[] names = { "", "database", "avatar", "", "speak" };
		return "syrerel" + File.separator + names[type];
	}
}
