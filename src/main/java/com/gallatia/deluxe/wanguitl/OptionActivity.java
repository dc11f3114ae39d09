/*
 * Shows the options screen, where six buttons flip game settings and each button's image mirrors a
 * static flag in MusicManager or GameConfig. onCreate sets up the window and background and sizes
 * the top spacer from the scaled screen height. It then wires every button to onClick, opens the
 * preferences, loads the stored values and paints the buttons. Each click flips one flag, writes
 * it, reloads the GameConfig values and repaints, so the images always follow the flags. Both the
 * back button and the back key open Splash and close this screen.
 */
package com.gallatia.deluxe.wanguitl;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gallatia.deluxe.gallatia.Splash;
import com.gallatia.deluxe.config.GameConfig;
import com.gallatia.deluxe.util.BitmapLoader;
import com.gallatia.deluxe.utils.MusicManager;
import com.lb.library.AndroidUtil;

import game.free.bubble.bubbleshooter.R;

/**
 * Options screen. Each toggle flips a static flag in MusicManager or GameConfig and commits it at
 * once to the "frozenbubble" preferences, so the choice survives leaving the screen.
 */
public class OptionActivity extends Activity implements OnClickListener{

	// UI
	private Button musicButton;
	private Button soundButton;
	private Button colorButton;
	private Button screenButton;
	private Button backButton;
	private Button tiButton;
	
	/**
	 * Opened in onCreate on the same "frozenbubble" file that loadSettings reads, so each value
	 * onClick writes is read straight back by the loadSettings call at the end of onClick.
	 */
	private SharedPreferences prefs;
	AdController adController ;
	/**
	 * Only reads the flags, so it must run after every change to them. gameMode 0 shows the
	 * color-off image and any other value shows color-on; dontRushMe false shows the ti-on image
	 * and true shows ti-off.
	 */
	private void updateButtons() {
		
		if(MusicManager.isMusic){
			musicButton.setBackgroundResource(R.drawable.optmusicon);
		}else{
			musicButton.setBackgroundResource(R.drawable.optmusicoff);
		}
		
		if(GameConfig.fullscreen){
			screenButton.setBackgroundResource(R.drawable.optscreenon);
		}else{
			screenButton.setBackgroundResource(R.drawable.optscreenoff);
		}
		
		if(MusicManager.isSound){
			soundButton.setBackgroundResource(R.drawable.optsoundon);
		}else{
			soundButton.setBackgroundResource(R.drawable.optsoundoff);
		}
		
		if(GameConfig.gameMode==0){
			colorButton.setBackgroundResource(R.drawable.optcoloroff);
		}else{
			colorButton.setBackgroundResource(R.drawable.optcoloron);
		}
		
		if(GameConfig.dontRushMe==false){
			tiButton.setBackgroundResource(R.drawable.opttion);
		}else{
			tiButton.setBackgroundResource(R.drawable.opttioff);
		}
	}
	
	/**
	 * Restores only dontRushMe, fullscreen and gameMode, with defaults false, true and 0. musicOn
	 * and soundOn are not read here, so their in-memory MusicManager values stand.
	 */
	public void loadSettings(){
		SharedPreferences sp = getSharedPreferences("frozenbubble", MODE_PRIVATE);
		GameConfig.dontRushMe = sp.getBoolean("dontRushMe",false);
		GameConfig.fullscreen  = sp.getBoolean("fullscreen",true);
		GameConfig.gameMode  = sp.getInt("gameMode",0);
		
	}

	@Override
	public void onClick(View v) {
		// An id that matches no case still reaches the reload and repaint below, leaving every
		// flag as it was.
		switch (v.getId()) {
		case R.id.musicButton:
			MusicManager.isMusic = !MusicManager.isMusic;
			prefs.edit().putBoolean("musicOn",MusicManager.isMusic).commit();
			break;
		case R.id.soundButton:
			MusicManager.isSound = !MusicManager.isSound;
			prefs.edit().putBoolean("soundOn",MusicManager.isSound).commit();
			break;
		case R.id.colorButton:
			// Any gameMode other than 0 goes back to 0 rather than being incremented, so a stored
			// 2 becomes 0 and 0 becomes 1.
			if(GameConfig.gameMode==0){
				GameConfig.gameMode = 1;
			}else{
				GameConfig.gameMode = 0;
			}
			prefs.edit().putInt("gameMode",GameConfig.gameMode).commit();
			break;
		case R.id.backButton:
			// Splash is started before this activity finishes; the back key below does the same
			// two steps in the reverse order.
			AndroidUtil.start(this, Splash.class);
			finish();
			break;
        case R.id.screenButton:
        	GameConfig.fullscreen = !GameConfig.fullscreen;
            prefs.edit().putBoolean("fullscreen",GameConfig.fullscreen).commit();
			break;
        case R.id.tiButton:
        	GameConfig.dontRushMe = !GameConfig.dontRushMe; 
            prefs.edit().putBoolean("dontRushMe",GameConfig.dontRushMe).commit();
			break;
		}
		// commit() has already stored the new value, so this reload returns what was just written.
		// After a music or sound click it rereads GameConfig values that did not change.
		loadSettings();
		updateButtons();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, or Android throws because window features cannot be
		// requested once content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
		setContentView(R.layout.option);
		findViewById(R.id.optid).setBackgroundDrawable(new BitmapDrawable(getResources(),BitmapLoader.load(getApplicationContext(), R.drawable.optionbg)));
		ScreenUtils.init(ScreenUtils.getDisplay(OptionActivity.this));
		RelativeLayout buttonBar = findViewById(R.id.optbtntop);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) buttonBar.getLayoutParams();
		// top spacing grows with the scaled screen height
		float topSpacing;
		// For example, a scaled height of 720 falls in the middle band and gets a spacer of
		// toPixels(10), while any value of 1000 or more gets toPixels(100).
		if(ScreenUtils.scale(GameConfig.screenHeight) < 500){
			topSpacing = 0;
		}else if(ScreenUtils.scale(GameConfig.screenHeight) < 1000){
			topSpacing = 10;
		}else{
			topSpacing = 100;
		}
		params.height = ScreenUtils.toPixels(topSpacing);
		buttonBar.setLayoutParams(params);
		
		// UI
		musicButton = findViewById(R.id.musicButton);
		musicButton.setOnClickListener(this);
		soundButton = findViewById(R.id.soundButton);
		soundButton.setOnClickListener(this);
		colorButton = findViewById(R.id.colorButton);
		colorButton.setOnClickListener(this);
		screenButton = findViewById(R.id.screenButton);
		screenButton.setOnClickListener(this);
		backButton = findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		tiButton = findViewById(R.id.tiButton);
		tiButton.setOnClickListener(this);
		// Must be set before a click arrives, since onClick writes through it; clicks are only
		// delivered after onCreate returns.
		prefs = getSharedPreferences("frozenbubble", MODE_PRIVATE);
		
		loadSettings();
		updateButtons();
		
		adController = new AdController(this);
		adController.load();
		adController.show();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key event is still passed to super afterwards, so Back also gets the platform's
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			AndroidUtil.start(this, Splash.class);
		}
		return super.onKeyDown(keyCode, event);
	}

}
