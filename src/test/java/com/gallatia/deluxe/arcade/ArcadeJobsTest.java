/*
 * Drives BubbleArcadeActivity under Robolectric while its game thread runs in real time, reading
 * private state by reflection and touching through a map from game to screen coordinates. Each
 * case starts the activity, waits in show for the bitmaps and the offer popup, and usually closes
 * the offer with back. It then aims, pauses, ends rounds, or recreates the activity. setUp resets
 * shared static flags before each start, and tearDown stops the thread that each case leaves
 * running.
 */
package com.gallatia.deluxe.arcade;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.gallatia.deluxe.config.GameConfig;
import com.gallatia.deluxe.gallatia.BubbleArcadeActivity;
import com.gallatia.deluxe.gallatia.Splash;
import com.gallatia.deluxe.testutil.ShadowCanvasSurfaceView;
import com.gallatia.deluxe.util.BitmapLoader;
import com.gallatia.deluxe.wanguitl.LineView;
import com.gallatia.deluxe.wanguitl.MenuDialog;
import com.gallatia.deluxe.wanguitl.PopupDialog;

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
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import game.free.bubble.bubbleshooter.R;

/**
 * The arcade jobs through BubbleArcadeActivity on a 480 x 800 surface (scale 800 / 960, x offset
 * -293), its loop running in real time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCanvasSurfaceView.class)
public class ArcadeJobsTest {
    /**
     * start or show sets these fields. tearDown reads view, so every case must reach show or
     * assign view itself.
     */
    private ActivityController<BubbleArcadeActivity> controller;
    private BubbleArcadeActivity activity;
    private ArcadeGameView view;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        // The touch mapping below assumes exactly this 480 x 800 size.
        GameConfig.screenWidth = 480;
        GameConfig.screenHeight = 800;
        // These flags are static, so a value left by an earlier case would carry over without this
        // reset. freeAimLine, for one, turns showAim on.
        GameConfig.showAim = false;
        GameConfig.adShowing = false;
        // This is the preferences file the activity reads, so values stored here pick its starting
        // level.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("frozenbubble", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() throws InterruptedException {
        // join waits up to two seconds and does not fail if the thread is still alive afterwards.
        view.getThread().setRunning(false);
        view.getThread().join(2000);                     // no frame may outlive the test
    }

    /**
     * Finds only fields declared on the object's own class, not inherited ones. Any reflection
     * failure becomes an unchecked exception, so callers need no throws clause.
     */
    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private GameLogic game() {
        return (GameLogic) field(view.getThread(), "game");
    }

    /**
     * Polls up to 250 times, 20 ms apart (about 5 s), running the main looper's due tasks each
     * time. The final assert makes a timeout fail instead of passing silently.
     */
    private void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Shows the activity's game view on a surface and waits for its bitmaps and the offer. */
    private void show(BubbleArcadeActivity a) throws InterruptedException {
        activity = a;
        View content = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        // Depending on the layout the activity set, the game view is either the content view
        // itself or a child found by its id.
        view = (ArcadeGameView) (content instanceof ArcadeGameView ? content : a.findViewById(R.id.game));
        ShadowCanvasSurfaceView.start(view, 480, 800);
        // Both must hold: the thread's assetsLoaded flag and a PopupDialog showing as the latest
        // dialog.
        until(() -> (Boolean) field(view.getThread(), "assetsLoaded")
                && ShadowDialog.getLatestDialog() instanceof PopupDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    private void start(Intent intent) throws InterruptedException {
        controller = Robolectric.buildActivity(BubbleArcadeActivity.class, intent).setup();
        show(controller.get());
    }

    private void touch(int action, double gameX, double gameY) {
        // The factor is 800 / 960 * 2, about 1.667. For example, game point (330, 444) becomes
        // screen point (257, 740), since 330 * 1.667 - 293 = 257.
        double scale = 800 / 960.0 * 2;
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, (float) (gameX * scale - 293), (float) (gameY * scale), 0));
    }

    private void tap(double gameX, double gameY) {
        touch(MotionEvent.ACTION_DOWN, gameX, gameY);
        touch(MotionEvent.ACTION_UP, gameX, gameY);
    }

    /**
     * A cell counts when its value is 0 or more, across every row of every column.
     */
    private int bubbles() {
        int n = 0;
        for (byte[] column : game().getGrid()) {
            for (byte b : column) {
                n += b >= 0 ? 1 : 0;
            }
        }
        return n;
    }

    private void closeOfferWithBack() {
        Dialog offer = ShadowDialog.getLatestDialog();
        // The offer must be up with adShowing set. Releasing back then clears adShowing through
        // PopupDialog's key listener.
        assertTrue(offer.isShowing() && GameConfig.adShowing);
        // Both events go out because the listener acts only on the release.
        offer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        offer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Runs the message the release posted, so the activity closes the offer before the check.
        shadowOf(getMainLooper()).idle();
        assertFalse(offer.isShowing() || GameConfig.adShowing);
    }

    private boolean sameAsLevel(GameLogic g, byte[][] level) {
        for (int c = 0; c < 8; c++) {
            // copyOf cuts each grid column to 12 entries, so the 8 x 12 area is the only part
            // compared.
            if (!Arrays.equals(level[c], Arrays.copyOf(g.getGrid()[c], 12))) {
                return false;
            }
        }
        return true;
    }

    /** Ends the round: a win pops the last two bubbles, a loss sticks one below the bottom line. */
    private void finishRound(boolean win) throws InterruptedException {
        GameLogic g = game();
        // The grid and the launcher are changed while holding the holder's monitor, so any code
        // synchronized on the same holder sees all of the edits or none.
        synchronized (view.getHolder()) {
            for (byte[] column : g.getGrid()) {
                Arrays.fill(column, (byte) -1);
            }
            for (int c = 0; c < 8; c++) {
                // For a win, row 0 keeps colour 1 only in columns 2 and 3 and every other cell is
                // empty. For a loss, columns 0 to 7 get colours 0 to 7.
                g.getGrid()[c][0] = (byte) (win ? (c == 2 || c == 3 ? 1 : -1) : c);
            }
            // compressorSteps is set to LINE - 1 for a loss and to 0 for a win. The current colour
            // is 1 for a win, matching the two bubbles left on the board.
            g.compressorSteps = win ? 0 : GameLogic.LINE - 1;
            g.currentColor = win ? 1 : 0;
            g.setLaunchAngle(90);
        }
        tap(330, 444);                                   // the launcher fires as it points
        until(() -> GameLogic.state == 3 && !view.getThread().roundActive);
    }

    /** Ends the round as finishRound does and returns the end dialog. */
    private MenuDialog endRound(boolean win) throws InterruptedException {
        finishRound(win);
        // The end dialog is posted with a delay, so one second of looper time lets it appear.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(ShadowDialog.getLatestDialog() instanceof MenuDialog);
        MenuDialog end = (MenuDialog) ShadowDialog.getLatestDialog();
        // A win shows next level and hides restart, and a loss does the reverse.
        assertEquals(win ? View.VISIBLE : View.INVISIBLE, end.findViewById(R.id.nextl1).getVisibility());
        assertEquals(win ? View.INVISIBLE : View.VISIBLE, end.findViewById(R.id.restart).getVisibility());
        return end;
    }

    @Test
    public void playPauseAndProgressFromTheSavedLevel() throws Exception {
        // Level 3 is saved with the unlock mark at 1. The pause later writes 3 to both keys, which
        // shows that playing a level raises the mark.
        prefs.edit().putInt("arcadelevel", 3).putInt("Unlock_level", 1).commit();
        start(null);
        GameLogic g = game();
        // The grid must match level 3 as LevelProgress loads it, which proves the saved
        // arcadelevel chose the start.
        assertTrue(sameAsLevel(g, new LevelProgress(activity, 3).getCurrentLevel()));
        closeOfferWithBack();

        int before = bubbles();
        tap(218, 306);                                   // up and left: 135 degrees
        // Waiting for both a changed count and isReadyToFire makes sure the shot has landed before
        // the next tap.
        until(() -> bubbles() != before && g.isReadyToFire());
        assertEquals(135, g.getLaunchAngle(), 0.001);
        int after = bubbles();
        tap(418, 306);                                   // up and right: 45 degrees
        until(() -> bubbles() != after && g.isReadyToFire());
        assertEquals(45, g.getLaunchAngle(), 0.001);

        int now = bubbles();
        tap(400, 450);                                   // below the launcher: no shot
        // A fixed wait is used because nothing should change, so there is no event to poll for.
        Thread.sleep(200);
        assertEquals(now, bubbles());
        assertEquals(45, g.getLaunchAngle(), 0.001);

        tap(207, 444);                                   // pause
        // The check runs straight after the tap, so the pause must take effect on the calling
        // thread.
        assertFalse(g.isReadyToFire());
        tap(218, 306);                                   // aiming is ignored while paused
        assertEquals(45, g.getLaunchAngle(), 0.001);
        tap(207, 444);                                   // resume
        assertTrue(g.isReadyToFire());

        controller.pause();
        assertEquals(3, prefs.getInt("arcadelevel", -1));
        assertEquals(3, prefs.getInt("Unlock_level", -1));
        controller.resume();
        // Back from the arcade starts Splash and finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Splash.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void roundEndsOfferNextLevelRestartAndMainMenu() throws Exception {
        prefs.edit().putInt("arcadelevel", 10).commit();
        start(null);
        closeOfferWithBack();
        ArcadeManager.getInstance().refresh();

        MenuDialog won = endRound(true);
        tap(218, 306);                                   // a touch while the round is over
        // The angle is still the 90 that finishRound set, so touches after the round ends do not
        // aim.
        assertEquals(90, game().getLaunchAngle(), 0.001);
        // One won round scores 30, and the score is still 30 after moving on, so going to the next
        // level keeps it.
        assertEquals(30, ArcadeManager.getInstance().getScore());
        won.findViewById(R.id.nextl1).performClick();
        // Next level moves the thread to 11 and loads that level's grid.
        assertEquals(11, view.getThread().getCurrentLevel());
        assertTrue(sameAsLevel(game(), new LevelProgress(activity, 11).getCurrentLevel()));
        assertEquals(30, ArcadeManager.getInstance().getScore());
        // Every new level opens with another offer, which must be closed before play.
        until(() -> ShadowDialog.getLatestDialog() instanceof PopupDialog);
        closeOfferWithBack();

        GameLogic lost = game();
        endRound(false).findViewById(R.id.restart).performClick();
        // Restart builds a new GameLogic but stays on level 11.
        assertNotSame(lost, game());
        assertEquals(11, view.getThread().getCurrentLevel());
        assertTrue(sameAsLevel(game(), new LevelProgress(activity, 11).getCurrentLevel()));
        until(() -> ShadowDialog.getLatestDialog() instanceof PopupDialog);
        closeOfferWithBack();

        endRound(false).findViewById(R.id.mainmenu).performClick();
        // The main menu button leads to Splash, as back does.
        assertEquals(Splash.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freeAimLineLetsPlayGoOnWithTheLine() throws Exception {
        start(null);
        int before = bubbles();
        tap(318, 200);                                   // play waits while the offer is up
        Thread.sleep(300);
        assertEquals(before, bubbles());
        PopupDialog offer = (PopupDialog) ShadowDialog.getLatestDialog();
        View line = offer.getWindow().getDecorView().findViewById(android.R.id.content);
        // Goes down through first children of the content frame until it reaches the LineView the
        // popup uses as content.
        while (!(line instanceof LineView)) {
            line = ((ViewGroup) line).getChildAt(0);
        }
        // The scale is screen height / 1000 = 0.8, so y is 510 * 0.8 = 408 plus half the scaled
        // free image's height.
        float scale = GameConfig.screenHeight / 1000F;
        Bitmap free = BitmapLoader.loadScaled(activity, R.drawable.free, scale, scale);
        float y = 510 * scale + free.getHeight() / 2F;
        line.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, y, 0));
        line.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 240, y, 0));
        shadowOf(getMainLooper()).idle();
        // Choosing free aim turns on showAim and closes the offer. The tap held back earlier then
        // fires.
        assertTrue(GameConfig.showAim);
        assertFalse(offer.isShowing() || GameConfig.adShowing);
        until(() -> bubbles() != before);
    }

    @Test
    public void customPackPlaysStoresItsLevelAndSurvivesRecreation() throws Exception {
        // The pack holds one level per line, and startingLevel 1 picks the second line, as the
        // grid check confirms.
        Intent intent = new Intent().putExtra("levels", "0123 -1\n4455 -66\n".getBytes())
                .putExtra("startingLevel", 1);
        start(intent);
        assertNotNull(activity.findViewById(R.id.adbanner_arcade));   // the banner has its place
        closeOfferWithBack();
        assertTrue(sameAsLevel(game(), new LevelProgress("4455 -66".getBytes(), 0).getCurrentLevel()));
        int before = bubbles();
        tap(218, 306);
        until(() -> bubbles() != before && game().isReadyToFire());
        byte[][] board = new byte[8][];
        // clone copies each column, so later play cannot change the snapshot.
        for (int c = 0; c < 8; c++) {
            board[c] = game().getGrid()[c].clone();
        }
        int current = game().getCurrentColor();

        controller.pause();
        // Progress in a custom pack is stored under levelCustom.
        assertEquals(1, prefs.getInt("levelCustom", -1));
        controller.resume().recreate();
        show(controller.get());
        // Grid, current colour and level must all match the snapshot, so recreation restores the
        // round instead of restarting the level.
        assertArrayEquals(board, game().getGrid());
        assertEquals(current, game().getCurrentColor());
        assertEquals(1, view.getThread().getCurrentLevel());
    }

    @Test
    public void newGameIntentSwitchesToThePackWhoseRoundsEndWithTheDialog() throws Exception {
        start(null);
        closeOfferWithBack();
        // The old loop is stopped before the new intent gives the same activity a new game view to
        // wait on.
        view.getThread().setRunning(false);
        // Without startingLevel the pack starts at its first line.
        controller.newIntent(new Intent("com.likeapp.game.gallatia.GAME")
                .putExtra("levels", "0123 -1\n4455 -66\n".getBytes()));
        show(activity);
        closeOfferWithBack();
        assertTrue(sameAsLevel(game(), new LevelProgress("0123 -1".getBytes(), 0).getCurrentLevel()));
        // Pack rounds end with the same MenuDialog that arcade levels use.
        endRound(true);
    }

    @Test
    public void closingTheScreenEndsTheLoopAndDropsTheDueEndDialog() throws Exception {
        controller = Robolectric.buildActivity(BubbleArcadeActivity.class).setup();
        view = (ArcadeGameView) controller.get().findViewById(R.id.game);
        view.release();                                  // closed before its surface came
        // start builds a second activity, and the released first view must not disturb it.
        start(null);
        closeOfferWithBack();
        Dialog before = ShadowDialog.getLatestDialog();
        finishRound(true);                               // the end dialog is due 900 ms later
        Throwable[] crash = new Throwable[1];
        // An exception on the game thread would not fail the case by itself, so it is captured
        // here and asserted at the end.
        view.getThread().setUncaughtExceptionHandler((t, e) -> crash[0] = e);
        controller.pause().stop().destroy();             // releases the view while its loop draws
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After the 900 ms delay has passed, the latest dialog is still the earlier one, so no end
        // dialog appeared for the closed screen.
        assertSame(before, ShadowDialog.getLatestDialog());
        view.getThread().join(2000);
        assertFalse(view.getThread().isAlive());
        assertNull(crash[0]);
    }
}
