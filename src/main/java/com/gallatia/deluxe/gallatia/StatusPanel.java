package com.gallatia.deluxe.gallatia;

import android.content.Context;

/**
 * The board's outlet to the host: it plays the effects the game asks for. The ids are those of
 * SoundManager: 0 applause, 1 lose, 2 launch, 3 destroy_group, 4 rebound, 5 stick, 6 hurry,
 * 7 newroot_solo, 8 noh, 9 whip.
 */
public class StatusPanel {
	private SoundManager soundManager;

	public StatusPanel(Context context) {
		soundManager = new SoundManager(context);
	}

	/** For a host that plays the effects through its own sound manager. */
	protected StatusPanel() {
	}

	public void playSound(int sound) {
		if (soundManager != null) {
			soundManager.playSound(sound);
		}
	}

	public void release() {
		if (soundManager != null) {
			soundManager.cleanUp();
			soundManager = null;
		}
	}
}
