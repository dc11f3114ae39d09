/*
 * Draws an in-game settings dialog on a canvas: a horizontally centred background with four sprite
 * buttons stacked beneath its top edge, all scaled by screenHeight / 1000. A touch-down presses
 * the restart, next-level or resume sprite it lands on. A touch-up runs that button's action only
 * if the same button was pressed and the finger is still on it, then resets every button. The
 * actions call into the GallaTiaActivity passed to setActivity, so that call must come before any
 * tap. Detaching runs cleanUp, which nulls the background and the sprites, so drawing or touching
 * the view after that would fail.
 */
package com.gallatia.deluxe.wanguitl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.gallatia.deluxe.gallatia.GallaTiaActivity;
import com.gallatia.deluxe.config.GameConfig;
import com.gallatia.deluxe.util.BitmapLoader;
import com.gallatia.deluxe.utils.MusicManager;

import game.free.bubble.bubbleshooter.R;

public class SettingView extends BaseDialogView {

	private ButtonSprite nextLevelButton;
	private ButtonSprite restartButton;
	private ButtonSprite resumeButton;
	private ButtonSprite soundButton;
	private GallaTiaActivity activity;
	public Bitmap background;
	/**
	 * Ratio of the screen height to a 1000-pixel design height, set in loadBitmaps; for example, a
	 * height of 1920 gives 1.92.
	 */
	float scale=1;
	Paint paint;
	public SettingView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    init(context);
	}

	public SettingView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    init(context);
	}

	public SettingView(Context context) {
	    super(context);
	    init(context);
	}	
	
	/**
	 * Every field is null-checked and then nulled, so a second call releases nothing twice.
	 */
	@Override
	public void cleanUp()
	{
		Log.e("---->","cleanUp");
		if(background!=null)
		{
			background.recycle();
			background=null;			
		}
		activity=null;
		if (nextLevelButton != null) 
		{nextLevelButton.release();
		nextLevelButton = null;
		}
		
		if (restartButton != null) {
			restartButton.release();
			restartButton = null;
		}

		if (resumeButton != null) {
			resumeButton.release();
			resumeButton = null;
		}

		if (soundButton != null) {
			soundButton.release();
			soundButton = null;
		}
	}
	
	/**
	 * All three constructors end here, so the paint exists before loadBitmaps sets its text size.
	 */
	public void init(Context context){
		paint = new Paint();
		paint.setAntiAlias(true);
		Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		paint.setTypeface(font);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.WHITE);
		loadBitmaps(context);
	}
	
	public void loadBitmaps(Context context) {

		//scale to screen resolution
		scale = GameConfig.screenHeight / 1000f;
		paint.setTextSize(50*scale);
		paint.setTextAlign(Paint.Align.CENTER);
		Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		paint.setTypeface(font);
		background = BitmapLoader.load(context, R.drawable.settingbg, scale,
				scale);

		int width = background.getWidth();
		int height = background.getHeight();
		
		Bitmap[] bitmaps = new Bitmap[] {
				BitmapLoader.load(context, R.drawable.next_level_button, scale, scale),
				BitmapLoader.load(context, R.drawable.next_level_button_press, scale, scale) };
		
		// Centred by screenWidth/2f minus half the pressed image's width, where the halving is
		// integer division: width 1080 with a 301-pixel image gives 540 − 150 = 390.
		nextLevelButton = new ButtonSprite(bitmaps, GameConfig.screenWidth/2f-bitmaps[1].getWidth()/2, 300*scale);
		
		Bitmap[] restartBitmaps = new Bitmap[] {
				BitmapLoader.load(context, R.drawable.restart, scale, scale),
				BitmapLoader.load(context, R.drawable.restart2, scale, scale) };
		
		restartButton = new ButtonSprite(restartBitmaps, GameConfig.screenWidth/2f-restartBitmaps[1].getWidth()/2,400*scale);
		
		Bitmap[] resumeBitmaps = new Bitmap[] {
				BitmapLoader.load(context, R.drawable.resume_button, scale, scale),
				BitmapLoader.load(context, R.drawable.resume_button_press, scale, scale) };
		
		resumeButton = new ButtonSprite(resumeBitmaps, GameConfig.screenWidth/2f-resumeBitmaps[1].getWidth()/2, 500*scale);
		
		Bitmap[] soundBitmaps = new Bitmap[] {
				BitmapLoader.load(context, R.drawable.optsoundon, scale, scale) ,
				BitmapLoader.load(context, R.drawable.optsoundoff, scale, scale) };
		
		// Centred on the first (sound-on) image, unlike the other buttons, which use their pressed
		// image.
		soundButton = new ButtonSprite(soundBitmaps, GameConfig.screenWidth/2f-soundBitmaps[0].getWidth()/2, 200*scale);
		soundButton.setActive(MusicManager.isSound);
	}

	@Override
	public float getViewHeight() {
		// The scaled background's height; this fails once cleanUp has nulled the background.
		return background.getHeight();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		cleanUp();
	}

	@Override
	protected void onDraw(android.graphics.Canvas canvas) {
		// Turns on anti-aliasing and bitmap filtering for every draw on this canvas, so the scaled
		// bitmaps are smoothed.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		// Drawn at y 0 and centred horizontally like the buttons; it is drawn first so the buttons
		// paint over it.
		canvas.drawBitmap(background, GameConfig.screenWidth/2f-background.getWidth()/2, 0, paint);		
		nextLevelButton.draw(canvas, paint);
		restartButton.draw(canvas, paint);
		resumeButton.draw(canvas, paint);
		soundButton.draw(canvas, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float eventX = event.getX();
		float eventY = event.getY();

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			
			if (soundButton.contains(eventX, eventY)) {
				// the sound button toggles on release only
			} else if (restartButton.contains(eventX, eventY)) {
				restartButton.press();				
			} else if (nextLevelButton.contains(eventX, eventY)) {
				nextLevelButton.press();
			} else if (resumeButton.contains(eventX, eventY)) {
				resumeButton.press();
			}

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Both tests must hold, so sliding off a pressed button before lifting cancels its
			// action.
			if (soundButton.pressed && soundButton.contains(eventX, eventY)) {
				soundButton.press();
				MusicManager.isSound = soundButton.getFrame() == 0;// frame 0 is the "on" image
				MusicManager.getInstance().saveState();
			} else if (restartButton.pressed && restartButton.contains(eventX, eventY)) {
				// Requires setActivity to have been called, and fails after cleanUp. The message is
				// queued before the level restarts.
				activity.uiHandler.sendEmptyMessage(6);				
				activity.restartLevel();
			} else if (nextLevelButton.pressed && nextLevelButton.contains(eventX, eventY)) {
				// tryShoot runs before message 3 is queued; the resume button sends the same
				// message without calling it.
				activity.tryShoot();
				activity.uiHandler.sendEmptyMessage(3);
			} else if (resumeButton.pressed && resumeButton.contains(eventX, eventY)) {							
				activity.uiHandler.sendEmptyMessage(3);
			}			
			
			// Runs after every touch-up, whether or not an action fired, so the next gesture
			// starts with all buttons released.
			soundButton.reset();
			restartButton.reset();			
			restartButton.setActive(true);
			
			nextLevelButton.reset();
			resumeButton.reset();
			nextLevelButton.setActive(true);
			resumeButton.setActive(true);
		}else {
			// Moves, cancels and any other actions are consumed without a redraw.
			return true;
		}
		// Redraws only after a down or up, when a button's pressed state may have changed.
		invalidate();
		return true;
	}
	
	/**
	 * Must be called before any restart, next-level or resume tap, since those dereference this
	 * field.
	 */
	public void setActivity(GallaTiaActivity activity)
	{
		this.activity = activity;
	}

}
