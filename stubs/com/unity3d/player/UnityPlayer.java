package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player (the engine is not here): it holds the current activity and prints
 * what the platform layer sends to the game's scripts.
 */
public class UnityPlayer {

	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
	}
}
