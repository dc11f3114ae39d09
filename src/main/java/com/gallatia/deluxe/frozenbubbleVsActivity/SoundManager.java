package com.gallatia.deluxe.frozenbubbleVsActivity;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.gallatia.deluxe.utils.MusicManager;
import game.free.bubble.bubbleshooter.R;

/**
 * The SoundManager class helps to load, manage, and play sounds.
 */
public class SoundManager {

	/** The sound pool. */
	private SoundPool soundPool;

	/** The ids of the loaded sounds. */
	private int[] soundIds;

	/** The Context of an Activity. */
	Context context;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            The Context of an Activity.
	 */
	public SoundManager(Context context) {
		this.context = context;
		// At most 4 clips play at once, all on the music stream so they follow the media volume.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		// Callers pass the slot number to playSound, so slots follow this load order: 0 applause
		// through 9 whip. Reordering the loads changes which clip every caller gets.
		soundIds = new int[10];
		soundIds[0] = soundPool.load(context, R.raw.applause, 1);
		soundIds[1] = soundPool.load(context, R.raw.lose, 1);
		soundIds[2] = soundPool.load(context, R.raw.launch, 1);
		soundIds[3] = soundPool.load(context,
				R.raw.destroy_group, 1);
		soundIds[4] = soundPool.load(context, R.raw.rebound, 1);
		soundIds[5] = soundPool.load(context, R.raw.stick, 1);
		soundIds[6] = soundPool.load(context, R.raw.hurry, 1);
		soundIds[7] = soundPool.load(context,
				R.raw.newroot_solo, 1);
		soundIds[8] = soundPool.load(context,
				R.raw.noh, 1);
		soundIds[9] = soundPool.load(context,
				R.raw.whip, 1);
	}

	/**
	 * Plays a sound.
	 * 
	 * @param id
	 *            The id of the sound.
	 */
	public final void playSound(int id) {

		if (MusicManager.isSound) {
			/*
			 * Getting the user sound settings
			 */
			AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			float actualVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			float maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// The clip is scaled to the user's media volume. For example, 6 of 15 plays at 0.4 on
			// both channels.
			float volume = actualVolume / maxVolume;

			// Priority 1, no loop, normal rate. The id must be 0 to 9.
			soundPool.play(soundIds[id], volume, volume, 1, 0, 1f);
		}
	}

	/**
	 * Clean up.
	 */
	public final void cleanUp() {
		// The pool is released and nulled here, so playSound must not be called after cleanUp.
		soundIds = null;
		context = null;
		soundPool.release();
		soundPool = null;
	}
}
