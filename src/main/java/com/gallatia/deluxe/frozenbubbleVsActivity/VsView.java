package com.gallatia.deluxe.frozenbubbleVsActivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.gallatia.deluxe.arcade.GameLogic;
import com.gallatia.deluxe.arcade.LevelProgress;
import com.gallatia.deluxe.core.BitmapDrawer;
import com.gallatia.deluxe.core.Sprite;
import com.gallatia.deluxe.gallatia.StatusPanel;
import com.gallatia.deluxe.util.BitmapLoader;

import game.free.bubble.bubbleshooter.R;

import java.util.Random;
import java.util.Vector;

/**
 * The versus screen: two boards of the shared engine side by side, board i in the i-th half of
 * the view (the player's id and the computer's id pick the half). A plain View: a Handler on the
 * main thread runs one engine frame on both boards every 40 ms and then invalidates, so touches,
 * frames and drawing never overlap. Board sprites are loaded at the scale at which the 640 x 480
 * board's middle column fills half the width, about half the arcade's.
 */
public class VsView extends View implements Runnable {
	/** The computer fires every 37 frames of 40 ms, about every 1.5 s. */
	static final int CPU_FRAMES = 37;

	private final FrozenBubble activity;
	private final int me, cpu;
	private final Handler handler = new Handler();
	private final Random random = new Random();
	private final Vector<Sprite> sprites = new Vector<Sprite>();
	private final Vector<Integer> resIds = new Vector<Integer>();
	private final Sprite[] bubbles, colourblindBubbles, frozenBubbles;
	private final Sprite background, blinkBubble, winPanel, losePanel, hurryBanner, penguins, compressor,
			compressorBody, launcher;
	private final StatusPanel statusPanel;
	final GameLogic[] boards = new GameLogic[2];
	private double scale;
	private boolean running, over, shootPending;
	private double[] aimPoint;
	private int cpuFrames;

	public VsView(FrozenBubble activity, int myPlayerId, int opponentId) {
		super(activity);
		this.activity = activity;
		me = myPlayerId;
		cpu = opponentId;
		background = sprite(R.drawable.background);
		bubbles = sprites(R.drawable.bubble_1, R.drawable.bubble_2, R.drawable.bubble_3, R.drawable.bubble_4,
				R.drawable.bubble_5, R.drawable.bubble_6, R.drawable.bubble_7, R.drawable.bubble_8);
		colourblindBubbles = sprites(R.drawable.bubble_colourblind_1, R.drawable.bubble_colourblind_2,
				R.drawable.bubble_colourblind_3, R.drawable.bubble_colourblind_4, R.drawable.bubble_colourblind_5,
				R.drawable.bubble_colourblind_6, R.drawable.bubble_colourblind_7, R.drawable.bubble_colourblind_8);
		frozenBubbles = sprites(R.drawable.frozen_1, R.drawable.frozen_2, R.drawable.frozen_3, R.drawable.frozen_4,
				R.drawable.frozen_5, R.drawable.frozen_6, R.drawable.frozen_7, R.drawable.frozen_8);
		blinkBubble = sprite(R.drawable.bubble_blink);
		winPanel = sprite(R.drawable.win_panel);
		losePanel = sprite(R.drawable.lose_panel);
		hurryBanner = sprite(R.drawable.hurry);
		penguins = sprite(R.drawable.penguins);
		compressor = sprite(R.drawable.compressor);
		compressorBody = sprite(R.drawable.compressor_body);
		launcher = sprite(R.drawable.launcher);
		statusPanel = new VsStatusPanel(activity);
		newMatch();
	}

	private Sprite sprite(int resId) {
		Sprite sprite = new Sprite(sprites.size());
		sprites.add(sprite);
		resIds.add(resId);
		return sprite;
	}

	private Sprite[] sprites(int... ids) {
		Sprite[] group = new Sprite[ids.length];
		for (int i = 0; i < ids.length; i++) {
			group[i] = sprite(ids[i]);
		}
		return group;
	}

	/**
	 * Both boards from the same layout of the built-in pack, picked at random. The fixed bubbles,
	 * the setting and next buttons and the pause panel are the other modes': the versus has none.
	 */
	public void newMatch() {
		LevelProgress levelData = new LevelProgress(getContext(), 0);
		levelData.setLevel(random.nextInt(levelData.getLevelCount()));
		for (int i = 0; i < 2; i++) {
			boards[i] = new GameLogic(background, bubbles, colourblindBubbles, frozenBubbles, null, blinkBubble,
					winPanel, losePanel, hurryBanner, penguins, compressor, compressorBody, launcher, statusPanel,
					levelData, null, null, null);
		}
		shootPending = false;
		cpuFrames = 0;
		over = false;
		start();
		invalidate();
	}

	public void start() {
		if (!running && !over) {
			running = true;
			handler.postDelayed(this, 40);
		}
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(this);
	}

	public void release() {
		stop();
		statusPanel.release();
		for (Sprite sprite : sprites) {
			sprite.recycle();
		}
	}

	/** One frame: the player's pending shot, the computer's turn, then the match's end. */
	@Override
	public void run() {
		if (!running) {
			return;
		}
		boards[me].resolveShot(shootPending, aimPoint);
		shootPending = false;
		if (++cpuFrames >= CPU_FRAMES && boards[cpu].isReadyToFire()) {
			cpuFrames = 0;
			boards[cpu].setLaunchAngle(chooseAngle(boards[cpu], random));
			boards[cpu].fire();
		}
		boards[cpu].resolveShot(false, null);
		int mine = boards[me].getBoardState();
		int his = boards[cpu].getBoardState();
		if (mine != 0 || his != 0) {
			running = false;
			over = true;
			activity.showResult(mine == 1 || his == 2);
		} else {
			handler.postDelayed(this, 40);
		}
		invalidate();
	}

	/**
	 * The computer's aim: of the angles from 10 to 170 degrees, tried from straight up outwards
	 * (90, 88, 92, 86, ...), the first whose shot lands beside the most bubbles of its colour; a
	 * random one when none lands beside any.
	 */
	static double chooseAngle(GameLogic game, Random random) {
		byte[][] grid = game.getGrid();
		double best = 10 + random.nextInt(161);
		int most = 0;
		for (int i = 0; i <= 80; i++) {
			int angle = i % 2 == 0 ? 90 + i : 89 - i;
			int[] spot = game.predictLanding(angle);
			if (spot != null) {
				int count = sameColourNeighbours(grid, spot[0], spot[1], game.getCurrentColor());
				if (count > most) {
					most = count;
					best = angle;
				}
			}
		}
		return best;
	}

	/** Odd rows sit half a bubble left, so their neighbours above and below are c-1 and c. */
	static int sameColourNeighbours(byte[][] grid, int col, int row, int colour) {
		int shift = row % 2 == 0 ? 0 : -1;
		int[][] around = { { -1, 0 }, { 1, 0 }, { shift, -1 }, { shift + 1, -1 }, { shift, 1 }, { shift + 1, 1 } };
		int count = 0;
		for (int[] d : around) {
			int c = col + d[0];
			int r = row + d[1];
			if (c >= 0 && c < grid.length && r >= 0 && r < grid[c].length && grid[c][r] == colour) {
				count++;
			}
		}
		return count;
	}

	/** Touches aim and shoot on the player's half only; the computer's half ignores them. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int half = getWidth() / 2;
		if (!running || event.getX() < me * half || event.getX() >= (me + 1) * half) {
			return true;
		}
		aimPoint = new double[] { event.getX(), event.getY() };
		if (event.getAction() == MotionEvent.ACTION_UP) {
			shootPending = true;
		} else {
			boards[me].setAim(true, aimPoint);
		}
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		scale = Math.min(w / 1280.0, h / 960.0);
		for (int i = 0; i < sprites.size(); i++) {
			int resId = resIds.get(i);
			Bitmap bitmap = resId == R.drawable.launcher ? BitmapLoader.load(getContext(), resId, 1.2f, 1.2f)
					: BitmapLoader.load(getContext(), resId);
			Sprite sprite = sprites.get(i);
			sprite.recycle();
			sprite.bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
			if (sprite.bitmap != bitmap) {
				bitmap.recycle();
			}
		}
	}

	/** Each board centred in its half and clipped to it. */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRGB(0, 0, 0);
		if (scale == 0) {
			return;
		}
		int half = getWidth() / 2;
		for (int i = 0; i < 2; i++) {
			canvas.save();
			canvas.clipRect(i * half, 0, (i + 1) * half, getHeight());
			int dx = (int) (i * half + (half - 1280 * scale) / 2);
			int dy = (int) ((getHeight() - 960 * scale) / 2);
			BitmapDrawer.draw(background, 0, 0, canvas, scale, dx, dy);
			boards[i].draw(canvas, scale * 2, dx, dy);
			canvas.restore();
		}
	}

	/** The engine's effects through the versus SoundManager (same ids, 0 applause to 9 whip). */
	static class VsStatusPanel extends StatusPanel {
		private final SoundManager sounds;

		VsStatusPanel(Context context) {
			sounds = new SoundManager(context);
		}

		@Override
		public void playSound(int sound) {
			sounds.playSound(sound);
		}

		@Override
		public void release() {
			sounds.cleanUp();
		}
	}
}
