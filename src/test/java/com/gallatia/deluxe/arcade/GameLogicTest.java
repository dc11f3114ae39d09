/*
 * Checks GameLogic's board rules with boards parsed by LevelProgress from short level strings,
 * where '-' is an empty cell, a digit is a colour and a space starts the next row. Each test
 * builds a board with game(), fires through shoot(), which runs resolveShot frames until the shot
 * sticks, and then reads the grid as [column][row], the board state and the sound ids the
 * overridden panel recorded. GameConfig flags, ArcadeManager and GameLogic.state are static, so
 * setUp resets the first two and the tests read the third as the result of the latest board. The
 * last test loads the bundled level file and checks every layout in it.
 */
package com.gallatia.deluxe.arcade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.gallatia.deluxe.config.GameConfig;
import com.gallatia.deluxe.core.Sprite;
import com.gallatia.deluxe.gallatia.StatusPanel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** The board's rules, on boards built from small custom packs (sprites without bitmaps). */
@RunWith(RobolectricTestRunner.class)
public class GameLogicTest {
    /**
     * Sound ids in the order the panel was asked to play them, across all boards a test builds;
     * the compressor test clears it before its second board.
     */
    private final List<Integer> sounds = new ArrayList<Integer>();
    /**
     * Every sprite made by set(), in creation order, so the sprite made with argument i sits at
     * index i; restoreState receives this vector.
     */
    private final Vector<Sprite> sprites = new Vector<Sprite>();
    /**
     * One set of eight sprites per colour index, with no bitmaps behind them.
     */
    private Sprite[] bubbles, colourblind, frozen;

    @Before
    public void setUp() {
        bubbles = set(8);
        colourblind = set(8);
        frozen = set(8);
        // These flags are static and outlive a test, so each test starts from the non-classic,
        // rushed game.
        GameConfig.dontRushMe = false;
        GameConfig.classicMode = false;
        ArcadeManager.getInstance().refresh();
    }

    private Sprite[] set(int n) {
        Sprite[] s = new Sprite[n];
        for (int i = 0; i < n; i++) {
            // The argument is the sprite's future index in the shared vector: the first set gets 0
            // to 7, the second 8 to 15, the third 16 to 23.
            s[i] = new Sprite(sprites.size());
            sprites.add(s[i]);
        }
        return s;
    }

    private GameLogic game(String level) {
        // Only playSound is overridden, so sounds are recorded instead of played.
        StatusPanel panel = new StatusPanel(RuntimeEnvironment.getApplication()) {
            @Override
            public void playSound(int sound) {
                sounds.add(sound);
            }
        };
        // The level bytes become a one-level pack read from index 0; the null arguments are the
        // parts these tests never draw or use.
        return new GameLogic(null, bubbles, colourblind, frozen, null, null, null, null, null, null,
                null, null, null, panel, new LevelProgress(level.getBytes(), 0), null, null, null);
    }

    /** Fires a bubble of that colour at that angle and runs frames until it has stuck. */
    private void shoot(GameLogic g, double angle, int colour) {
        g.currentColor = colour;
        g.setLaunchAngle(angle);
        g.fire();
        // A stuck bubble leaves shot null and ends the loop; the 2000-frame cap keeps a shot that
        // never sticks from looping forever.
        for (int i = 0; i < 2000 && g.shot != null; i++) {
            g.resolveShot(false, null);
        }
    }

    @Test
    public void twoOfAColourStickAndThreePopAndDropWhatHangsFromThem() {
        GameLogic two = game("---1");
        shoot(two, 90, 1);
        // The single 1 sits in column 3 of row 0 and the straight-up shot sticks beside it in row
        // 1 without popping a pair.
        assertEquals(1, two.getGrid()[4][1]);            // right under the bubble it met
        assertEquals(1, two.getGrid()[3][0]);
        assertFalse(sounds.contains(GameLogic.DESTROY_GROUP));
        assertEquals(0, ArcadeManager.getInstance().getScore());

        // In the row after the space the string starts one column in, as the last test's "-1"
        // putting colour 1 at [2][1] shows, so the 2 lands in column 3 of row 1, below the 1s in
        // columns 2 and 3.
        GameLogic three = game("--11 --2");              // colour 2 hangs from the two 1s only
        shoot(three, 90, 1);
        // Three 1s pop and the 2, with nothing left above it, drops, so every cell must read -1.
        for (byte[] column : three.getGrid()) {
            for (byte b : column) {
                assertEquals(-1, b);
            }
        }
        assertTrue(sounds.contains(GameLogic.DESTROY_GROUP));
        // The expected 50 is 3 * 10 for the three popped bubbles plus 20 for the dropped one.
        assertEquals(3 * 10 + 20, ArcadeManager.getInstance().getScore());
        assertEquals(1, three.getBoardState());          // empty board: won
        assertEquals(1, GameLogic.state);
        assertTrue(sounds.contains(GameLogic.APPLAUSE));
        assertFalse(three.isReadyToFire());
    }

    @Test
    public void shotReboundsOffTheSideWall() {
        GameLogic g = game("-------1");
        // Predicted before firing, so the prediction cannot read the shot's result from the grid.
        int[] predicted = g.predictLanding(120);
        // Angles above 90 aim left; colour 0 cannot pop against the lone 1 in column 7, so the
        // bubble only sticks where the rebound takes it.
        shoot(g, 120, 0);
        assertTrue(sounds.contains(GameLogic.REBOUND));
        assertEquals(0, g.getGrid()[3][0]);              // came back from the left wall
        assertArrayEquals(new int[]{3, 0}, predicted);
    }

    @Test
    public void compressorComesDownAfterEightShotsUnlessDontRushMe() {
        GameLogic g = game("01234567");
        // One shot short of a new row, so the next shot reaches SHOTS_PER_ROW.
        g.shotCount = GameLogic.SHOTS_PER_ROW - 1;
        // Eight different colours in the row, so colour 0 can meet at most one other 0 and the
        // shot never pops.
        shoot(g, 90, 0);
        assertTrue(sounds.contains(GameLogic.HURRY));
        assertFalse(g.isReadyToFire());                  // the banner shows first
        // The compressor comes down only after the hurry banner's HURRY_FRAMES frames have run.
        for (int i = 0; i < GameLogic.HURRY_FRAMES; i++) {
            g.resolveShot(false, null);
        }
        assertEquals(1, g.compressorSteps);
        assertTrue(sounds.contains(GameLogic.NEWROOT_SOLO));
        assertTrue(g.isReadyToFire());

        GameConfig.dontRushMe = true;
        sounds.clear();
        // Built after dontRushMe is set, with the same shot count and shot, so the only difference
        // from the first board is the flag.
        GameLogic calm = game("01234567");
        calm.shotCount = GameLogic.SHOTS_PER_ROW - 1;
        shoot(calm, 90, 0);
        for (int i = 0; i < GameLogic.HURRY_FRAMES; i++) {
            calm.resolveShot(false, null);
        }
        assertFalse(sounds.contains(GameLogic.HURRY));
        assertEquals(0, calm.compressorSteps);
    }

    @Test
    public void bubbleStuckBelowTheLineLoses() {
        GameLogic g = game("01234567");
        g.compressorSteps = GameLogic.LINE - 1;          // row 1 now lies on the bottom line
        // The row holds eight colours, so the shot sticks without popping, below the line, which
        // is a loss.
        shoot(g, 90, 0);
        assertEquals(2, g.getBoardState());
        assertEquals(2, GameLogic.state);
        assertTrue(sounds.contains(GameLogic.LOSE));
        assertFalse(g.isReadyToFire());
    }

    @Test
    public void aimFollowsTheTouchAndIgnoresPointsBelowTheLauncher() {
        GameLogic g = game("0");
        // Drawing stores the scale and offset that setAim and resolveShot use to turn touch pixels
        // into game units: x = (px - 10) / 2, y = py / 2.
        g.draw(new android.graphics.Canvas(), 2.0, 10, 0);   // 2 px a unit, 10 px offset
        // Game point (218, 306) puts the launcher at (318, 406); dx = -100 and dy = 100 up give
        // atan2(100, -100) = 135 degrees.
        g.setAim(true, new double[]{10 + 2 * 218, 2 * 306});  // 100 left and 100 up of the launcher
        assertEquals(135, g.getLaunchAngle(), 0.001);
        // Game y 410 lies below the launcher's 406, so the aim is ignored and the angle stays 135.
        g.setAim(true, new double[]{10 + 2 * 500, 2 * 410});  // far right, just below it
        assertEquals(135, g.getLaunchAngle(), 0.001);
        // Game point (318, 470), straight below the launcher: no shot, and false comes back.
        assertFalse(g.resolveShot(true, new double[]{10 + 2 * 318, 2 * 470}));
        assertEquals(null, g.shot);
        // Game point (1000, 400) is 682 right and 6 up, about 0.5 degrees, which Constants clamps
        // to 1; a touch passed to resolveShot also fires.
        g.resolveShot(true, new double[]{10 + 2 * 1000, 2 * 400});
        assertEquals(1, g.getLaunchAngle(), 0.001);     // clamped by Constants
        assertTrue(g.shot != null);
    }

    @Test
    public void stateSavedAndRestored() {
        GameLogic g = game("0123");
        shoot(g, 60, 4);
        g.compressorSteps = 2;
        Bundle b = new Bundle();
        g.saveState(b);
        // A different layout, so matching grids can only come from the Bundle.
        GameLogic restored = game("7777 777");
        // Given the shared sprite vector, the one set() filled.
        restored.restoreState(b, sprites);
        assertArrayEquals(g.getGrid(), restored.getGrid());
        assertEquals(g.getCurrentColor(), restored.getCurrentColor());
        assertEquals(g.getNextColor(), restored.getNextColor());
        assertEquals(2, restored.compressorSteps);
        assertEquals(60, restored.getLaunchAngle(), 0.001);
    }

    @Test
    public void levelFileHoldsSevenHundredWinnableLayouts() {
        // Built from the application context, so it reads the bundled level file from index 0.
        LevelProgress levels = new LevelProgress(RuntimeEnvironment.getApplication(), 0);
        assertEquals(700, levels.getLevelCount());
        for (int n = 0; n < 700; n++) {
            levels.setLevel(n);
            byte[][] l = levels.getCurrentLevel();
            int bubbles = 0;
            for (int c = 0; c < 8; c++) {
                for (int r = 0; r < 12; r++) {
                    if (l[c][r] < 0) {
                        continue;
                    }
                    bubbles++;
                    // Colours 0 to 7 only, and no bubble below row 6.
                    assertTrue("level " + (n + 1), l[c][r] < 8 && r < 7);   // room above the line
                    // Even row r hangs from columns c and c + 1 of row r - 1, odd rows from c - 1
                    // and c; e.g. c = 0 on an odd row skips column -1 and checks column 0 only.
                    int d = r % 2 == 0 ? 0 : -1;     // each hangs from one of the two above it
                    assertTrue("level " + (n + 1), r == 0 || (c + d >= 0 && l[c + d][r - 1] >= 0)
                            || (c + d + 1 < 8 && l[c + d + 1][r - 1] >= 0));
                }
            }
            assertTrue(bubbles > 0);
        }
        levels.setLevel(699);
        // After the 700th layout the index wraps to the first.
        levels.nextLevel();
        assertEquals(0, levels.getIndex());

        // The blank line between the two layouts adds no level, so this pack holds two, and index
        // 1, the layout "7", is loaded first.
        LevelProgress custom = new LevelProgress("0123 -1\n\n7\n".getBytes(), 1);
        assertEquals(2, custom.getLevelCount());
        assertEquals(7, custom.getCurrentLevel()[0][0]);
        custom.setLevel(0);
        assertEquals(3, custom.getCurrentLevel()[3][0]);
        assertEquals(1, custom.getCurrentLevel()[2][1]);
        assertEquals(-1, custom.getCurrentLevel()[1][1]);
        // reset() goes back to the starting index 1, not to 0.
        custom.reset();
        assertEquals(1, custom.getIndex());
    }
}
