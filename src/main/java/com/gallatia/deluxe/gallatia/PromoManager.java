package com.gallatia.deluxe.gallatia;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the puzzle's reward counters (the skip chances and the shots that earn them) in the
 * "frozenbubble" preferences. The callers choose the keys.
 */
public class PromoManager {

	public enum Mode {
		PuzzleMode, ArcadeMode
	}

	private static PromoManager instance;

	private SharedPreferences prefs;
	private Mode mode = Mode.PuzzleMode;

	public static PromoManager getInstance() {
		if (instance == null)
			instance = new PromoManager();
		return instance;
	}

	public void init(Context context) {
		prefs = context.getSharedPreferences("frozenbubble", Context.MODE_PRIVATE);
	}

	/** The screen now playing. */
	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}
}
