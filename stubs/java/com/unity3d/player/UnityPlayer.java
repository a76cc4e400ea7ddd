/*
 * Stand-in for the Unity engine's UnityPlayer (the host program, not rebuilt): it holds the
 * current activity and logs the messages that the plug-in sends to the game.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String object, String method, String message) {
		Log.i("Unity", "UnitySendMessage " + object + " " + method + " " + message);
	}
}
