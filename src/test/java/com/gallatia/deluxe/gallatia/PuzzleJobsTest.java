/*
 * Runs whole puzzle rounds through GallaTiaActivity on a surface fed by ShadowCanvasSurfaceView,
 * while its game thread runs in real time. until() alternates 40 ms of main-looper time with 20 ms
 * of real sleep, so both the thread and posted main-thread work move on, and fails if the
 * condition never holds. show() binds the view and waits for loaded assets and the aim-line offer,
 * which every round opens with; closeOffer() dismisses it. finishRound() rewrites the grid under
 * the holder's lock and fires, so a round ends in a known win or loss, and tests then check the
 * end dialog, stored preferences and what back does.
 */
package com.gallatia.deluxe.gallatia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.gallatia.deluxe.arcade.GameLogic;
import com.gallatia.deluxe.arcade.LevelProgress;
import com.gallatia.deluxe.config.GameConfig;
import com.gallatia.deluxe.testutil.ShadowCanvasSurfaceView;
import com.gallatia.deluxe.utils.MusicManager;
import com.gallatia.deluxe.wanguitl.BaseDialogView;
import com.gallatia.deluxe.wanguitl.LineView;
import com.gallatia.deluxe.wanguitl.MenuDialog;
import com.gallatia.deluxe.wanguitl.PopupDialog;
import com.gallatia.deluxe.wanguitl.SettingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import game.free.bubble.bubbleshooter.R;

/**
 * The puzzle jobs through GallaTiaActivity on a 480 x 800 surface (scale 800 / 960, x offset
 * -293), its loop running in real time. Dialog views are touched in their own pixels (scale 0.8).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCanvasSurfaceView.class)
public class PuzzleJobsTest {
    /**
     * Kept so tests can recreate, send a new intent or destroy the activity.
     */
    private ActivityController<GallaTiaActivity> controller;
    private GallaTiaActivity activity;
    private GameView view;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        // Static settings outlive a test, so each one starts from the same screen, level, sound
        // and dialog state.
        GameConfig.screenWidth = 480;
        GameConfig.screenHeight = 800;
        GameConfig.selectedLevel = 0;
        GameConfig.showAim = GameConfig.adShowing = false;
        GameLogic.state = GameState.dialogState = 0;
        MusicManager.isSound = MusicManager.isMusic = true;
        // The same preferences file the game reads the unlock level and skip chances from.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("frozenbubble", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Stops the game thread and waits up to 2 s, so it does not keep running into the next
        // test.
        view.getThread().setRunning(false);
        view.getThread().join(2000);
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private GameLogic game() {
        return view.getThread().getGame();
    }

    private void until(BooleanSupplier condition) throws Exception {
        // At most 250 rounds, about 5 s of sleep.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(40));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void start(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(GallaTiaActivity.class, intent).setup();
        show();
    }

    /** Puts the activity's game view on a surface; waits for its bitmaps and the aim-line offer. */
    private void show() throws Exception {
        activity = controller.get();
        view = activity.getGameView();
        // Gives the view a 480 x 800 surface, which starts its game thread.
        ShadowCanvasSurfaceView.start(view, 480, 800);
        until(() -> popup() instanceof LineView);
        until(() -> {
            try {
                return (Boolean) field(view.getThread(), "assetsLoaded");
            } catch (Exception e) {
                return false;
            }
        });
        // The offer is up, so play is held.
        assertTrue(GameConfig.adShowing);
        assertNotEquals(0, GameState.dialogState);
    }

    /** The view inside the latest popup, or null. */
    private View popup() {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d != null && d.isShowing() ? d.findViewById(android.R.id.content) : null;
        // Follows first children down from the content view to the dialog's own view.
        while (v instanceof ViewGroup) {
            v = ((ViewGroup) v).getChildAt(0);
        }
        return v instanceof BaseDialogView ? v : null;
    }

    private void press(View v, float x, float y) {
        // Calls onTouchEvent directly, so the view handles the touch without dispatch; the idle
        // runs what it posts.
        v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    private void tap(double gameX, double gameY) {
        // Game units become pixels at 800 / 480 with x shifted by -293: (218, 306) becomes (70.3,
        // 510).
        press(view, (float) (gameX * 800 / 480.0 - 293), (float) (gameY * 800 / 480.0));
    }

    /** LineView's close button; play goes on. */
    private void closeOffer() throws Exception {
        until(() -> popup() instanceof LineView);
        // The close button's spot in the dialog's pixels.
        press(popup(), 460, 32);
        until(() -> popup() == null && GameState.dialogState == 0);
    }

    private boolean board(byte[][] level) {
        // Compares the 8 columns and 12 rows a level fills.
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 12; r++) {
                if (level[c][r] != game().getGrid()[c][r]) {
                    return false;
                }
            }
        }
        return true;
    }

    private void shoot() throws Exception {
        byte[][] before = new byte[8][];
        for (int c = 0; c < 8; c++) {
            before[c] = game().getGrid()[c].clone();
        }
        // 100 left of and 100 up from the launcher at (318, 406), so the shot leaves at 135
        // degrees; the wait ends once the grid has changed and the next shot is ready.
        tap(218, 306);
        until(() -> !board(before) && game().isReadyToFire());
    }

    /** A win pops the last two bubbles; a loss sticks a bubble below the bottom line. */
    private void finishRound(boolean win) throws Exception {
        GameLogic g = game();
        // The grid is edited and the shot fired while holding the surface holder's monitor.
        synchronized (view.getHolder()) {
            int c = g.getCurrentColor();
            for (int col = 0; col < 8; col++) {
                for (int row = 0; row < 13; row++) {
                    // Win: two bubbles of the shot's colour in row 0, columns 3 and 4, which the
                    // straight shot pops with them. Loss: rows 0 to 11 in another colour, odd rows
                    // from column 1, so the shot sticks below the line. Row 12 is cleared either
                    // way.
                    g.getGrid()[col][row] = (byte) (win ? (row == 0 && (col == 3 || col == 4) ? c : -1)
                            : (row < 12 && col >= row % 2 ? (c + 1) % 8 : -1));
                }
            }
            g.setLaunchAngle(90);
            g.fire();
        }
        until(() -> GameState.dialogState == 1);
    }

    /** Ends the round as finishRound does and returns the end dialog. */
    private MenuDialog endRound(boolean win) throws Exception {
        finishRound(win);
        until(() -> ShadowDialog.getLatestDialog() instanceof MenuDialog && ShadowDialog.getLatestDialog().isShowing());
        MenuDialog end = (MenuDialog) ShadowDialog.getLatestDialog();
        // A win offers the next level and hides restart; a loss does the opposite.
        assertEquals(win ? View.VISIBLE : View.INVISIBLE, end.findViewById(R.id.nextl1).getVisibility());
        assertEquals(win ? View.INVISIBLE : View.VISIBLE, end.findViewById(R.id.restart).getVisibility());
        assertEquals(1, GameState.dialogState);
        return end;
    }

    private boolean back() {
        // True means the activity consumed the key.
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void playsTheChosenLevelWithItsTrackAndOffersTheAimLine() throws Exception {
        GameConfig.selectedLevel = 7;
        start(null);
        assertTrue(board(new LevelProgress(activity, 7).getCurrentLevel()));
        // The private background player of the music singleton.
        MediaPlayer music = (MediaPlayer) field(MusicManager.getInstance(), "mpBack");
        assertEquals(R.raw.homesick, shadowOf(music).getSourceResId());   // 7 % 5 = 2
        // Level 7 alone is enough to turn classic mode on.
        assertTrue(GameConfig.classicMode);

        press(popup(), 240, 444);                        // LineView's free button
        assertTrue(GameConfig.showAim);
        until(() -> popup() == null && GameState.dialogState == 0);
        shoot();
        // Each shot fired adds one to the stored shot count.
        assertEquals(1, prefs.getLong("shootNumberOfSkipChanceKey", 0));
    }

    @Test
    public void roundEndsStoreTheUnlockAndBackIsConsumedMeanwhile() throws Exception {
        prefs.edit().putInt("Unlock_level", 3).commit();
        GameConfig.selectedLevel = 3;
        start(null);
        closeOffer();

        MenuDialog won = endRound(true);
        // Winning level 3, the furthest, unlocks level 4; the level just played is stored as
        // PrePlay_level.
        assertEquals(4, prefs.getInt("Unlock_level", 0));
        assertEquals(3, prefs.getInt("PrePlay_level", 0));
        assertTrue(back());                              // back while the end dialog is up
        assertFalse(activity.isFinishing());
        won.findViewById(R.id.nextl1).performClick();
        // The next-level button loads level 4's layout.
        assertTrue(board(new LevelProgress(activity, 4).getCurrentLevel()));
        closeOffer();

        prefs.edit().putInt("Unlock_level", 10).commit();
        endRound(true).findViewById(R.id.nextl1).performClick();
        // Winning level 4 while 10 is stored leaves 10.
        assertEquals(10, prefs.getInt("Unlock_level", 0));  // never lowered
        assertEquals(4, prefs.getInt("PrePlay_level", 0));
        closeOffer();

        // A loss on level 5, then restart reloads level 5.
        endRound(false).findViewById(R.id.restart).performClick();
        assertTrue(board(new LevelProgress(activity, 5).getCurrentLevel()));
        closeOffer();
        // With no dialog up, back leaves for the level selector.
        assertTrue(back());
        assertEquals(LevelSelectorActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void endDialogDueWhenTheScreenClosesIsDropped() throws Exception {
        start(null);
        closeOffer();
        Dialog before = ShadowDialog.getLatestDialog();
        finishRound(true);                               // the end dialog is due 900 ms later
        // Closing the screen before the dialog's time comes means it never shows.
        controller.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void settingsStopPlayFlipSoundAndRestartOrResume() throws Exception {
        prefs.edit().putInt("Unlock_level", 2).commit();
        GameConfig.selectedLevel = 2;
        start(null);
        Dialog offer = ShadowDialog.getLatestDialog();       // back on the offer lets play go on
        // Back on the offer dismisses it and play continues without the aim line.
        offer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        until(() -> popup() == null && !GameConfig.adShowing && GameState.dialogState == 0);
        shoot();

        // The settings button holds play.
        tap(207, 444);                                   // the settings button
        assertTrue(popup() instanceof SettingView);
        assertNotEquals(0, GameState.dialogState);
        tap(418, 306);                                   // play has stopped: no aim
        // Still the 135 degrees of the last shot.
        assertEquals(135, game().getLaunchAngle(), 0.001);
        press(popup(), 240, 185);                        // sound off, stored
        // The switch changes the static flag and the stored one together.
        assertFalse(MusicManager.isSound || prefs.getBoolean("soundOn", true));
        // Level 2 is the furthest unlocked and one shot has earned no skip chance, so a message
        // shows, the level stays and the settings popup closes.
        press(popup(), 240, 270);                        // next level: no skip chance, at the furthest
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing() && !(message instanceof PopupDialog));
        assertEquals(2, GameConfig.scoreLevel);
        assertTrue(popup() == null && GameState.dialogState == 0);

        tap(207, 444);
        press(popup(), 240, 430);                        // resume
        assertTrue(popup() == null && GameState.dialogState == 0);
        // 100 right and 100 up of the launcher, 45 degrees; the tap fires once play has resumed.
        tap(418, 306);
        until(() -> Math.abs(game().getLaunchAngle() - 45) < 0.001 && game().isReadyToFire());

        tap(207, 444);
        // Restart reloads level 2 and offers the aim line again.
        press(popup(), 240, 350);                        // restart: the level afresh
        assertTrue(board(new LevelProgress(activity, 2).getCurrentLevel()));
        until(() -> popup() instanceof LineView);
    }

    @Test
    public void nextLevelIsFreeBelowTheFurthestLevelElseItSpendsASkipChance() throws Exception {
        prefs.edit().putInt("Unlock_level", 5).commit();
        GameConfig.selectedLevel = 4;
        start(null);
        // Level 4 is below the stored 5, so play moves on to 5 without touching skip chances.
        activity.tryShoot();                             // below the furthest level: free
        assertEquals(5, GameConfig.scoreLevel);
        assertEquals(0, prefs.getInt("skipChance", 0));
        activity.tryShoot();                             // at it with no chance: the level stays
        assertEquals(5, GameConfig.scoreLevel);
        // A plain message, not a popup view.
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof PopupDialog));
        prefs.edit().putLong("shootNumberOfSkipChanceKey", 4500).commit();
        // 4500 - 2 * 2000 leaves the 500 checked below, so each chance costs 2000 shots.
        activity.tryShoot();                             // 4500 shots earn two chances; one is spent
        assertEquals(6, GameConfig.scoreLevel);
        assertEquals(1, prefs.getInt("skipChance", 0));
        assertEquals(500, prefs.getLong("shootNumberOfSkipChanceKey", 0));
    }

    @Test
    public void customPackFromExtrasSurvivesRecreation() throws Exception {
        // A two-level pack passed in the intent, starting at its second layout.
        start(new Intent().putExtra("levels", "0123 -1\n4455 -66\n".getBytes()).putExtra("startingLevel", 1));
        assertTrue(board(new LevelProgress("4455 -66".getBytes(), 0).getCurrentLevel()));
        // The custom pack's starting level is stored.
        assertEquals(1, prefs.getInt("levelCustom", -1));
        closeOffer();
        shoot();
        byte[][] grid = game().getGrid();
        int current = game().getCurrentColor();

        // The activity is rebuilt from its saved state, so the grid, colour and level must come
        // back as they were.
        controller.recreate();
        show();
        assertArrayEquals(grid, game().getGrid());
        assertEquals(current, game().getCurrentColor());
        assertEquals(1, GameConfig.scoreLevel);
    }

    @Test
    public void customPackByNewIntentStartsAtTheStoredLevel() throws Exception {
        start(null);
        closeOffer();
        prefs.edit().putInt("levelCustom", 1).commit();
        // Stops the running thread before the new intent sets up a new game.
        view.getThread().setRunning(false);
        // With no startingLevel extra the pack starts at the stored levelCustom, 1, its second
        // layout.
        controller.newIntent(new Intent("com.likeapp.game.gallatia.GAME")
                .putExtra("levels", "0123\n4455 -66\n".getBytes()));
        show();
        assertTrue(board(new LevelProgress("4455 -66".getBytes(), 0).getCurrentLevel()));
    }
}
