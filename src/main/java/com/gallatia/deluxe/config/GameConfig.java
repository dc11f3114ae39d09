package com.gallatia.deluxe.config;

import android.content.SharedPreferences;
import android.widget.Button;

/**
 * Settings and screen facts shared by every screen. The options are stored in the "frozenbubble"
 * preferences and read back by load.
 */
public class GameConfig {

	public static float screenWidth;
	public static float screenHeight;
	public static float screenScale = 1.0F;

	public static boolean fullscreen = true;
	public static boolean dontRushMe = false;
	/** 0 shows the normal bubbles, 1 the colour-blind set. */
	public static int gameMode = 0;

	/** The puzzle level being played and the furthest level reached. */
	public static int scoreLevel;
	public static int scorePlay;
	public static int unlockedLevel;
	public static int selectedLevel;

	/** True in the puzzle, false in the arcade. */
	public static boolean classicMode = true;
	/** Shows the aim line. */
	public static boolean showAim = false;
	/** True while the aim-line offer is up; the game loop waits meanwhile. */
	public static boolean adShowing = false;

	public static void load(SharedPreferences sp) {
		dontRushMe = sp.getBoolean("dontRushMe", false);
		fullscreen = sp.getBoolean("fullscreen", true);
		gameMode = sp.getInt("gameMode", 0);
	}

	/** Drops the button's background so that its image can be freed. */
	public static void releaseButton(Button button) {
		if (button != null) {
			button.setBackgroundDrawable(null);
		}
	}

	/** 0: ads are shown before the versus game starts. */
	public static int getMode() {
		return 0;
	}

	/** 0: an ad is shown when the puzzle opens. */
	public static int getState() {
		return 0;
	}

	/** 0: an interstitial is shown when the arcade opens. */
	public static int getAdCounter() {
		return 0;
	}

	/** 0: an ad is shown when a level is rebuilt. */
	public static int getPendingTurns() {
		return 0;
	}
}
