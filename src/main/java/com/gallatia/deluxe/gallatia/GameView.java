package com.gallatia.deluxe.gallatia;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.gallatia.deluxe.arcade.GameLogic;
import com.gallatia.deluxe.arcade.LevelProgress;
import com.gallatia.deluxe.config.GameConfig;
import com.gallatia.deluxe.core.BitmapDrawer;
import com.gallatia.deluxe.core.Sprite;
import com.gallatia.deluxe.util.AdUtils;
import com.gallatia.deluxe.util.BitmapLoader;
import com.gallatia.deluxe.util.LoadingAnimation;

import game.free.bubble.bubbleshooter.R;

import java.util.Vector;

/**
 * The puzzle screen, built as ArcadeGameView is: the same loop, loading steps, scaling and aiming
 * on the shared engine. It plays GameConfig.selectedLevel of the built-in pack, or a custom pack,
 * and tells GallaTiaActivity of the settings button, round ends and the aim-line offer.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {
    /** The settings button's centre in game units: where the arcade has its pause button. */
    private static final int SETTING_X = 207, SETTING_Y = 444;
    /** GameState.dialogState values. */
    private static final int ROUND_OVER = 1, POPUP = 2;
    private GallaTiaActivity.GameCallback callback;
    private GameThread thread;
    private Context context;

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        startThread(null, 0);
    }

    public GameView(Context context, byte[] levels, int startingLevel) {
        super(context);
        this.context = context;
        startThread(levels, startingLevel);
    }

    private void startThread(byte[] levels, int startingLevel) {
        getHolder().addCallback(this);
        thread = new GameThread(getHolder(), levels, startingLevel);
        setFocusable(true);
        setFocusableInTouchMode(true);
        thread.setRunning(true);
        thread.start();
    }

    public void attach(GallaTiaActivity mainActivity, GallaTiaActivity.GameCallback gameCallback) {
        callback = gameCallback;
    }

    public GameThread getThread() {
        return thread;
    }

    public void restartLevel() {
        thread.restartLevel();
    }

    public void goToNextLevel() {
        thread.advanceLevel();
    }

    /** The aim line, which the engine draws while GameConfig.showAim is set. */
    public void setLineShow(boolean show) {
        GameConfig.showAim = show;
    }

    /** The loop stops first, so that no frame runs on the freed bitmaps. */
    public void releaseResources() {
        thread.setRunning(false);
        thread.release();
        context = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return thread.onTouch(motionEvent);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        thread.resize(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        thread.surfaceReady = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        thread.surfaceReady = false;
    }

    public class GameThread extends Thread {
        /** Bitmaps of the sprites, in the order newSprite adds them to sprites in load step 1. */
        private final int[] images = {R.drawable.background, R.drawable.bg_pattern,
                R.drawable.bubble_1, R.drawable.bubble_2, R.drawable.bubble_3, R.drawable.bubble_4,
                R.drawable.bubble_5, R.drawable.bubble_6, R.drawable.bubble_7, R.drawable.bubble_8,
                R.drawable.bubble_colourblind_1, R.drawable.bubble_colourblind_2,
                R.drawable.bubble_colourblind_3, R.drawable.bubble_colourblind_4,
                R.drawable.bubble_colourblind_5, R.drawable.bubble_colourblind_6,
                R.drawable.bubble_colourblind_7, R.drawable.bubble_colourblind_8,
                R.drawable.frozen_1, R.drawable.frozen_2, R.drawable.frozen_3, R.drawable.frozen_4,
                R.drawable.frozen_5, R.drawable.frozen_6, R.drawable.frozen_7, R.drawable.frozen_8,
                R.drawable.bubble_blink, R.drawable.win_panel, R.drawable.lose_panel,
                R.drawable.hurry, R.drawable.penguins, R.drawable.compressor,
                R.drawable.compressor_body, R.drawable.setting, R.drawable.launcher};
        /** The first sprite each of load steps 3 to 6 loads; step 6 loads none. */
        private final int[] stepStart = {0, 26, 31, 35};
        Vector sprites;
        private Sprite background;
        private Sprite bgPattern;
        private Sprite[] bubbles;
        private Sprite[] colourblindBubbles;
        private Sprite[] frozenBubbles;
        private Sprite blinkBubble;
        private Sprite winPanel;
        private Sprite losePanel;
        private Sprite hurryBanner;
        private Sprite penguins;
        private Sprite compressor;
        private Sprite compressorBody;
        private Sprite settingButton;
        private Sprite launcher;
        private int mode;
        private boolean running = false;
        private double[] aimPoint;
        private boolean shootPending = false;
        private boolean aiming = false;
        private boolean launcherDrag = false;
        private int offsetX;
        private int offsetY;
        private long lastFrameTime;
        volatile boolean surfaceReady = false;
        private double scale = 0.0D;
        private SurfaceHolder holder;
        private boolean assetsLoaded = false;
        private StatusPanel statusPanel;
        private LoadingAnimation loadingAnim;
        private int introFrameCount = 0;
        private Paint textPaint = new Paint();
        private GameLogic game;
        private LevelProgress levelData;
        /** A custom pack's bytes, or null for the built-in levels. */
        private byte[] levels;
        /** A state handed to restoreState before load step 1 has built the board. */
        private Bundle savedState;
        boolean roundActive = true;

        /**
         * The built-in level is GameConfig.selectedLevel (0-based); the furthest level reached is
         * read from Unlock_level. A custom pack counts from its starting level.
         */
        public GameThread(SurfaceHolder surfaceHolder, byte[] levels, int startingLevel) {
            holder = surfaceHolder;
            this.levels = levels;
            textPaint.setColor(Color.WHITE);
            if (levels == null) {
                levelData = new LevelProgress(context, GameConfig.selectedLevel);
                GameConfig.scorePlay = prefs().getInt("Unlock_level", 0);
            } else {
                levelData = new LevelProgress(levels, startingLevel);
                GameConfig.scorePlay = startingLevel;
            }
            GameConfig.scoreLevel = levelData.getIndex();
        }

        private SharedPreferences prefs() {
            return context.getSharedPreferences("frozenbubble", Context.MODE_PRIVATE);
        }

        private double toGameX(float dx) {
            return (dx - offsetX) / scale / 2.0;
        }

        private double toGameY(float dy) {
            return (dy - offsetY) / scale / 2.0;
        }

        /** As ArcadeGameView.loadBitmap: the reference-size bitmap scaled by scale. */
        private void loadBitmap(Sprite sprite, Bitmap bitmap) {
            if (sprite.bitmap != null && sprite.bitmap != bitmap) {
                sprite.bitmap.recycle();
            }
            if (scale > 0.99999D && scale < 1.00001D) {
                sprite.bitmap = bitmap;
            } else {
                sprite.bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
                        (int) (bitmap.getHeight() * scale), true);
                if (sprite.bitmap != bitmap) {
                    bitmap.recycle();
                }
            }
        }

        private Sprite newSprite() {
            Sprite sprite = new Sprite(sprites.size());
            sprites.addElement(sprite);
            return sprite;
        }

        private Sprite[] newSprites(int count) {
            Sprite[] set = new Sprite[count];
            for (int i = 0; i < count; i++) {
                set[i] = newSprite();
            }
            return set;
        }

        /**
         * One step per intro frame, as in the arcade: step 1 creates the sprites and the board,
         * steps 3 to 5 load bitmaps (again after a change of scale), step 6 ends loading.
         */
        private void loadAssets(int step) {
            if (step == 1) {
                sprites = new Vector();
                background = newSprite();
                bgPattern = newSprite();
                bubbles = newSprites(8);
                colourblindBubbles = newSprites(8);
                frozenBubbles = newSprites(8);
                blinkBubble = newSprite();
                winPanel = newSprite();
                losePanel = newSprite();
                hurryBanner = newSprite();
                penguins = newSprite();
                compressor = newSprite();
                compressorBody = newSprite();
                settingButton = newSprite();
                launcher = newSprite();
                statusPanel = new StatusPanel(context) {
                    // The engine plays launch (2) for every shot: each counts toward a skip chance.
                    @Override
                    public void playSound(int sound) {
                        super.playSound(sound);
                        if (sound == 2) {
                            PromoManager promo = PromoManager.getInstance();
                            promo.putLong("shootNumberOfSkipChanceKey",
                                    promo.getLong("shootNumberOfSkipChanceKey", 0L) + 1);
                        }
                    }
                };
                if (savedState != null) {
                    restoreGame();
                } else {
                    setupGame();
                }
            } else if (step >= 3 && step <= 5) {
                for (int i = stepStart[step - 3]; i < stepStart[step - 2]; i++) {
                    loadBitmap((Sprite) sprites.elementAt(i), sprites.elementAt(i) == launcher
                            ? BitmapLoader.load(context, images[i], 1.2f, 1.2f)
                            : BitmapLoader.load(context, images[i]));
                }
            } else if (step == 6) {
                assetsLoaded = true;
            }
        }

        private void drawFrame(Canvas canvas) {
            if (!assetsLoaded) {
                return;
            }
            canvas.drawRGB(0, 0, 0);
            BitmapDrawer.draw(background, 0, 0, canvas, scale, offsetX, offsetY);
            textPaint.setTextSize((float) (30.0 * scale));
            canvas.drawText("Level: " + (levelData.getIndex() + 1), (float) (195.0 * scale * 2.0 + offsetX),
                    (float) (423.0 * scale * 2.0 + offsetY), textPaint);
            game.draw(canvas, scale * 2.0D, offsetX, offsetY);
            if (GameConfig.showAim) {
                game.drawAim(aiming, canvas, 2.0D * scale, offsetX + 4, offsetY);
            }
            BitmapDrawer.draw(settingButton, SETTING_X - 16, SETTING_Y - 16, canvas, scale * 2.0D,
                    offsetX, offsetY);
            canvas.drawBitmap(bgPattern.bitmap, GameConfig.screenWidth / 2.0F - bgPattern.bitmap.getWidth() / 2,
                    offsetY, null);
            if (offsetY > 0) {
                canvas.save();
                canvas.clipRect(new Rect(0, 0, (int) GameConfig.screenWidth, offsetY));
                canvas.drawRGB(0, 0, 0);
                canvas.restore();
            }
        }

        /**
         * A new board for the current level. With an ad ready the aim-line offer
         * shows and play waits on GameConfig.adShowing; LineView (or continueGame) clears it.
         */
        private void setupGame() {
            GameConfig.classicMode = true;
            GameConfig.scoreLevel = levelData.getIndex();
            if (levels != null) {
                prefs().edit().putInt("levelCustom", levelData.getIndex()).commit();
            }
            game = new GameLogic(background, bubbles, colourblindBubbles, frozenBubbles, null,
                    blinkBubble, winPanel, losePanel, hurryBanner, penguins, compressor,
                    compressorBody, launcher, statusPanel, levelData, settingButton, null, null);
            mode = 1;
            roundActive = true;
            GameConfig.showAim = false;
            GameConfig.adShowing = false;
            GameState.dialogState = 0;
            if (AdUtils.isReady()) {
                GameConfig.adShowing = true;
                GameState.dialogState = POPUP;
                callback.postMessage(4);
            } else {
                callback.postMessage(8);
            }
        }

        private void restoreGame() {
            levelData.load(savedState);
            setupGame();
            game.restoreState(savedState, sprites);
            savedState = null;
        }

        /**
         * A win opens the next level in the selector (Unlock_level only rises) and remembers the
         * level played (PrePlay_level); a custom pack keeps its place as levelCustom instead.
         */
        private void updateTurn() {
            if (game.resolveShot(shootPending, aimPoint)) {
                setupGame();
            } else if (GameLogic.state == 1 || GameLogic.state == 2) {
                boolean won = GameLogic.state == 1;
                GameLogic.state = 3;
                roundActive = false;
                GameState.dialogState = ROUND_OVER;
                if (won) {
                    int next = levelData.getIndex() + 1;
                    GameConfig.scorePlay = Math.max(GameConfig.scorePlay, next);
                    if (levels == null) {
                        SharedPreferences prefs = prefs();
                        prefs.edit().putInt("Unlock_level", Math.max(prefs.getInt("Unlock_level", 0), next))
                                .putInt("PrePlay_level", levelData.getIndex()).commit();
                    }
                }
                callback.setRoundResult(won);
            }
            shootPending = false;
            aimPoint = null;
        }

        /**
         * As in the arcade: a touch aims, a release above game y 420 shoots and a press and
         * release on the launcher fires at once. The settings button stops play and opens
         * SettingView through the activity (message 2).
         */
        boolean onTouch(MotionEvent event) {
            synchronized (holder) {
                if (!roundActive || !assetsLoaded || mode != 1) {
                    return true;
                }
                int action = event.getAction();
                double x = toGameX(event.getX());
                double y = toGameY(event.getY());
                boolean onLauncher = Math.abs(x - 330.0) <= 32.0 && Math.abs(y - 444.0) <= 32.0;
                if (action == MotionEvent.ACTION_DOWN
                        && Math.abs(x - SETTING_X) <= 32.0 && Math.abs(y - SETTING_Y) <= 32.0) {
                    mode = 2;
                    GameState.dialogState = POPUP;
                    callback.postMessage(2);
                    return true;
                }
                aimPoint = new double[]{event.getX(), event.getY()};
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                    game.setAim(true, aimPoint);
                    aiming = y <= 420.0;
                    shootPending = false;
                    if (action == MotionEvent.ACTION_DOWN) {
                        launcherDrag = onLauncher;
                    }
                } else if (action == MotionEvent.ACTION_UP) {
                    if (launcherDrag && onLauncher) {
                        game.fire();
                    } else {
                        shootPending = y <= 420.0;
                    }
                    aiming = false;
                    launcherDrag = false;
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    aiming = false;
                    launcherDrag = false;
                    shootPending = false;
                }
                return true;
            }
        }

        public GameLogic getGame() {
            return game;
        }

        /** The next level of the pack (after a win, or a skip through tryShoot). */
        public void advanceLevel() {
            synchronized (holder) {
                levelData.nextLevel();
                setupGame();
            }
        }

        public void restartLevel() {
            synchronized (holder) {
                setupGame();
            }
        }

        /** The pack from its starting level; before load step 1 has run, that step builds it. */
        public void startGame() {
            synchronized (holder) {
                levelData.reset();
                if (game != null) {
                    setupGame();
                }
            }
        }

        /**
         * Play goes on after a popup: SettingView's resume and next level, and the back key on
         * any popup, which leaves the aim-line offer without LineView clearing adShowing.
         */
        public void continueGame() {
            synchronized (holder) {
                GameConfig.adShowing = false;
                GameState.dialogState = 0;
                mode = 1;
            }
        }

        public Bundle saveState(Bundle bundle) {
            synchronized (holder) {
                if (bundle != null && game != null) {
                    game.saveState(bundle);
                    levelData.save(bundle);
                }
            }
            return bundle;
        }

        /** GallaTiaActivity restores before the surface exists: load step 1 then applies it. */
        public void restoreState(Bundle bundle) {
            synchronized (holder) {
                savedState = bundle;
                if (game != null) {
                    restoreGame();
                }
            }
        }

        public void setRunning(boolean active) {
            running = active;
        }

        public void setActive(boolean active) {
            roundActive = active;
        }

        /** ArcadeGameView.resize: letterboxed above 1.82:1, a 1280 x 960 reference centred. */
        public void resize(int width, int height) {
            synchronized (holder) {
                if ((double) height / width > 1.82) {
                    offsetY = (int) (width * 0.18F);
                    height = (int) (width * 1.82F);
                } else {
                    offsetY = 0;
                }
                boolean scaleChanged = scale != (1.0D * height / 960.0D);
                scale = 1.0D * height / 960.0D;
                offsetX = (int) ((width - scale * 1280.0D) / 2.0D);
                if (!assetsLoaded && loadingAnim == null) {
                    loadingAnim = new LoadingAnimation(context, R.drawable.bgload, 1.0F * height / 960.0F,
                            width, height);
                }
                // The next frame reloads the bitmaps from step 3 at the new scale.
                if (scaleChanged) {
                    assetsLoaded = false;
                    if (introFrameCount >= 2) {
                        introFrameCount = 2;
                    }
                }
            }
        }

        public void release() {
            synchronized (holder) {
                assetsLoaded = false;
                introFrameCount = 0;
                if (sprites != null) {
                    for (Object sprite : sprites) {
                        ((Sprite) sprite).recycle();
                    }
                    sprites = null;
                }
                if (statusPanel != null) {
                    statusPanel.release();
                    statusPanel = null;
                }
                game = null;
            }
        }

        /** The intro: frames 1 to 6 run the load steps, frame 7 draws, then play and draw. */
        private void runFrame(Canvas canvas) {
            if (introFrameCount >= 8) {
                if (mode == 1 && !GameConfig.adShowing) {
                    // The aim-line offer has closed.
                    if (GameState.dialogState == POPUP) {
                        GameState.dialogState = 0;
                    }
                    updateTurn();
                }
                drawFrame(canvas);
            } else if (scale > 0.0D) {
                introFrameCount++;
                if (introFrameCount == 7) {
                    if (loadingAnim != null) {
                        loadingAnim.stop();
                        loadingAnim = null;
                    }
                    drawFrame(canvas);
                } else {
                    if (loadingAnim != null) {
                        loadingAnim.draw(canvas, introFrameCount, offsetY);
                    }
                    if (!assetsLoaded) {
                        loadAssets(introFrameCount);
                    }
                }
            }
        }

        /** 40 ms frames, as in the arcade; touches and the activity's calls lock the holder too. */
        @Override
        public void run() {
            while (running) {
                long now = System.currentTimeMillis();
                long sleepTime = 40L + lastFrameTime - now;
                if (sleepTime > 0L) {
                    try {
                        sleep(sleepTime);
                    } catch (InterruptedException ignored) {
                    }
                }
                lastFrameTime = now;
                Canvas canvas = surfaceReady ? holder.lockCanvas(null) : null;
                if (canvas != null) {
                    try {
                        synchronized (holder) {
                            if (running) {
                                runFrame(canvas);
                            }
                        }
                    } finally {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }
    }
}
