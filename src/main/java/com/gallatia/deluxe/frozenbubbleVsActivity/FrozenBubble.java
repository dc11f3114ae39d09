package com.gallatia.deluxe.frozenbubbleVsActivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.gallatia.deluxe.config.GameConfig;
import com.gallatia.deluxe.gallatia.Splash;
import com.gallatia.deluxe.utils.MusicManager;
import com.gallatia.deluxe.wanguitl.MenuDialog;
import com.lb.library.AndroidUtil;

import game.free.bubble.bubbleshooter.R;

/**
 * Versus the computer, started by Splash with myPlayerId, numPlayers, opponentId and gameLocale:
 * the player's board and the computer's (opponentId) in one VsView. When a board is cleared or
 * lost the result dialog offers a new match (its restart or next button) or the main menu.
 */
public class FrozenBubble extends Activity implements View.OnClickListener {
	VsView view;
	MenuDialog resultDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (GameConfig.fullscreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		// No score in the versus: the engine adds to the arcade's score only outside classic mode.
		GameConfig.classicMode = true;
		view = new VsView(this, getIntent().getIntExtra("myPlayerId", 1), getIntent().getIntExtra("opponentId", 0));
		setContentView(view);
	}

	void showResult(boolean isWin) {
		resultDialog = new MenuDialog(this, isWin, this);
		resultDialog.show();
	}

	@Override
	public void onClick(View v) {
		resultDialog.dismiss();
		if (v.getId() == R.id.mainmenu) {
			backToMenu();
		} else {
			view.newMatch();
		}
	}

	private void backToMenu() {
		AndroidUtil.start(this, Splash.class);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MusicManager.init(this);
		MusicManager.getInstance().playMusic(R.raw.ifcrystals);
		view.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MusicManager.getInstance().stopMusic();
		view.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		view.release();
	}
}
