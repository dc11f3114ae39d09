/*
 * Drives the two-player FrozenBubble activity with the local player on board 1 and the computer on
 * board 0. Taps go through the real view as pixels computed from game points by the view's own
 * layout, and time moves only when frames() idles the main looper. Tests either play shots or
 * rewrite a board with leavePair or by filling it, then let frames run and check the board state
 * and the result dialog.
 */
package com.gallatia.deluxe.frozenbubbleVsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.gallatia.deluxe.arcade.GameLogic;
import com.gallatia.deluxe.gallatia.Splash;

import game.free.bubble.bubbleshooter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class FrozenBubbleTest {
	private FrozenBubble activity;
	private VsView view;

	@Before
	public void start() {
		// ShadowMediaPlayer needs media info for each data source before a player can be prepared;
		// every source gets empty info.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		// Player 1 against opponent 0 in a two-player match, so boards[1] is the player's and
		// boards[0] the computer's.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrozenBubble.class)
				.putExtra("myPlayerId", 1).putExtra("numPlayers", 2).putExtra("opponentId", 0)
				.putExtra("gameLocale", 0);
		activity = Robolectric.buildActivity(FrozenBubble.class, intent).setup().get();
		view = activity.view;
		// Robolectric draws no view: one draw lays the boards out as the screen does, for the taps.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Runs n frames of 40 ms. */
	private void frames(int n) {
		for (int i = 0; i < n; i++) {
			// Idling the main looper 40 ms runs whatever frame work is due in that time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		}
	}

	/** A tap at game point (x, y) of board i, the way the view lays the boards out. */
	private void tap(int board, double x, double y) {
		// Each board gets half the width and fits a 1280 x 960 area scaled by the smaller ratio,
		// centred; e.g. a 2560 x 960 view gives scale 1 and half 1280, so board 1's point (318,
		// 100) lands at (1280 + 636, 200).
		double scale = Math.min(view.getWidth() / 1280.0, view.getHeight() / 960.0);
		int half = view.getWidth() / 2;
		float px = (float) ((int) (board * half + (half - 1280 * scale) / 2) + x * 2 * scale);
		float py = (float) ((int) ((view.getHeight() - 960 * scale) / 2) + y * 2 * scale);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, px, py, 0));
	}

	private static byte[][] copy(byte[][] grid) {
		byte[][] copy = new byte[grid.length][];
		for (int i = 0; i < grid.length; i++) {
			// Each column is cloned, so later changes to the board do not reach the copy.
			copy[i] = grid[i].clone();
		}
		return copy;
	}

	/** Leaves on the board only two bubbles, of the colour it shoots next, at the top left. */
	private static void leavePair(GameLogic board) {
		for (byte[] column : board.getGrid()) {
			Arrays.fill(column, (byte) -1);
		}
		// The next shot meets this pair in its own colour, so three pop and the board empties.
		board.getGrid()[0][0] = board.getGrid()[1][0] = (byte) board.getCurrentColor();
	}

	private boolean dialogShowsRestart() {
		return activity.resultDialog.findViewById(R.id.restart).getVisibility() == View.VISIBLE;
	}

	@Test
	public void bothSidesPlayAndTheComputerWinsTheMatch() {
		byte[][] mine = copy(view.boards[1].getGrid());
		byte[][] his = copy(view.boards[0].getGrid());
		tap(0, 318, 100); // on the computer's board: ignored
		// Game y 460 is below the launcher, so this tap does not fire.
		tap(1, 318, 460); // below the launcher: refused
		frames(1);
		// Still ready after a frame: neither earlier tap fired.
		assertTrue(view.boards[1].isReadyToFire());
		tap(1, 318, 100);
		// Gives the computer time to fire; the loop then waits, for at most 200 frames, until both
		// shots have stuck.
		frames(VsView.CPU_FRAMES);
		for (int i = 0; i < 200 && !(view.boards[0].isReadyToFire() && view.boards[1].isReadyToFire()); i++) {
			frames(1);
		}
		assertFalse(Arrays.deepEquals(mine, view.boards[1].getGrid()));
		assertFalse(Arrays.deepEquals(his, view.boards[0].getGrid()));

		leavePair(view.boards[0]);
		// The computer fires at its own pair; the 40 extra frames let the shot travel and pop.
		frames(VsView.CPU_FRAMES + 40);
		assertEquals(1, view.boards[0].getBoardState());
		assertTrue(activity.resultDialog.isShowing());
		assertTrue(dialogShowsRestart());
		activity.resultDialog.findViewById(R.id.restart).performClick();
		assertFalse(activity.resultDialog.isShowing());
		// Restart clears the finished state.
		assertEquals(0, view.boards[0].getBoardState());
	}

	@Test
	public void thePlayerWinsAndGoesBackToTheMenu() {
		GameLogic mine = view.boards[1];
		leavePair(mine);
		// chooseAngle is static, so it aims the player's board the way the computer aims its own.
		mine.setLaunchAngle(VsView.chooseAngle(mine, new Random()));
		mine.fire();
		frames(40);
		assertEquals(1, mine.getBoardState());
		// With the player winning, the dialog hides restart and offers the menu.
		assertFalse(dialogShowsRestart());
		activity.resultDialog.findViewById(R.id.mainmenu).performClick();
		assertEquals(Splash.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theComputerLosesWhenItsBoardFillsUp() {
		GameLogic his = view.boards[0];
		// A colour the computer is not about to shoot, so nothing it fires can pop.
		byte other = (byte) ((his.getCurrentColor() + 1) % 8);
		for (int r = 0; r < 12; r++) {
			// Odd rows start at column 1, filling rows 0 to 11 so the next bubble sticks below the
			// line.
			for (int c = r % 2; c < 8; c++) {
				his.getGrid()[c][r] = other;
			}
		}
		frames(VsView.CPU_FRAMES + 10);
		assertEquals(2, his.getBoardState());
		assertTrue(activity.resultDialog.isShowing());
		assertFalse(dialogShowsRestart());
	}

	@Test
	public void theComputerAimsBesideItsColour() {
		GameLogic board = view.boards[0];
		leavePair(board);
		// Two same-coloured neighbours at the predicted landing spot means the shot touches both
		// bubbles of the pair.
		int[] spot = board.predictLanding(VsView.chooseAngle(board, new Random()));
		assertEquals(2, VsView.sameColourNeighbours(board.getGrid(), spot[0], spot[1], board.getCurrentColor()));
	}
}
