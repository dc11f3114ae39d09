/*
 * Shows the game's levels as a paged grid, lets the player change page with four buttons or by
 * swiping, and opens the game for an unlocked level. onCreate reads the unlock progress from
 * preferences and sizes columns, rows and pages from the screen. It then builds the adapter, whose
 * constructor picks the starting page. Every page change clamps currentPage to 0..lastPage, calls
 * showPage, then sets the adapter on the grid again so it redraws and asks getCount again. Tapping
 * an unlocked level stores it in GameConfig.selectedLevel and posts a delayed message; the handler
 * then starts the game activity and finishes this one.
 */
package com.gallatia.deluxe.gallatia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallatia.deluxe.config.GameConfig;
import com.gallatia.deluxe.wanguitl.LevelItemView;
import com.gallatia.deluxe.wanguitl.ScreenUtils;
import com.lb.library.AndroidUtil;

import game.free.bubble.bubbleshooter.R;

public class LevelSelectorActivity extends Activity 
	implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener {

	/**
	 * Kept for loading animations in the listener callbacks.
	 */
	private Activity activity;
	private SharedPreferences prefs;
	private LevelAdapter adapter;
	private GridView gridView;
	/**
	 * Touch start and end points, shared by onTouch and onTouchEvent to measure a swipe.
	 */
	private float downX, downY, upX, upY;
	/**
	 * Default only; onCreate sets it to 102 or 120 and then stretches it to fill the row.
	 */
	private int columnWidth = 102;

	public static int pageSize;
	// Index of the last page
	public static int lastPage;
	public static int levelCount = 700;
	public static float scale;

	Button nextPageButton;
	Button prevPageButton;
	Button nextMorePageButton;
	Button prevMorePageButton;
	Handler handler;
	private Vibrator vibrator;

	/**
	 * Zero-based page index; each change path clamps it to 0..lastPage.
	 */
	int currentPage = 0;
	/**
	 * Count of levels already cleared: level n counts as unlocked when n <= unlockedLevel + 1, so
	 * the default 0 unlocks only level 1.
	 */
	int unlockedLevel = 0;
	
	@Override
	public void onClick(View v) {
		// Single steps move one page and the "more" buttons jump four. Example: with lastPage 34
		// and page 32, a four-page jump gives 36, which is clamped to 34.
		if (v.getId() == R.id.lvnextpage) {
			currentPage++;
			if (currentPage > lastPage)
				currentPage = lastPage;

		} else if (v.getId() == R.id.lvpewpage) {
			currentPage--;
			if (currentPage < 0)
				currentPage = 0;
		} else if (v.getId() == R.id.lvnextmorepage) {
			currentPage = currentPage + 4;
			if (currentPage > lastPage)
				currentPage = lastPage;
		} else if (v.getId() == R.id.lvpermorepage) {
			currentPage = currentPage - 4;

			if (currentPage < 0)
				currentPage = 0;
		} else
			return;
		// Setting the same adapter again makes the grid rebuild its cells, and getCount depends on
		// currentPage.
		adapter.showPage(currentPage);
		gridView.setAdapter(adapter);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		prefs = getSharedPreferences("frozenbubble",
				Activity.MODE_PRIVATE);

		unlockedLevel = prefs.getInt("Unlock_level", 0);
		GameConfig.unlockedLevel=unlockedLevel;
		// Must run before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.levelselector);

		ScreenUtils.setScreenScale( ScreenUtils.getScreenScale(this));
		int width = ScreenUtils.getUsableWidth(GameConfig.screenWidth);

		if (width > 550)
			columnWidth = 120;
		else
			columnWidth = 102;
		// Keeps a 10 px margin before the width is split into columns.
		width = width - 10;

		// Clamps the column count to 1..4. Example: width 710 becomes 700, 700 / 120 = 5, clamped
		// to 4, so each column is 175 px wide.
		int numberColumn = Math.max(1, Math.min(4, width / columnWidth));

		if (numberColumn != 0)
			columnWidth = width / numberColumn;

		// Each row takes 1.37 cell heights and the rows fill 85% of screenScale; the (int) casts
		// below keep only whole rows.
		double rowSize = 0.85 * GameConfig.screenScale / (1.37 * ScreenUtils.getCellSize( columnWidth));
		pageSize = numberColumn * (int) rowSize;
		// Keeps pageSize at least 1 so that the divisions by pageSize in this class cannot divide
		// by zero.
		pageSize = Math.max(1, pageSize);
		
		// Example: pageSize 24 gives 699 / 24 = 29, so pages run 0..29 and the last one holds
		// levels 697..700.
		lastPage = (levelCount - 1) / pageSize;
		// The integer division gives the whole column count, so 4 columns give about 1.33.
		scale = (float) (width / columnWidth) / 3;
		if (scale > 1.5)
			scale = 1.5f;

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		gridView = findViewById(R.id.grid_levelselector);
		gridView.setY(110.0f * GameConfig.screenScale / 960.0f);
		gridView.setColumnWidth( ScreenUtils.getCellSize( columnWidth));
		
		// Height of the whole rows as a fraction of screenScale. Below 0.7 the grid moves down to
		// sit centered in a 0.75 band; above 0.78 the negative term moves it up.
		float rowHeight = (float) (1.37 * ScreenUtils.getCellSize( columnWidth)) * (int) rowSize / GameConfig.screenScale;
		if (rowHeight < 0.7)
			gridView.setY(110.0f * GameConfig.screenScale / 960.0f + GameConfig.screenScale * (0.75f - rowHeight) / 2);
		else if (rowHeight > 0.78f)
			gridView.setY(110.0f * GameConfig.screenScale / 960.0f + GameConfig.screenScale * (0.78f - rowHeight) / 2);

		nextPageButton = findViewById(R.id.lvnextpage);
		nextPageButton.setOnClickListener(this);

		prevPageButton = findViewById(R.id.lvpewpage);
		prevPageButton.setOnClickListener(this);
		
		nextMorePageButton = findViewById(R.id.lvnextmorepage);
		nextMorePageButton.setOnClickListener(this);
		
		prevMorePageButton = findViewById(R.id.lvpermorepage);
		prevMorePageButton.setOnClickListener(this);
		
		
		gridView.setOnItemClickListener(this);
		gridView.setOnItemSelectedListener(this);
		gridView.setOnTouchListener(this);

		// Must come after the four buttons are found, because the constructor calls showPage,
		// which sets their state.
		adapter = new LevelAdapter(this);

		gridView.setAdapter(adapter);

		RelativeLayout buttonBar = findViewById(R.id.lvbtntop);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttonBar.getLayoutParams();

		// Sets the button bar height from screenScale: 60 below 900, 120 below 1500, 180
		// otherwise.
		int height = 120;
		if (GameConfig.screenScale < 900)
			height = 60;
		else if (GameConfig.screenScale < 1500)
			height = 120;
		else
			height = 180;
		params.height = height;
		buttonBar.setLayoutParams(params);

		// Runs on the thread that creates it. It reads only GameConfig.selectedLevel, which
		// onItemClick has set, and not the message's arg1.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				AndroidUtil.start(LevelSelectorActivity.this,GallaTiaActivity.class);
				finish();
			}
		};
	}

	@Override
	protected void onDestroy() {
		Log.e("Level", "onDestroy");
		super.onDestroy();

		if (nextPageButton != null) {
			GameConfig.releaseButton(nextPageButton);
			nextPageButton = null;
		}
		if (prevPageButton != null) {
			GameConfig.releaseButton(prevPageButton);
			prevPageButton = null;
		}
		if (nextMorePageButton != null) {
			GameConfig.releaseButton(nextMorePageButton);
			nextMorePageButton = null;
		}
		if (prevMorePageButton != null) {
			GameConfig.releaseButton(prevMorePageButton);
			prevMorePageButton = null;
		}
 
		// Detaching the background drawable's callback stops it keeping a reference to the view
		// after destroy.
		View root = findViewById(R.id.levelview);
		if (root != null) {
			Drawable drawable = root.getBackground();
			if (drawable != null) {
				drawable.setCallback(null);
			}
			root.setBackgroundDrawable(null);
		}
		if (gridView != null) {
			gridView.clearDisappearingChildren();
			gridView = null;
		}

		System.gc();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		v.setSelected(true);
		// position is zero-based and getLevelItem shifts it to the one-based key.
		LevelItem item = adapter.getLevelItem(position);

		if (item.isUnlocked()) {
			v.startAnimation(AnimationUtils.loadAnimation(activity,
					R.anim.levelselector_level_touch));

			Message message = new Message();
			// Converts the one-based level shown in the grid to a zero-based index.
			message.arg1 = item.getLevel() - 1;
			GameConfig.selectedLevel = message.arg1;
			// The 80 ms delay lets the touch animation start before this activity finishes.
			handler.sendMessageDelayed(message, 80);
		} else {
			// A locked level vibrates for 100 ms and plays the locked animation instead of
			// starting.
			vibrator.vibrate(100);
			v.startAnimation(AnimationUtils.loadAnimation(activity,
					R.anim.levelselector_level_locked));
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back returns to the Splash activity and closes this one, not just popping the stack.
			AndroidUtil.start(this,Splash.class);
			finish();
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		}

		// Consuming ACTION_MOVE keeps the grid from acting on drags, so only the lift counts.
		if (event.getAction() == MotionEvent.ACTION_MOVE)
			return true;

		if (event.getAction() == MotionEvent.ACTION_UP) {
			upX = event.getX();
			upY = event.getY();

			// A horizontal swipe of more than 80 px to the left goes forward. At either end it
			// returns without animating or redrawing, and the grid gets the lift as a cancel, so
			// it does not take the swipe for a touch on a level.
			if (downX - upX > 80) {
				currentPage++;
				if (currentPage > lastPage) {
					currentPage = lastPage;
					event.setAction(MotionEvent.ACTION_CANCEL);
					return false;
				}

				view.startAnimation(AnimationUtils.loadAnimation(activity,
						R.anim.nextpage));

			} else if (upX - downX > 80) {
				currentPage--;
				if (currentPage < 0) {
					currentPage = 0;
					event.setAction(MotionEvent.ACTION_CANCEL);
					return false;
				}

				view.startAnimation(AnimationUtils.loadAnimation(activity,
						R.anim.prepage));
			} else
				return false;

			adapter.showPage(currentPage);
			gridView.setAdapter(adapter);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		}

		if (event.getAction() == MotionEvent.ACTION_MOVE)
			return true;

		if (event.getAction() == MotionEvent.ACTION_UP) {
			upX = event.getX();
			upY = event.getY();

			// Covers touches the activity receives outside the grid, with a 50 px threshold on
			// either axis. Up or left moves forward and is tested first, so a diagonal up-right
			// swipe also goes forward.
			if (downY - upY > 50 || downX - upX > 50) {
				currentPage++;
				if (currentPage > lastPage)
					currentPage = lastPage;
			} else if (upY - downY > 50 || upX - downX > 50) {
				currentPage--;
				if (currentPage < 0)
					currentPage = 0;
			} else
				return super.onTouchEvent(event);

			adapter.showPage(currentPage);
			gridView.setAdapter(adapter);
		}

		return super.onTouchEvent(event);
	}

	public class LevelAdapter extends BaseAdapter {

		private Activity activity;
		/**
		 * Holds only the current page, keyed 1..pageSize.
		 */
		private final SparseArray<LevelItem> levelItems = new SparseArray<LevelItem>();

		public LevelAdapter(Activity activity) {
			this.activity = activity;

			// Once every level is unlocked, start on the page of the last played level
			int ul = unlockedLevel;
			// Reaching levelCount - 1 cleared levels means every level is open, so the last played
			// level is used instead.
			if (ul >= (levelCount - 1)) {
				ul = prefs.getInt("PrePlay_level", ul);
			}
			// Example: 45 cleared levels with pageSize 20 gives page 2, showing 41..60, which
			// includes level 46, the next level to play.
			currentPage = ul / pageSize;

			showPage(currentPage);
		}

		public LevelItem getLevelItem(int position) {
			return levelItems.get(position + 1);
		}

		public void showPage(int page) {
			// Emptied first so no items from the previous page remain.
			levelItems.clear();

			// Fades and disables the back buttons on the first page and the forward buttons on the
			// last.
			if (page <= 0) {
				prevPageButton.setClickable(false);
				prevPageButton.setAlpha(0.5f);
				
				prevMorePageButton.setClickable(false);
				prevMorePageButton.setAlpha(0.5f);
				
			} else {
				prevPageButton.setClickable(true);
				prevPageButton.setAlpha(1.0f);
				
				prevMorePageButton.setClickable(true);
				prevMorePageButton.setAlpha(1.0f);
			}

			if (page >= lastPage) {
				nextPageButton.setClickable(false);
				nextPageButton.setAlpha(0.5f);
				
				nextMorePageButton.setClickable(false);
				nextMorePageButton.setAlpha(0.5f);
				
			} else {
				nextPageButton.setClickable(true);
				nextPageButton.setAlpha(1.0f);
				
				nextMorePageButton.setClickable(true);
				nextMorePageButton.setAlpha(1.0f);
			}

				TextView pageText = findViewById(R.id.leveltext);
				// Example: page 34 with pageSize 20 shows "681 - 700"; min caps the upper bound at
				// levelCount.
				pageText.setText(String.valueOf((pageSize * page) + 1) + " - "
						+ String.valueOf(Math.min(levelCount, pageSize + page
								* pageSize)));
			

			for (int i = 1; i <= pageSize; i++) {
				// Stops at levelCount, so the last page may have fewer items.
				if (pageSize * page + i > levelCount)
					return;

				levelItems.put(i, new LevelItem(pageSize * page + i, pageSize
						* page + i <= unlockedLevel + 1));
			}
		}

		@Override
		public int getCount() {
			// Only correct while currentPage is the page that showPage last built; every caller
			// sets the two together.
			if (currentPage == lastPage)
				return levelCount - (lastPage * pageSize);
			else
				return pageSize;
		}

		@Override
		public Object getItem(int position) {
			return getLevelItem(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final LevelItem item = getLevelItem(position);

				// Builds a new LevelItemView for every call and ignores convertView.
				final LevelItemView levelItemView = new LevelItemView(activity);
				levelItemView.setLevel(item.getLevel(), item.isUnlocked());
				return levelItemView;
			

		}

	}

	/**
	 * Pairs a one-based level number with its unlock state; both are fixed at construction.
	 */
	public class LevelItem {

		private int level;
		private boolean unlocked;

		public LevelItem(int level, boolean unlocked) {
			this.level = level;
			this.unlocked = unlocked;
		}

		public int getLevel() {
			return level;
		}

		public boolean isUnlocked() {
			return unlocked;
		}

	}
}
