/*
 * Runs the arcade bubble-shooter screen. onCreate builds the game view either from a level pack
 * passed as a byte array in the intent or from the arcade_main layout, then registers
 * gameStateListener with it. When a round ends, the listener posts message 1 to messageHandler,
 * which opens the end dialog; its buttons restart the level, advance to the next one with new
 * music, or go back to Splash. gameView and thread are shared by every lifecycle method, so they
 * must be set before onPause, onResume or onSaveInstanceState run, and onPause writes level
 * progress to the preferences file that onCreate and onNewIntent read.
 */
package com.gallatia.deluxe.gallatia;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gallatia.deluxe.arcade.ArcadeGameView;
import com.gallatia.deluxe.arcade.ArcadeManager;
import com.gallatia.deluxe.arcade.ArcadeState;
import com.gallatia.deluxe.config.GameConfig;
import com.gallatia.deluxe.util.AdUtils;
import com.gallatia.deluxe.utils.MusicManager;
import com.gallatia.deluxe.wanguitl.AdController;
import com.gallatia.deluxe.wanguitl.LineView;
import com.gallatia.deluxe.wanguitl.MenuDialog;
import com.gallatia.deluxe.wanguitl.PopupDialog;
import com.prisario.ads.BannerAds;
import com.prisario.ads.banner.config.BannerConfig;
import com.lb.library.AndroidUtil;

import game.free.bubble.bubbleshooter.R;

import java.util.Random;

public class BubbleArcadeActivity extends Activity {

    /**
     * A track is chosen by taking the current level modulo the array length, so level 7 plays the
     * third entry (7 % 5 = 2).
     */
    private final int[] musicTracks = new int[]{
            R.raw.androidrupture,
            R.raw.aftertherain,
            R.raw.homesick,
            R.raw.ifcrystals,
            R.raw.technostyleiii
    };
    /**
     * True once an intent level pack is loaded; it decides which preference keys onPause writes
     * and keeps onNewIntent from building a second custom game.
     */
    private boolean customLevels = false;
    private ArcadeGameView gameView;
    /**
     * Copied from gameView.getThread() whenever gameView is created, so the two always refer to
     * the same game.
     */
    private ArcadeGameView.GameThread thread;
    /**
     * A won round shows the end dialog 900 ms later, a lost one at once. The dialog reads roundWon
     * when the message is handled, not when it is posted.
     */
    public GameStateListener gameStateListener = new GameStateListener() {
        @Override
        public void onStateChanged(boolean won) {
            BubbleArcadeActivity.this.roundWon = won;
            if (roundWon)
                BubbleArcadeActivity.this.messageHandler.sendEmptyMessageDelayed(1, 900);
            else
                BubbleArcadeActivity.this.messageHandler.sendEmptyMessage(1);
        }
    };

    /**
     * Null while no aim-line dialog is open; handler cases 4, 6 and 7 dismiss it and clear it.
     */
    PopupDialog lineDialog;
    /**
     * A new dialog is built for every round end; each button below dismisses it before acting.
     */
    MenuDialog endDialog;
    AdController overlayHelper;
    /**
     * Written by gameStateListener and read by messageHandler when message 1 is delivered.
     */
    private boolean roundWon = false;
    public View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatch on the id of the clicked end-dialog button.
            switch (v.getId()) {
                case R.id.restart:
                    BubbleArcadeActivity.this.endDialog.dismiss();
                    // Restart replays the same level.
                    gameView.restart();
                    break;
                case R.id.nextl1:
                    BubbleArcadeActivity.this.endDialog.dismiss();
                    // The level advances first, so playRandomMusic picks its track from the new
                    // level number.
                    gameView.nextLevel();
                    playRandomMusic(true);
                    break;
                case R.id.mainmenu:
                    // The game loop is switched off before the screen is left.
                    BubbleArcadeActivity.this.thread.setActive(false);
                    BubbleArcadeActivity.this.endDialog.dismiss();
                    BubbleArcadeActivity.this.returnToSplash();
                    System.gc();
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Starts Splash and finishes this screen, then asks AdUtils for an interstitial while this
     * screen is finishing.
     */
    private void returnToSplash() {
        AndroidUtil.start(this, Splash.class);
        finish();
        AdUtils.showInterstitial(this);
    }

    DialogInterface.OnKeyListener dialogKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true for Back consumes it, so the end dialog can only be closed with its
            // buttons; every other key is left to the dialog.
            return (keyCode == KeyEvent.KEYCODE_BACK);
        }
    };


    private Runnable splashRunnable = new Runnable() {
        public void run() {
            AndroidUtil.start(BubbleArcadeActivity.this, Splash.class);
            BubbleArcadeActivity.this.finish();
        }
    };

    /**
     * Message codes: 1 shows the end dialog, 4 replaces any aim-line dialog (only when a popup is
     * ready), 8 shows the popup, and 6 and 7 close the aim-line dialog.
     */
    public Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showEndDialog(roundWon);
                    break;
                // Any earlier aim-line dialog is dismissed first so two never stack.
                case 4:
                    if (lineDialog != null) {
                        lineDialog.dismiss();
                        lineDialog = null;
                    }
                    // The new dialog opens only when AdUtils reports a popup as ready; otherwise
                    // this case just closes the old one.
                    if (AdUtils.isPopupReady()) {
                        showLineDialog();
                    }
                    break;
                case 8:
                    AdUtils.showPopup(BubbleArcadeActivity.this);
                    break;
                case 6:
                case 7:
                    if (lineDialog != null) {
                        lineDialog.dismiss();
                        lineDialog = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // The parameter is ignored; the global config decides the window mode.
    private void applyFullscreen(boolean fullscreen) {
        if (GameConfig.fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        // The view is asked for a new layout so it fits the window area the flags leave.
        if (gameView != null) {
            gameView.requestLayout();
        }
    }

    public void showLineDialog() {
        // Stored in lineDialog so handler cases 4, 6 and 7 can close it later.
        lineDialog = new PopupDialog(BubbleArcadeActivity.this, LineView.class.getName(), 2);
        lineDialog.show();
    }

    /**
     * The flag is not read. While a game view exists the track follows its level; otherwise an
     * index comes from Random.nextInt(musicTracks.length - 1).
     */
    public void playRandomMusic(boolean random) {
        int music;
        if (gameView != null)
            music = musicTracks[gameView.getThread().getCurrentLevel() % musicTracks.length];
        else
            music = musicTracks[new Random().nextInt(musicTracks.length - 1)];
        // init runs before every getInstance call, so playback works even on the first call.
        MusicManager.init(BubbleArcadeActivity.this);
        MusicManager.getInstance().playMusic(music);
    }


    public void showEndDialog(boolean won) {
        // The won flag sets what the dialog shows; the key listener stops Back from closing it.
        endDialog = new MenuDialog(BubbleArcadeActivity.this, won, dialogClickListener);
        endDialog.setOnKeyListener(dialogKeyListener);
        endDialog.show();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Turn off the window's title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // An interstitial is shown only while the global ad counter is zero.
        if (GameConfig.getAdCounter() == 0) {
            AdUtils.showInterstitial(this);
        }

        Intent i = getIntent();
        int startingLevel;
        // A custom level pack may be passed in the intent extras
        if (i != null && i.getExtras() != null && i.getExtras().containsKey("levels")) {
            // The same preferences file is written by onPause under levelCustom.
            SharedPreferences settings =
                    getSharedPreferences("frozenbubble", Activity.MODE_PRIVATE);
            int savedLevel = settings.getInt("levelCustom", 0);
            // -2 marks a missing startingLevel extra, so the saved custom level is used; with no
            // extra and a saved value of 5 the game starts at level 5, and with nothing saved it
            // starts at 0.
            if ((startingLevel = i.getIntExtra("startingLevel", -2)) == -2)
                startingLevel = savedLevel;
            customLevels = true;
            gameView = new ArcadeGameView(BubbleArcadeActivity.this, i.getExtras().getByteArray("levels"), startingLevel);
            setContentView(gameView);
            // The banner gets the same container that arcade_main gives the normal game.
            LinearLayout banner = new LinearLayout(this);
            // Using the id that arcade_main gives its container lets the findViewById call below
            // find a banner container in both branches.
            banner.setId(R.id.adbanner_arcade);
            addContentView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        } else {
            customLevels = false;
            setContentView(R.layout.arcade_main);
            gameView = findViewById(R.id.game);
        }
        // Taken after either branch, so restoreState and the lifecycle methods act on the thread
        // of the view actually shown.
        thread = gameView.getThread();

        if (savedInstanceState != null) {
            // We are being restored
            thread.restoreState(savedInstanceState);
        }
        gameView.requestFocus();
        // From here on, round ends reach gameStateListener.
        gameView.attach(BubbleArcadeActivity.this, gameStateListener);

        applyFullscreen(GameConfig.fullscreen);

        PromoManager.getInstance().init(BubbleArcadeActivity.this);
        PromoManager.getInstance().setMode(PromoManager.Mode.ArcadeMode);
        ArcadeManager.getInstance().init(BubbleArcadeActivity.this);
        // The banner loads its two ad slots into whichever adbanner_arcade container this screen
        // holds.
        BannerAds.load(new BannerConfig().add("ADMOB_BANNER_MAIN").add("ADMOB_BANNER_EXTRA", 1)).attachTo(findViewById(R.id.adbanner_arcade));
        overlayHelper = new AdController(this);
        overlayHelper.load();
        overlayHelper.show();
        // Marks the global config as being in arcade rather than classic mode.
        GameConfig.classicMode = false;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Logged at error level so teardown shows in the log.
        Log.e("frozen-bubble", "FrozenBubble.onDestroy()");
        super.onDestroy();
        // Any exception from release is caught and dropped so the rest of the teardown still runs.
        try {
            if (gameView != null)
                gameView.release();
        } catch (Exception e) {
        }
        // The released loop ends no more rounds; an end dialog still due would show on the closed
        // screen.
        messageHandler.removeMessages(1);
        endDialog = null;
        gameView = null;
        thread = null;

        if (overlayHelper != null) {
            overlayHelper.destroy();
            overlayHelper = null;
        }
        // Pairs with the ArcadeManager init call in onCreate.
        ArcadeManager.getInstance().release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is handled only when ArcadeState.status is 0: the loop and music stop, Splash
            // opens, this screen finishes and true is returned. Any other status returns false
            // without calling super.
            switch (ArcadeState.status) {
                case 0: {
                    if (gameView != null)
                        gameView.getThread().setRunning(false);
                    MusicManager.getInstance().stopMusic();
                    AndroidUtil.start(BubbleArcadeActivity.this, Splash.class);
                    finish();
                }
                return true;
                default:
                    return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // Only the game action with a level pack rebuilds the screen, and only while no custom
        // pack is loaded; a second such intent while customLevels is true does nothing.
        if (intent != null && "com.likeapp.game.gallatia.GAME".equals(intent.getAction())) {
            if (!customLevels) {
                customLevels = true;
                SharedPreferences settings =
                        getSharedPreferences("frozenbubble", MODE_PRIVATE);

                // The same -2 fallback as onCreate picks the start level.
                int savedLevel = settings.getInt("levelCustom", 0);
                int startingLevel;
                if ((startingLevel = intent.getIntExtra("startingLevel", -2)) == -2)
                    startingLevel = savedLevel;
                // The new view replaces the content, and thread plus the listener are rebound to
                // it so later callbacks reach the new game.
                gameView = new ArcadeGameView(BubbleArcadeActivity.this, intent.getExtras().getByteArray("levels"), startingLevel);
                setContentView(gameView);
                thread = gameView.getThread();
                gameView.attach(BubbleArcadeActivity.this, gameStateListener);
                thread.reset();
                gameView.requestFocus();
                applyFullscreen(true);
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The game is paused before its level is read and saved.
        gameView.getThread().pauseGame();
        SharedPreferences settings;
        // A custom pack saves only levelCustom; the normal game saves arcadelevel and raises
        // Unlock_level but never lowers it: with 12 unlocked, level 9 leaves 12, level 14 stores
        // 14.
        if (getIntent() != null && customLevels) {
            settings = getSharedPreferences("frozenbubble", MODE_PRIVATE);
            SharedPreferences.Editor edit = settings.edit();
            edit.putInt("levelCustom", thread.getCurrentLevel());
            // commit writes synchronously, so the level is stored before this method returns.
            edit.commit();
        } else {
            settings = getSharedPreferences("frozenbubble", MODE_PRIVATE);
            int unlockedLevel = settings.getInt("Unlock_level", 0);
            int currentLevel = thread.getCurrentLevel();

            SharedPreferences.Editor edit = settings.edit();
            edit.putInt("arcadelevel", thread.getCurrentLevel());
            if (currentLevel > unlockedLevel) {
                edit.putInt("Unlock_level", currentLevel);
            }

            edit.commit();
        }
        // Music stops on every pause; onResume starts a track again.
        MusicManager.getInstance().stopMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A track is picked again on every resume, following the current level.
        playRandomMusic(true);
        if (thread != null)
            thread.setMode(1);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with restoreState in onCreate, which runs when the screen is rebuilt with a saved
        // Bundle.
        thread.saveState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The window flags are applied again on every focus change, gained or lost.
        applyFullscreen(true);
    }

    /**
     * Receives end-of-round changes. true means the round is won.
     */
    public interface GameStateListener {
        /**
         * Called once per finished round; true means won, false means lost.
         */
        void onStateChanged(boolean won);
    }
}
