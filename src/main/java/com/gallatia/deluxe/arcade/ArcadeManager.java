package com.gallatia.deluxe.arcade;

import android.content.Context;

/**
 * The arcade score: popped and dropped bubbles add to it, and it is kept from one level to the
 * next until refresh sets it back to 0.
 */
public class ArcadeManager {
	private static ArcadeManager instance;
	private int score;

	public static synchronized ArcadeManager getInstance() {
		if (instance == null) {
			instance = new ArcadeManager();
		}
		return instance;
	}

	/** The score lives in memory only, so there is nothing to read here. */
	public void init(Context context) {
	}

	public int getScore() {
		return score;
	}

	public void addScore(int points) {
		score += points;
	}

	public void refresh() {
		score = 0;
	}

	/** Called when the arcade screen goes: the next arcade session starts from 0. */
	public void release() {
		score = 0;
	}
}
