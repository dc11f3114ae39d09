/*
 * Draws one tile of the level selector: the level number near the bottom and either a padlock in
 * the middle or a small picture of the level's bubble grid. The constructor derives a scale from
 * the bg_s background and uses it to prepare the eight bubble bitmaps and the padlock. setLevel
 * loads the grid through LevelProgress and sets the lock state, and draw reads both. onMeasure
 * keeps each tile at a 116 : 159 width-to-height ratio.
 */
package com.gallatia.deluxe.wanguitl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.gallatia.deluxe.arcade.LevelProgress;
import com.gallatia.deluxe.config.GameConfig;
import com.gallatia.deluxe.gallatia.LevelSelectorActivity;
import com.gallatia.deluxe.util.BitmapLoader;
import game.free.bubble.bubbleshooter.R;

public class LevelItemView extends ImageView implements View.OnTouchListener {

	// ---- the displayed level
	private int curLevel;

	// ---- true if the level is unlocked
	private Boolean isUnlocked = false;

	private Paint mPaint = null;

	// ---- the locked image
	private Bitmap lockedImage;

	// ------ LevelProgress object
	private LevelProgress levelManager;

	// ---- the level
	byte currentLevel[][];

	// ---- the Device in use
	Context context;

	// ---- bitmap for draw the level
	private Bitmap[] bubbles;
	private Bitmap bgimage;

	public LevelItemView(Context context) {
		super(context);

		this.context = context;

		bgimage = BitmapLoader.load(context, R.drawable.bg_s, 1f, 1f);

		setBackgroundResource(R.drawable.bg_s);
		setOnTouchListener(this);

		// The selector's scale squared, for example 1.2 gives 1.44.
		factor = LevelSelectorActivity.scale * LevelSelectorActivity.scale;
		// Half the screen width over the background's width, then divided by factor. For example,
		// a 720 px screen, a 180 px background and a factor of 1.44 give 2 / 1.44, about 1.39.
		scale = (float) (1.0 * GameConfig.screenWidth / bgimage.getWidth() * 0.5);
		scale /= factor;

		Matrix bubbleMatrix = new Matrix();
		// Bubbles and padlock are scaled by half the view scale, so a 14 px bubble ends up 7 *
		// scale wide, the same step draw uses between grid cells.
		bubbleMatrix.postScale(scale / 2, scale / 2);

		bubbles = new Bitmap[8];

		// Each source is cropped to its top-left 14 x 14 pixels before scaling, and the array
		// index matches the colour values stored in the level grid.
		bubbles[0] = Bitmap.createBitmap(
				BitmapLoader.load(context, R.drawable.b_0), 0, 0, 14, 14,
				bubbleMatrix, true);
		bubbles[1] = Bitmap.createBitmap(
				BitmapLoader.load(context, R.drawable.b_1), 0, 0, 14, 14,
				bubbleMatrix, true);
		bubbles[2] = Bitmap.createBitmap(
				BitmapLoader.load(context, R.drawable.b_2), 0, 0, 14, 14,
				bubbleMatrix, true);
		bubbles[3] = Bitmap.createBitmap(
				BitmapLoader.load(context, R.drawable.b_3), 0, 0, 14, 14,
				bubbleMatrix, true);
		bubbles[4] = Bitmap.createBitmap(
				BitmapLoader.load(context, R.drawable.b_4), 0, 0, 14, 14,
				bubbleMatrix, true);
		bubbles[5] = Bitmap.createBitmap(
				BitmapLoader.load(context, R.drawable.b_5), 0, 0, 14, 14,
				bubbleMatrix, true);
		bubbles[6] = Bitmap.createBitmap(
				BitmapLoader.load(context, R.drawable.b_6), 0, 0, 14, 14,
				bubbleMatrix, true);
		bubbles[7] = Bitmap.createBitmap(
				BitmapLoader.load(context, R.drawable.b_7), 0, 0, 14, 14,
				bubbleMatrix, true);

		lockedImage = Bitmap.createBitmap(
				BitmapLoader.load(context, R.drawable.locked), 0, 0, 90,
				92, bubbleMatrix, true);

		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(scale * 11);
	}

	/*
	 * set the level to display
	 */

	public void setLevel(int level, boolean unlocked) {
		curLevel = level;

		// Level numbers start at 1 while LevelProgress takes a zero-based index, so levels 0 and 1
		// both load index 0.
		if (curLevel > 0)
			levelManager = new LevelProgress(context, curLevel - 1);
		else
			levelManager = new LevelProgress(context, curLevel);

		// The grid is indexed [column][row]. draw reads 8 columns and 12 rows, where -1 marks an
		// empty cell and any other value must be 0 to 7.
		currentLevel = levelManager.getCurrentLevel();
		isUnlocked = unlocked;
	}

	/*
	 * draws the view
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// Moves left by about a third of the text size per digit to roughly centre the number,
		// after halving the width as an integer. For level 12 at text size 22, the text starts
		// 14.52 px left of the middle.
		float textX = this.getWidth() / 2 - ("" + curLevel).length() * 0.33f
				* mPaint.getTextSize();
		float textY = this.getHeight() * 0.91f;

		canvas.drawText("" + curLevel, textX, textY, mPaint);

		if (!isUnlocked) {
			canvas.drawBitmap(lockedImage, this.getWidth() / 2
					- lockedImage.getWidth() / 2, this.getHeight() / 2
					- lockedImage.getHeight() / 2, mPaint);
		} else {
			// draw the bubbles

			float startX = this.getWidth() / 2 - 28f * scale;
			// startX sits 28*scale, four bubble widths, left of center so the 8 columns are
			// centered.
			float startY = 10f * scale;

			float bubbleWidth = 7f * scale;

			// Odd rows start at column 1 and are pulled left by half a bubble, so even rows hold 8
			// bubbles and odd rows 7, sitting between them.
			for (int j = 0; j < 12; j++) {
				for (int i = j % 2; i < 8; i++) {

					if (currentLevel[i][j] != -1) {

						canvas.drawBitmap(bubbles[currentLevel[i][j]] , i * bubbleWidth
								+ startX - j % 2 * bubbleWidth / 2.0f, j * bubbleWidth
								+ startY, mPaint);
					}
				}
			}
		}
	}

	float factor, scale;

	// ---------- overide onMeasure and onMinimumHeight to make the view size
	// set right we change the rect to 116 : 159

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width comes from the parent's spec, and the height is then forced to width * 159 /
		// 116, truncated; for example, 200 px wide gives 274 px tall.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		int childWidthSize = getMeasuredWidth();
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
				MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec
				.makeMeasureSpec((int) (childWidthSize * 159f / 116f),
						MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public int getMinimumHeight() {
		return 20;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

		}

		if (event.getAction() == MotionEvent.ACTION_UP) {

		}

		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
		}
		return false;
	}
}
