/*
 * Robolectric tests of the options screen, opened the way the Splash menu opens it. Each of five
 * toggle buttons flips one setting, stores it in the "frozenbubble" preferences and the static
 * config at once, and swaps its background image. The back button and the Back key both return to
 * the menu. setUp restores the static defaults, and assertImages and assertStored check the three
 * places a toggle shows up.
 */
package com.gallatia.deluxe.wanguitl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;

import com.gallatia.deluxe.config.GameConfig;
import com.gallatia.deluxe.gallatia.Splash;
import com.gallatia.deluxe.utils.MusicManager;

import game.free.bubble.bubbleshooter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class OptionActivityTest {
	/**
	 * The three arrays run in parallel: index i holds a button, its image in the default state and
	 * its image after one click. For example, index 2 is colorButton, showing optcoloroff while
	 * gameMode is 0.
	 */
	private static final int[] BUTTONS = { R.id.musicButton, R.id.soundButton, R.id.colorButton, R.id.screenButton,
			R.id.tiButton };
	private static final int[] DEFAULT_IMAGES = { R.drawable.optmusicon, R.drawable.optsoundon,
			R.drawable.optcoloroff, R.drawable.optscreenon, R.drawable.opttion };
	private static final int[] FLIPPED_IMAGES = { R.drawable.optmusicoff, R.drawable.optsoundoff,
			R.drawable.optcoloron, R.drawable.optscreenoff, R.drawable.opttioff };

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		// These statics outlive each test, so they are reset to the defaults that DEFAULT_IMAGES
		// shows.
		MusicManager.isMusic = true;
		MusicManager.isSound = true;
		GameConfig.fullscreen = true;
		GameConfig.dontRushMe = false;
		GameConfig.gameMode = 0;
	}

	private OptionActivity fromMenu() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		splash.findViewById(R.id.optionsButton).performClick();
		// Building the activity from the intent that Splash actually started covers the menu's
		// hand-off too.
		return Robolectric.buildActivity(OptionActivity.class, shadowOf(splash).getNextStartedActivity()).setup()
				.get();
	}

	private static void assertImages(OptionActivity options, int[] images) {
		for (int i = 0; i < BUTTONS.length; i++) {
			View button = options.findViewById(BUTTONS[i]);
			// getCreatedFromResId reports which drawable resource the background was loaded from.
			assertEquals(images[i], shadowOf(button.getBackground()).getCreatedFromResId());
		}
	}

	/**
	 * flipped means every toggle has been clicked once: music and sound off, gameMode 1,
	 * fullscreen off, dontRushMe on. The defaults passed to the getters equal the unflipped state,
	 * so a missing key reads as unflipped.
	 */
	private static void assertStored(SharedPreferences prefs, boolean flipped) {
		assertEquals(!flipped, prefs.getBoolean("musicOn", true));
		assertEquals(!flipped, prefs.getBoolean("soundOn", true));
		assertEquals(flipped ? 1 : 0, prefs.getInt("gameMode", 0));
		assertEquals(!flipped, prefs.getBoolean("fullscreen", true));
		assertEquals(flipped, prefs.getBoolean("dontRushMe", false));
		assertEquals(!flipped, MusicManager.isMusic);
		assertEquals(!flipped, MusicManager.isSound);
		assertEquals(flipped ? 1 : 0, GameConfig.gameMode);
		assertEquals(!flipped, GameConfig.fullscreen);
		assertEquals(flipped, GameConfig.dontRushMe);
	}

	@Test
	public void togglesAreStoredAtOnceShownAndFlippedBack() {
		OptionActivity options = fromMenu();
		SharedPreferences prefs = options.getSharedPreferences("frozenbubble", 0);
		assertImages(options, DEFAULT_IMAGES);
		for (int id : BUTTONS)
			options.findViewById(id).performClick();
		assertStored(prefs, true);
		assertImages(options, FLIPPED_IMAGES);

		// Only these three statics go back to their defaults; the preferences still hold the
		// flipped values, and the music and sound flags stay flipped. Finding the flipped state
		// again after reopening shows it is restored from preferences.
		GameConfig.fullscreen = true;
		GameConfig.dontRushMe = false;
		GameConfig.gameMode = 0;
		options = fromMenu();
		assertStored(prefs, true);
		assertImages(options, FLIPPED_IMAGES);
		// A second click on each toggle brings every setting and image back to its default.
		for (int id : BUTTONS)
			options.findViewById(id).performClick();
		assertStored(prefs, false);
		assertImages(options, DEFAULT_IMAGES);
	}

	@Test
	public void backButtonAndKeyReturnToTheMenu() {
		OptionActivity options = fromMenu();
		options.findViewById(R.id.backButton).performClick();
		assertEquals(Splash.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
		assertTrue(options.isFinishing());

		options = fromMenu();
		// Only the key-down event is sent, and that alone is enough to leave the screen.
		options.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Splash.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
		assertTrue(options.isFinishing());
	}
}
