/*
 * Loads the native "game" library once, when the class is first used, and on each creation passes
 * this activity to AppVersion.init after the base setup.
 */
package com.rendarex.update;

import android.app.Activity;
import android.os.Bundle;

import com.rendarex.sdk.AppVersion;

/**
 * The game's screen. The game is native code in the library "game"; it reads AppVersion's values.
 */
public class GameActivity extends Activity {

	static {
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppVersion.init(this);
	}
}
