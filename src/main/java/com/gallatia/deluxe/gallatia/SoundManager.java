/*
 * Loads ten sound effects into a SoundPool once, at construction, and plays them by index, scaled
 * to the current music-stream volume. The index given to playSound selects a slot filled in the
 * constructor, from 0 (applause) to 9 (whip). cleanUp releases the pool and nulls its fields, so
 * it must be the last call on an instance.
 */
package com.gallatia.deluxe.gallatia;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.gallatia.deluxe.utils.MusicManager;
import game.free.bubble.bubbleshooter.R;

public class SoundManager {
    private SoundPool soundPool;
    private int[] soundIds;
    Context context;

    public SoundManager(Context context) {
        this.context = context;
        // At most four effects play at once. Loading is asynchronous, so a sound requested before
        // it has finished loading may not play.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        soundIds = new int[10];
        soundIds[0] = soundPool.load(context, R.raw.applause, 1);
        soundIds[1] = soundPool.load(context, R.raw.lose, 1);
        soundIds[2] = soundPool.load(context, R.raw.launch, 1);
        soundIds[3] = soundPool.load(context, R.raw.destroy_group, 1);
        soundIds[4] = soundPool.load(context, R.raw.rebound, 1);
        soundIds[5] = soundPool.load(context, R.raw.stick, 1);
        soundIds[6] = soundPool.load(context, R.raw.hurry, 1);
        soundIds[7] = soundPool.load(context, R.raw.newroot_solo, 1);
        soundIds[8] = soundPool.load(context, R.raw.noh, 1);
        soundIds[9] = soundPool.load(context, R.raw.whip, 1);
    }

    public final void playSound(int sound) {
        if (!MusicManager.isSound) {
            return;
        }
        AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example: a current volume of 6 out of a maximum of 15 gives 0.4 on both channels. play
        // then uses priority 1, no loop and normal rate.
        float volume = streamVolumeCurrent / streamVolumeMax;
        soundPool.play(soundIds[sound], volume, volume, 1, 0, 1.0F);
    }

    public final void cleanUp() {
        soundIds = null;
        context = null;
        soundPool.release();
        soundPool = null;
    }
}
