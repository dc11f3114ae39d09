/*
 * Robolectric tests of the Splash menu activity: it sets its background and logo, plays its first
 * track, opens each screen from its buttons and finishes, shows an exit dialog on Back, and reads
 * stored settings only once. setUp records every MediaPlayer the app creates in players, so a test
 * can inspect the newest one. It also sets Splash.firstRun back to true, so each test starts as a
 * first launch.
 */
package com.gallatia.deluxe.gallatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;

import com.gallatia.deluxe.config.GameConfig;
import com.gallatia.deluxe.frozenbubbleVsActivity.FrozenBubble;
import com.gallatia.deluxe.utils.MusicManager;
import com.gallatia.deluxe.wanguitl.ExitDialog;
import com.gallatia.deluxe.wanguitl.OptionActivity;

import game.free.bubble.bubbleshooter.R;

import com.gallatia.deluxe.testutil.NoExit;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	/**
	 * JUnit builds a new test instance per test method, so this list holds only the players
	 * created during the current test.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void setUp() {
		// Gives every data source an empty MediaInfo, so ShadowMediaPlayer can prepare whatever
		// track the app loads.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// firstRun is static and outlives a test, so it must be reset here.
		Splash.firstRun = true;
	}

	private Splash start() {
		// setup() takes the activity through create, start and resume, so its views and music are
		// live when it is returned.
		return Robolectric.buildActivity(Splash.class).setup().get();
	}

	@Test
	public void menuShowsBackgroundPlaysFirstTrackAndOpensEachScreen() throws Exception {
		Splash splash = start();
		View content = splash.findViewById(android.R.id.content);
		// The background arrives later. The loop runs up to 20 rounds, each idling the main looper
		// for 300 ms and then sleeping 50 ms of real time, and stops once a background is set.
		for (int i = 0; i < 20 && content.getBackground() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			Thread.sleep(50);
		}
		assertTrue(content.getBackground() instanceof BitmapDrawable);
		assertNotNull(((android.widget.ImageView) splash.findViewById(R.id.imageView5)).getDrawable());
		assertTrue(GameConfig.screenWidth > 0 && GameConfig.screenHeight > 0);
		// The newest player belongs to the most recently started menu.
		MediaPlayer track = players.get(players.size() - 1);
		assertEquals(R.raw.androidrupture, shadowOf(track).getSourceResId());
		assertTrue(track.isPlaying());

		int[] buttons = { R.id.btnArcade, R.id.optionsButton, R.id.selectLevelButton, R.id.vscpuButton };
		Class<?>[] targets = { BubbleArcadeActivity.class, OptionActivity.class, LevelSelectorActivity.class,
				FrozenBubble.class };
		for (int i = 0; i < buttons.length; i++) {
			// A click finishes the menu, so each button after the first needs a freshly started
			// Splash.
			Splash menu = i == 0 ? splash : start();
			menu.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(menu).getNextStartedActivity();
			assertEquals(targets[i].getName(), next.getComponent().getClassName());
			assertTrue(menu.isFinishing());
		}
		// END is the state ShadowMediaPlayer reports after release(), so the first player was
		// released rather than only paused.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(track).getState());   // a later menu's track took over
		Splash menu = start();
		menu.findViewById(R.id.vscpuButton).performClick();
		Intent vs = shadowOf(menu).getNextStartedActivity();
		// The versus-CPU intent starts player 1 of 2 against opponent 0, with locale 0.
		assertEquals(1, vs.getIntExtra("myPlayerId", -1));
		assertEquals(2, vs.getIntExtra("numPlayers", -1));
		assertEquals(0, vs.getIntExtra("opponentId", -1));
		assertEquals(0, vs.getIntExtra("gameLocale", -1));
	}

	@Test
	public void backShowsExitDialogThatCancelsOrEndsTheApp() {
		Splash splash = start();
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ExitDialog dialog = (ExitDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Cancelling only hides the dialog; the menu keeps running.
		dialog.cancelButton.performClick();
		assertFalse(dialog.isShowing());
		assertFalse(splash.isFinishing());

		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ExitDialog exit = (ExitDialog) ShadowDialog.getLatestDialog();
		// NoExit refuses the System.exit that the sure button reaches, which keeps the test JVM
		// alive. The asserts that follow show that the click also finishes the menu and kills the
		// process.
		assertTrue("the app did not exit", NoExit.tried(() -> exit.sureButton.performClick()));
		assertTrue(splash.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void storedSettingsAreReadOnceAndMusicOffPlaysNothing() {
		// The static settings are set opposite to the stored values, so the asserts below can only
		// pass if the values were read from preferences.
		MusicManager.isMusic = true;
		GameConfig.fullscreen = true;
		GameConfig.dontRushMe = false;
		GameConfig.gameMode = 0;
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("frozenbubble", 0);
		prefs.edit().putBoolean("musicOn", false).putBoolean("soundOn", false).putBoolean("fullscreen", false)
				.putBoolean("dontRushMe", true).putInt("gameMode", 1).commit();
		// With musicOn stored as false, this first start creates no MediaPlayer at all.
		start();
		assertFalse(MusicManager.isMusic);
		assertFalse(MusicManager.isSound);
		assertFalse(GameConfig.fullscreen);
		assertTrue(GameConfig.dontRushMe);
		assertEquals(1, GameConfig.gameMode);
		assertTrue(players.isEmpty());

		// On a later start in the same process the stored settings are not read again, so turning
		// music on in preferences changes nothing.
		prefs.edit().putBoolean("musicOn", true).commit();
		start();
		assertFalse(MusicManager.isMusic);
		assertTrue(players.isEmpty());
	}
}
