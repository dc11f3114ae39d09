package com.gallatia.deluxe.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

/**
 * Process-wide singleton. init(context) must run before playMusic or saveState, because both read
 * the static context.
 */
public class MusicManager {

	/** The sound pool. */
	private SoundPool soundPool;

	/** The instance of MusicManager. */
	static MusicManager instance;

	/** The ids of the loaded sounds. */
	private int[] soundIds;

	/** The Context of an Activity. */
	static Context context;

	/**
	 * The Sound_* values below are indexes into soundIds.
	 */
	public static int Num_Sounds = 8;

	/** Ids of all sounds. */
	public static final int Sound_Click = 0;
	public static final int Sound_Eliminate = 1;
	public static final int Sound_Fail = 2;
	public static final int Sound_Score = 3;
	public static final int Sound_Put = 4;
	public static final int Sound_Start = 5;
	public static final int Sound_Best = 6;
	public static final int Sound_Btn = 7;

	/**
	 * isSound also gates SoundManager.playSound in the versus screen.
	 */
	public static boolean isSound = true;
	public static boolean isMusic = true;

	MediaPlayer mpBack;
	AudioManager audioManager;
	float streamVolumeMax;

	public static MusicManager getInstance() {
		if (instance == null)
			instance = new MusicManager();
		return instance;
	}

	public static void init(Context context) {
		MusicManager.context = context;
	}

	/**
	 * to play sound.
	 */
	public final void playSound(int soundID) {
		playSound(soundID, 1);
	}

	/**
	 * cycle is passed as the SoundPool priority, not as a loop count. The loop argument is always
	 * 0.
	 */
	public final void playSound(int soundID, int cycle) {
		if (isSound) {
			/*
			 * Getting the user sound settings
			 */
			float streamVolumeCurrent = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			float volumeRatio = streamVolumeCurrent / streamVolumeMax;
			soundPool.play(soundIds[soundID], volumeRatio, volumeRatio, cycle,
					0, 1f);
		}
	}

	/**
	 * Clean up.
	 */
	public final void cleanUp() {
		soundIds = null;
		// This clears the shared static context, so init must be called again before playMusic or
		// saveState.
		context = null;
		soundPool.release();
		soundPool = null;
		audioManager = null;
	}

	public void playMusic(int id) {
		if (isMusic) {
			// The previous player, playing or stopped, is released before the new one replaces it.
			if (mpBack != null) {
				mpBack.release();
				mpBack = null;
			}
			mpBack = MediaPlayer.create(context, id);
			// The track loops until stopMusic.
			mpBack.setLooping(true);// loop
			mpBack.start();
		}
	}

	public void saveState() {
		SharedPreferences sp = context.getSharedPreferences("frozenbubble",
				Context.MODE_PRIVATE);
		// Both flags go to the "frozenbubble" preferences as musicOn and soundOn. commit writes
		// synchronously.
		sp.edit().putBoolean("musicOn", isMusic).commit();
		sp.edit().putBoolean("soundOn", isSound).commit();
	}

	public void stopMusic() {
		if (mpBack != null && mpBack.isPlaying()) {
			// mpBack is kept after stopping; the next playMusic releases and replaces it.
			mpBack.stop();
		}
	}
}
