/*
 * Opens LevelSelectorActivity the way the main menu does, with a chosen unlock level stored in the
 * "frozenbubble" preferences, and checks its paged grid of 700 levels. Tests touch grid items,
 * page buttons and swipes, then read the page label, the adapter's items and what the activity
 * started or vibrated. Previews are checked by counting the bitmaps a view draws on a counting
 * canvas.
 */
package com.gallatia.deluxe.gallatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.gallatia.deluxe.arcade.LevelProgress;
import com.gallatia.deluxe.config.GameConfig;

import game.free.bubble.bubbleshooter.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class LevelSelectorActivityTest {

	@Before
	public void setUp() {
		// ShadowMediaPlayer needs media info for each data source before a player can be prepared;
		// every source gets empty info.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		// A static flag of Splash, set before each test because static state outlives a test.
		Splash.firstRun = true;
	}

	private LevelSelectorActivity fromMenu(int unlockedLevel) {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Stored before the click, so the selector sees this unlock level.
		splash.getSharedPreferences("frozenbubble", 0).edit().putInt("Unlock_level", unlockedLevel).commit();
		splash.findViewById(R.id.selectLevelButton).performClick();
		// Built from the intent Splash started, as the system would start it.
		LevelSelectorActivity selector = Robolectric
				.buildActivity(LevelSelectorActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		// Runs the work the selector posted while starting.
		shadowOf(Looper.getMainLooper()).idle();
		return selector;
	}

	private static String label(LevelSelectorActivity a) {
		return ((TextView) a.findViewById(R.id.leveltext)).getText().toString();
	}

	private static boolean open(GridView grid, int position) {
		return ((LevelSelectorActivity.LevelItem) grid.getAdapter().getItem(position)).isUnlocked();
	}

	private static void touch(LevelSelectorActivity a, GridView grid, int position) {
		View item = grid.getAdapter().getView(position, null, grid);
		grid.performItemClick(item, position, 0);
		// Lets posted reactions to the click, such as the vibration or the start of the puzzle,
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void openLevelsStartThePuzzleAndLockedOnesVibrate() {
		// With a page size of 20, say, 30 opens page 1 labelled "21 - 40", and position 10 on it
		// is level 30, the furthest unlocked.
		for (int unlocked : new int[] { 0, 30 }) {
			LevelSelectorActivity selector = fromMenu(unlocked);
			GridView grid = (GridView) selector.findViewById(R.id.grid_levelselector);
			int size = LevelSelectorActivity.pageSize;
			int page = unlocked / size;
			int first = page * size + 1;
			assertEquals(first + " - " + (first + size - 1), label(selector));
			int lastOpen = unlocked % size;
			assertTrue(open(grid, lastOpen));
			assertFalse(open(grid, lastOpen + 1));

			// The first locked item: a 100 ms vibration and nothing started.
			touch(selector, grid, lastOpen + 1);
			Vibrator vibrator = (Vibrator) selector.getSystemService(Context.VIBRATOR_SERVICE);
			assertEquals(100, shadowOf(vibrator).getMilliseconds());
			assertNull(shadowOf(selector).getNextStartedActivity());

			touch(selector, grid, lastOpen);
			// The unlocked level is stored as a 0-based index.
			assertEquals(unlocked, GameConfig.selectedLevel);
			assertEquals(GallaTiaActivity.class.getName(),
					shadowOf(selector).getNextStartedActivity().getComponent().getClassName());
			assertTrue(selector.isFinishing());
		}
	}

	@Test
	public void pageButtonsAndSwipesStopAtTheEndsAndBackReturnsToMenu() {
		LevelSelectorActivity selector = fromMenu(0);
		GridView grid = (GridView) selector.findViewById(R.id.grid_levelselector);
		Button prev = (Button) selector.findViewById(R.id.lvpewpage);
		Button prevMore = (Button) selector.findViewById(R.id.lvpermorepage);
		Button next = (Button) selector.findViewById(R.id.lvnextpage);
		Button nextMore = (Button) selector.findViewById(R.id.lvnextmorepage);
		int size = LevelSelectorActivity.pageSize;
		int last = LevelSelectorActivity.lastPage;
		// Levels run 0 to 699, so lastPage is the 0-based page holding the 700th.
		assertEquals(699 / size, last);
		// The first page has nothing before it.
		assertFaded(true, prev, prevMore);
		assertFaded(false, next, nextMore);

		// A rightward swipe on the first page stays on it and starts nothing.
		swipe(grid, 50, 250);
		assertEquals("1 - " + size, label(selector));
		assertNull(shadowOf(selector).getNextStartedActivity());
		swipe(grid, 250, 50);
		assertEquals((size + 1) + " - " + (2 * size), label(selector));
		// Back to the first page, then the "more" button jumps four pages ahead.
		prev.performClick();
		nextMore.performClick();
		assertEquals((4 * size + 1) + " - " + (5 * size), label(selector));

		// More jumps than there are pages; the extra presses, next and the swipe all stop at the
		// last page.
		for (int i = 0; i <= last / 4; i++)
			nextMore.performClick();
		next.performClick();
		swipe(grid, 250, 50);
		assertEquals((last * size + 1) + " - 700", label(selector));
		// The last page holds only what is left of 700.
		assertEquals(700 - last * size, grid.getAdapter().getCount());
		assertFaded(true, next, nextMore);
		assertFaded(false, prev, prevMore);
		prev.performClick();
		assertEquals(((last - 1) * size + 1) + " - " + (last * size), label(selector));

		selector.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Splash.class.getName(), shadowOf(selector).getNextStartedActivity().getComponent().getClassName());
		assertTrue(selector.isFinishing());
	}

	@Test
	public void previewDrawsTheLevelsBubblesOrTheLock() {
		LevelSelectorActivity selector = fromMenu(0);
		GridView grid = (GridView) selector.findViewById(R.id.grid_levelselector);
		int bubbles = 0;
		// Counts the non-empty cells of level 0, the first open one.
		for (byte[] column : new LevelProgress(selector, 0).getCurrentLevel())
			for (byte b : column)
				if (b != -1)
					bubbles++;
		assertTrue(bubbles > 0);
		// Both draw the same background; the open level draws its bubbles where the locked one
		// draws the lock.
		int locked = bitmapsDrawn(grid.getAdapter().getView(1, null, grid));
		// The open preview draws one bitmap per bubble where the locked one draws a single lock,
		// so the counts differ by bubbles - 1.
		assertEquals(bubbles + locked - 1, bitmapsDrawn(grid.getAdapter().getView(0, null, grid)));
	}

	private static int bitmapsDrawn(View view) {
		int[] count = { 0 };
		// Only this four-argument drawBitmap is counted.
		view.draw(new Canvas(Bitmap.createBitmap(100, 140, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				count[0]++;
			}
		});
		return count[0];
	}

	private static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		// Down, move and up 50 ms apart, all at y 100.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 100, 0));
		// Gives the page change time to finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	private static void assertFaded(boolean faded, Button... buttons) {
		for (Button b : buttons) {
			// A faded button is at half alpha and does not take clicks.
			assertEquals(faded ? 0.5f : 1.0f, b.getAlpha(), 0.001f);
			assertEquals(!faded, b.isClickable());
		}
	}
}
