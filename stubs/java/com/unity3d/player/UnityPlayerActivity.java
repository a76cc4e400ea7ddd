/*
 * Stand-in for the Unity engine's player activity (the host program, not rebuilt): it registers
 * itself as UnityPlayer.currentActivity and shows a plain view where the game would draw.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
		setContentView(new FrameLayout(this));
	}
}
