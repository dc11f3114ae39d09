/*
 * Runs the bubble shooter game screen. It builds a GameView either from a custom-level byte array
 * carried in the launching intent or from the main layout, and hands it gameListener. Game-side
 * calls made through that listener reach uiHandler, which turns numeric message codes into the
 * end-of-round menu, the setting and line popups, ad refreshes and game continuation. Music starts
 * in every onResume and stops on pause, on the back key and on the main-menu button. The back key
 * and the main-menu button both finish this screen. tryShoot turns stored shot counts into skip
 * chances and spends them to jump a level.
 */
package com.gallatia.deluxe.gallatia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.gallatia.deluxe.config.GameConfig;
import com.gallatia.deluxe.util.AdUtils;
import com.gallatia.deluxe.utils.MusicManager;
import com.gallatia.deluxe.wanguitl.AdController;
import com.gallatia.deluxe.wanguitl.LineView;
import com.gallatia.deluxe.wanguitl.MenuDialog;
import com.gallatia.deluxe.wanguitl.PopupDialog;
import com.gallatia.deluxe.wanguitl.SettingView;
import com.prisario.ads.core.AdCallback;
import com.prisario.ads.core.extra.ExtraAdLoader;
import com.lb.library.AndroidUtil;

import game.free.bubble.bubbleshooter.R;

import java.util.Random;

public class GallaTiaActivity extends Activity {

	/**
	 * Replaced in onNewIntent and cleared in onDestroy; restartLevel, refreshLayout and tryShoot
	 * read it without a null check, so they expect a live view.
	 */
	private GameView gameView; 
	/**
	 * Taken from gameView.getThread() whenever a view is built; onSaveInstanceState writes through
	 * it and the back key stops it.
	 */
	private GameView.GameThread gameThread;
	private boolean musicReady = true;
	private SharedPreferences prefs;
	/**
	 * Set once a view is built from a "levels" extra; onNewIntent rebuilds only while this is
	 * false, so a later custom-level intent is ignored.
	 */
	private boolean customLevels = false;
	AdController adController ; 

	public GameCallback gameListener;
	{
		// Runs during construction, before onCreate attaches the listener; uiHandler is declared
		// further down but is read only when a callback fires, by which time it is set.
		gameListener = new GameCallback() {            
			public void postMessage(int message) {
				// uiHandler acts on codes 1 to 6 and 8; any other code is dropped.
				uiHandler.sendEmptyMessage(message);
			}

			// A won round shows the menu 900 ms later, a lost one at once. The handler reads
			// roundWon when the message arrives, not when it is sent.
			public void setRoundResult(boolean won) {
				roundWon = won;
				if (roundWon) {
					uiHandler.sendEmptyMessageDelayed(ROUND_ENDED, 900);
				} else {
					uiHandler.sendEmptyMessage(ROUND_ENDED);
				}
			}
		};
	}


	/**
	 * A new dialog replaces this each time showMenuDialog runs; onDestroy clears it.
	 */
	MenuDialog menuDialog; 
	private boolean roundWon = false;
	private static final int ROUND_ENDED = 1;
 	/**
 	 * Passed to MenuDialog; each handled button closes the menu before acting.
 	 */
 	public View.OnClickListener clickListener = new View.OnClickListener() {
  
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.restart:
				Log.v("restart", "restar");
				if(menuDialog != null)
					menuDialog.dismiss();
				if (gameView != null) {
					gameView.restartLevel();
				}
				break;
			case R.id.nextl1:
				if(menuDialog != null)
					menuDialog.dismiss();
				if (gameView != null) {
					gameView.goToNextLevel();
				}
				break;
			case R.id.mainmenu:
				if(menuDialog != null)
					menuDialog.dismiss();
				// Music stops before leaving so it does not keep playing over the splash screen.
				MusicManager.getInstance().stopMusic();
				returnToSplash();
				break;
			}
		}
	};

	public void showMenuDialog(boolean won) {
		menuDialog = new MenuDialog(this, won, clickListener);
		menuDialog.show();

	}
	
	/**
	 * The flags come from GameConfig.fullscreen. Adding one flag and clearing its opposite keeps
	 * both from being set at once, and the relayout lets the view measure against the new window
	 * size.
	 */
	private void applyWindowFlags(boolean fullscreen) {
		
		if (GameConfig.fullscreen) {
			getWindow().addFlags(
					android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(
					android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			getWindow().clearFlags(
					android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(
					android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		if (gameView != null) {
			gameView.requestLayout();
		}
	}
	
	private void refreshLayout() {
		gameView.requestLayout();
	}

	/**
	 * The splash screen is started first, then this activity finishes, and the ad is shown last
	 * with this activity as context.
	 */
	private void returnToSplash() {
		AndroidUtil.start(this,Splash.class);		
		finish();
		AdUtils.showAd(this);
	}

	public GameView getGameView() {
		return this.gameView;
	}

	/**
	 * Track choice: with a view, scoreLevel modulo five, so scoreLevel 7 gives index 2; without
	 * one, nextInt(4) gives an index from 0 to 3.
	 */
	public void playMusic(boolean jugando) {

		// play music
		int musica = 0;
		if (gameView != null) {
			musica = GameConfig.scoreLevel % musicTracks.length;
		} else {
			// no game view yet, pick a random track
			musica = new Random().nextInt(musicTracks.length-1) ;
		}

		// init runs before getInstance on every call, so the manager always has a context when
		// playback starts.
		MusicManager.init(GallaTiaActivity.this);
		MusicManager.getInstance().playMusic(musicTracks[musica]);
		musicReady = true;

	}

	public void restartLevel() {
		gameView.restartLevel();
	}

	/**
	 * Lets the player skip a level. Points above the level target allow a free skip; otherwise one
	 * stored skip chance is spent, and with no chance left a message is shown and nothing happens.
	 */
	public void tryShoot() {

		int scoreLevel = GameConfig.scoreLevel;
		int scorePlay = GameConfig.scorePlay;
		int skipChance = PromoManager.getInstance().getInt(
				"skipChance", 0);
		long shootCount = PromoManager
				.getInstance()
				.getLong("shootNumberOfSkipChanceKey", 0L);

		// every 2000 shots earn one skip chance
		if (shootCount >= 2000L) {
			// Each full 2000 stored shots become one chance and the remainder is kept, so 4500
			// shots add 2 chances and store 500.
			int increaseChance = (int) (shootCount / 2000L);
			skipChance += increaseChance;
			long remainNumber = shootCount - 2000 * increaseChance;
			PromoManager.getInstance().putLong(
					"shootNumberOfSkipChanceKey", remainNumber);
			PromoManager.getInstance().putInt("skipChance", skipChance);
		}

		// Not enough points and no chance left: show how many shots a chance costs and the current
		// count, then stop.
		if( scorePlay <= scoreLevel  && skipChance <= 0) {
			showMessageDialog( getResources().getString(R.string.app_point_dialog_lesspoint_msg_title) , 
					String.format( getResources().getString(R.string.app_point_dialog_lesspoint_msg_content) , 2000 , shootCount));
			return;
		}

		if( skipChance > 0 && scorePlay <= scoreLevel  )
			PromoManager.getInstance().putInt( "skipChance"  , (skipChance-1) );



		// The current game is skipped before the thread moves to the next level.
		gameView.getThread().getGame().skip();
		gameView.getThread().advanceLevel();
	}

	/**
	 * Logs only when a thread exists, but stops the music in every case.
	 */
	public void pauseActivity() {
		if (gameThread != null) {
			Log.e("---->", "activity pause");
		}

		MusicManager.getInstance().stopMusic();
	}

	/**
	 * A single popup slot: showSettingDialog does nothing while it is filled, and handler codes 3
	 * to 6 dismiss and clear it.
	 */
	PopupDialog popupDialog; 
	public void showSettingDialog() {
		if( popupDialog != null) return ; 
		popupDialog = new PopupDialog(this, SettingView.class.getName() );
		popupDialog.show();
	}

	public void showLineDialog() {
		popupDialog = new PopupDialog( GallaTiaActivity.this, LineView.class.getName() , 1);
	    popupDialog.show();  
	}

	/**
	 * Created with no looper argument, so it runs on the thread that constructs the activity.
	 * Codes: 1 round menu, 2 settings, 3 resume play and close the popup, 4 swap to the line
	 * popup, 5 close and turn on line display, 6 close only, 8 refresh the ad.
	 */
	public Handler uiHandler = new Handler() {
		public void handleMessage(Message m) {
			switch (m.what) {
			case ROUND_ENDED:
				showMenuDialog(roundWon);
				break;
			case 2:
				showSettingDialog();
				break;
			case 8:
				AdUtils.refreshAd(GallaTiaActivity.this);
				break;
			case 3:
				if( popupDialog != null){
					// The game resumes only if a popup was actually open.
					getGameView().getThread().continueGame();
					popupDialog.dismiss();
					popupDialog = null ; 
				}
				
				break;
			case 4:
				if( popupDialog != null){
					popupDialog.dismiss();
					popupDialog = null ; 
				}
				showLineDialog();
				break; 
			case 5:
				if( popupDialog != null){
					popupDialog.dismiss();
					popupDialog = null ; 
				}
				getGameView().setLineShow(true);
				break; 
			case 6:
				if( popupDialog != null){
					popupDialog.dismiss();
					popupDialog = null ; 
				}
				break;

			}
		}
	};
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An ad is shown on creation only while GameConfig.getState() returns 0.
		if( GameConfig.getState() == 0)
    	 AdUtils.showAd(this) ; 
		
		 // Volume keys adjust the music stream while this screen is in front.
		 this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		prefs = getSharedPreferences("frozenbubble", MODE_PRIVATE);

		Intent intent = getIntent();

		// A "levels" extra selects the custom-level path; any other launch uses the layout.
		if (intent != null && intent.getExtras() != null
				&& intent.getExtras().containsKey("levels")) {

			// we have custom levels

			int startLevel = prefs.getInt("levelCustom", 0);

			// -2 marks a missing startingLevel extra; any other value overrides the saved level,
			// which itself defaults to 0.
			if (intent.getIntExtra("startingLevel", -2) != -2) {
				startLevel = intent.getIntExtra("startingLevel", -2);
			}

			customLevels = true;
			gameView = new GameView(this, intent.getExtras().getByteArray(
					"levels"), startLevel);
			gameView.attach(this, gameListener);
			setContentView(gameView);
		} else {

			customLevels = false;
			setContentView(R.layout.main);

			// The main layout must contain a GameView with id game.
			gameView = findViewById(R.id.game);
			gameView.attach(this, gameListener);

		}

		gameThread = gameView.getThread();
		// Saved state exists only when the activity is recreated, and it is restored into the
		// thread.
		if (savedInstanceState != null) { 
			   gameThread.restoreState(savedInstanceState);
		}
 
		gameView.requestFocus();
		applyWindowFlags(GameConfig.fullscreen);
		// init comes before setMode, and both happen before tryShoot can read stored counts.
		PromoManager.getInstance().init(this); 
		PromoManager.getInstance().setMode(PromoManager.Mode.PuzzleMode);

        ExtraAdLoader bannerExtra =  new ExtraAdLoader();
    	bannerExtra.load("ADMOB_BANNER_EXTRA");
        
       	AdCallback cb = new AdCallback(){
    	    	
    	    	@Override
    	    	public void onSuccess() {
    	    	}

    			@Override
    			public void onFailure(String b) {
    			}};
  
    	AdUtils.getInstance().init(this);
    	AdUtils.getInstance().addBanner(findViewById(R.id.adbanner_shooter)); 
    	// load is called before show on the same controller.
    	adController = new AdController(GallaTiaActivity.this);
    	adController.load();
    	adController.show();
  	}
 
	@Override
	protected void onDestroy() {
		Log.e("onDestroy", "onDestroy");
		super.onDestroy();
		// Caught so a failure in releasing the view does not skip the cleanup below.
		try {
			 
			if(gameView!=null){
			  gameView.releaseResources();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The released loop ends no more rounds; a menu still due would show on the closed screen.
		uiHandler.removeMessages(ROUND_ENDED);
		gameView = null;
		gameThread = null;
		popupDialog =  null;
		menuDialog  = null;
		// Released and cleared so the controller does not outlive the activity.
		if( adController != null){
			adController.release(); 
			adController = null; 
		}
		System.gc();

	}

	/**
	 * Five tracks, indexed by playMusic.
	 */
	private final int[] musicTracks = { R.raw.androidrupture , R.raw.aftertherain, R.raw.homesick, R.raw.ifcrystals, R.raw.technostyleiii  };

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Log.e("-->", "onKeyDown");
		// A non-zero dialogState swallows the back key; otherwise the game loop is stopped, music
		// halts and the level selector replaces this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			if(GameState.dialogState != 0 )
         	{	
        	return true; 
          }
	    	if (gameThread != null) {
	    		gameThread.setRunning(false);
	    		gameThread.setActive(false);
	    	}
	    	
	    	MusicManager.getInstance().stopMusic();
	    	AndroidUtil.start( GallaTiaActivity.this, LevelSelectorActivity.class);
	    	finish();

	    	return true;
		
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Load custom levels passed with a new game intent
		if (intent != null && "com.likeapp.game.gallatia.GAME".equals(intent.getAction()) && !customLevels) {
			customLevels = true;

			int startLevel = getSharedPreferences("frozenbubble",
					MODE_PRIVATE).getInt("levelCustom", 0);

			if (intent.getIntExtra("startingLevel", -2) != -2) {
				startLevel = intent.getIntExtra("startingLevel", -2);
			}

			gameView = new GameView(this, intent.getExtras().getByteArray(
					"levels"), startLevel);
			gameView.attach(this, gameListener);
			setContentView(gameView);
			gameThread = gameView.getThread();
			// The thread is started explicitly here, and the new view takes focus and relayouts.
			gameThread.startGame();
			gameView.requestFocus();
			refreshLayout();
		}
	}
	
	@Override
	protected void onPause() {

		Log.e("frozen-bubble", "bubbleshoot onPause()");
		super.onPause();
		
		// Times stopMusic so its cost shows in the log.
		long startPause = System.currentTimeMillis();
		MusicManager.getInstance().stopMusic();
		Log.e("---->", "pause time = "
				+ (System.currentTimeMillis() - startPause));

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so music restarts after any pause.
		playMusic(true);
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Pairs with the restoreState call in onCreate.
		gameThread.saveState(bundle);
	}

	protected void onStop() {
		super.onStop();

	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplied on every focus change, for example after a dialog closes.
		applyWindowFlags(true);
	}
	private  void showMessageDialog( String title , String message){
		try {
			// Errors while building or showing the dialog are swallowed so a failed message cannot
			// crash the game.
			AlertDialog messageDialog = new AlertDialog.Builder(this)
	   	    	.setTitle(title).setMessage( message)
	       		.create();
	   	    messageDialog.setButton(this.getResources()
	   	    		.getString(R.string.app_point_dialog_continue),
	   	                new DialogInterface.OnClickListener() {
	   	                    public void onClick(DialogInterface dialog, int which) {
	   	                    	 dialog.dismiss();
	   	                    }
	   	                });
	   	    messageDialog.show(); 
		} catch (Exception e) {
		} 
	}

	/**
	 * Game code reports a finished round through setRoundResult and asks for screen actions
	 * through postMessage, using the codes uiHandler handles.
	 */
	public interface GameCallback {

		public void setRoundResult(boolean won); 

		public void postMessage(int message);

	}
}
