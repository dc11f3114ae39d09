/*
 * Hosts the arcade bubble-shooter on a SurfaceView. Each constructor starts a GameThread whose
 * loop locks the surface about every 40 ms and loads sprites over its first frames; after that it
 * resolves turns through GameLogic and draws the board, level and score. Surface callbacks give
 * the thread its ready flag and its size, which set the scale and letterbox offsets used both for
 * drawing and for mapping touches back into game units. Touches, state saves, level changes and
 * release synchronize on the SurfaceHolder, the same lock the loop holds while it draws, so none
 * of them lands in the middle of a frame.
 */
package com.gallatia.deluxe.arcade;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.gallatia.deluxe.gallatia.BubbleArcadeActivity;
import com.gallatia.deluxe.gallatia.NumberRenderer;
import com.gallatia.deluxe.gallatia.StatusPanel;
import com.gallatia.deluxe.config.GameConfig;
import com.gallatia.deluxe.core.BitmapDrawer;
import com.gallatia.deluxe.core.Sprite;
import com.gallatia.deluxe.util.AdUtils;
import com.gallatia.deluxe.util.BitmapLoader;
import com.gallatia.deluxe.util.LoadingAnimation;
import com.umeng.analytics.game.UMGameAgent;

import game.free.bubble.bubbleshooter.R;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public class ArcadeGameView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Set by attach and cleared by release. setupGame passes it to analytics and sends messages
     * through its messageHandler, so it must be attached before load step 1 runs on the loop.
     */
    private BubbleArcadeActivity activity;
    /**
     * Receives the outcome of a finished round from updateTurn: false when GameLogic.state is 2,
     * true when it is 1.
     */
    private BubbleArcadeActivity.GameStateListener listener;
    private GameThread thread;
    /**
     * GameThread's constructor and asset loading read this through the outer instance, so it is
     * assigned before the thread is created; release clears it.
     */
    private Context context;

    /**
     * Inflated constructor: with no level bytes, the thread takes its level from preferences. The
     * thread starts at once but idles until surfaceCreated marks the surface ready and
     * surfaceChanged gives it a scale.
     */
    public ArcadeGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.e("frozen-ArcadeGameView", "GameView constructor");
        this.context = context;
        getHolder().addCallback(this);
        thread = new GameThread(getHolder(), null, 0);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // running must already be true when start is called, or run's while check would end the
        // loop on its first pass.
        thread.setRunning(true);
        thread.start();
    }

    /**
     * Plays the given level pack from startingLevel; startup is otherwise the same as the inflated
     * constructor.
     */
    public ArcadeGameView(Context context, byte[] levels, int startingLevel) {
        super(context);
        Log.e("frozen-ArcadeGameView", "GameView constructor");
        this.context = context;
        getHolder().addCallback(this);
        thread = new GameThread(getHolder(), levels, startingLevel);
        setFocusable(true);
        setFocusableInTouchMode(true);
        thread.setRunning(true);
        thread.start();
    }

    /**
     * Clearing running first keeps a pass that waits for the holder lock from loading again; the
     * bitmaps are then freed under the lock and the loop ends after its current pass.
     */
    public void release() {
        this.thread.setRunning(false);
        this.thread.release();
        this.context = null;
        this.activity = null;
    }

    /**
     * Must run before the surface is sized, since the first load step builds a game that reports
     * to the activity.
     */
    public void attach(BubbleArcadeActivity mainActivity, BubbleArcadeActivity.GameStateListener eventListener) {
        activity = mainActivity;
        listener = eventListener;
    }

    /**
     * Builds the next level through startLevel; the score is kept.
     */
    public void nextLevel() {
        thread.startLevel();
    }

    /**
     * Rebuilds the same level through restartLevel. Pausing play itself is handled by pauseGame.
     */
    public void restart() {
        thread.restartLevel();
    }

    public GameThread getThread() {
        return thread;
    }

    /**
     * The thread returns true for every event, so the view consumes the whole gesture and keeps
     * receiving its moves and the release.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return thread.onTouch(motionEvent);
    }

    /**
     * Focus changes are ignored, so losing focus does not pause play; only pauseGame or the
     * on-screen pause button changes the mode.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
    }

    public void setListener(BubbleArcadeActivity.GameStateListener eventListener) {
        listener = eventListener;
    }

    /**
     * Every size change goes to resize; a new height changes the scale and makes the loop reload
     * bitmaps at that scale.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Log.e("frozen-bubble", "GameView.surfaceChanged");
        Log.e("frozen-bubble", "width = " + width);
        Log.e("frozen-bubble", "height = " + height);
        thread.resize(width, height);
    }

    /**
     * Only raises the flag that the loop checks before locking a canvas; sizing waits for
     * surfaceChanged.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.e("frozen-bubble", "GameView.surfaceCreated()");
        thread.setSurfaceReady(true);
    }

    /**
     * Afterwards the loop stops locking the canvas, so no frame is drawn and no load step runs
     * until the surface returns.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.e("frozen-bubble", "GameView.surfaceDestroyed()");
        thread.setSurfaceReady(false);
    }


    /**
     * Runs the frame loop and owns every sprite, the GameLogic and the level progress. Most public
     * methods take the holder lock that the loop holds while drawing; the plain flag setters and
     * getters do not.
     */
    public class GameThread extends Thread {
        /**
         * Holds every sprite in creation order; newSprite gives each one its index here as its id,
         * so reordering the creation calls in load step 1 changes every later id.
         */
        Vector sprites;
        private Sprite numberFont;
        private Sprite background;
        private Sprite[] bubbles;
        private Sprite[] colourblindBubbles;
        private Sprite[] frozenBubbles;
        private Sprite[] fixedBubbles;
        private Sprite blinkBubble;
        private Sprite winPanel;
        private Sprite losePanel;
        private Sprite hurryBanner;
        private Sprite penguins;
        private Sprite compressor;
        private Sprite compressorBody;
        private Sprite launcher;
        private Sprite bgPattern;
        private Sprite settingButton;
        private Sprite nextButton;
        /**
         * 1 means play: turns are resolved and aiming input is taken. 2 is set by pausing.
         * togglePause treats any value other than 2 as not paused.
         */
        private int mode;
        private boolean running = false;
        /**
         * Gates updateTurn in the loop together with mode and the ad flag; resuming from pause
         * sets it back to true.
         */
        private boolean turnReady = true;
        /**
         * Last touch position in raw screen pixels, not game units. It starts at a fixed point,
         * updateTurn nulls it after each call, and the touch handlers supply a fresh one.
         */
        private double[] aimPoint = {318.0D, 410.0D};
        private Sprite pausePanel;
        /**
         * Set when a finger lifts inside the play area. updateTurn consumes it on its next pass
         * and then clears it, so one release asks for at most one shot.
         */
        private boolean shootPending = false;
        private boolean aiming = false;
        /**
         * True only while a gesture that began on the launcher spot is in progress; a release on
         * the same spot fires directly.
         */
        private boolean launcherDrag = false;
        /**
         * Height of the black band above the board when the surface is taller than 1.82:1; 0
         * otherwise.
         */
        private int offsetY;
        /**
         * Start time of the previous pass. It is 0 at first, so the first pass never sleeps.
         */
        private long lastFrameTime;
        /**
         * Atomic because surface callbacks write it on the UI thread while the loop reads it
         * outside the holder lock.
         */
        private AtomicBoolean surfaceReady = new AtomicBoolean(false);
        /**
         * Design-pixel scale, height/960 after letterboxing. It stays 0 until the first resize,
         * and the intro does not advance while it is 0.
         */
        private double scale = 0.0D;
        private SurfaceHolder holder;
        /**
         * False while bitmaps are missing or stale after a rescale; drawFrame and onTouch do
         * nothing until load step 6 sets it.
         */
        private boolean assetsLoaded = false;
        private boolean drawPending = false;
        private StatusPanel statusPanel;
        private NumberRenderer numberRenderer;
        /**
         * Horizontal shift of the 1280-pixel-wide design. It is negative when the scaled design is
         * wider than the screen, which crops both sides.
         */
        private int offsetX;
        private LoadingAnimation loadingAnim;
        /**
         * Counts intro frames from 0 to 8; values 1 to 6 pick the load step, 7 ends the loading
         * animation, and 8 switches to normal play.
         */
        private int introFrameCount = 0;
        private Paint textPaint = new Paint();
        private GameLogic game;
        private LevelProgress levelData;
        /**
         * While false, every touch is swallowed. updateTurn clears it when a round ends, and the
         * level-change methods set it again.
         */
        boolean roundActive = true;
        /** A saved board that came before the game was built; load step 1 applies it. */
        private Bundle savedState;

        /**
         * Reads the outer context, which the view constructors assign before creating this thread.
         * Without a custom pack the level comes from the "arcadelevel" preference, defaulting to
         * 0.
         */
        public GameThread(SurfaceHolder surfaceHolder, byte[] levels, int startingLevel) {
            holder = surfaceHolder;
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(30.0f);
            if (levels == null) {
                int level = context.getSharedPreferences("frozenbubble", Context.MODE_PRIVATE).getInt("arcadelevel", 0);
                levelData = new LevelProgress(context, level);
            } else {
                levelData = new LevelProgress(levels, startingLevel);
            }
        }

        /**
         * Inverts the drawing transform, where screen = game*scale*2 + offset. With scale 2.0 and
         * offsetX -740, screen x 100 maps to (100+740)/2/2 = 210.
         */
        private double toGameX(float dx) {
            return (dx - offsetX) / scale / 2.0;
        }

        private void drawBackground(Canvas canvas) {
            BitmapDrawer.draw(background, 0, 0, canvas, scale, offsetX, offsetY);
        }

        /**
         * Replaces a sprite's bitmap with one sized for the current scale, recycling the sprite's
         * previous bitmap unless it is the same object. Because of that recycling, a reload after
         * rescaling frees the old images. With scale 2.0, a 50x50 resource becomes 100x100.
         */
        private void loadBitmap(Sprite sprite, Bitmap bitmap) {
            if (sprite.bitmap != null && sprite.bitmap != bitmap) {
                sprite.bitmap.recycle();
            }
            // Within 1e-5 of 1, the decoded bitmap is kept as it is, with no copy.
            if (scale > 0.99999D && scale < 1.00001D) {
                sprite.bitmap = bitmap;
            } else {
                sprite.bitmap = Bitmap.createScaledBitmap(
                        bitmap,
                        (int) (bitmap.getWidth() * scale),
                        (int) (bitmap.getHeight() * scale),
                        true
                );
                // createScaledBitmap can return its source when the size is unchanged; recycling
                // that would free the sprite's own bitmap.
                if (sprite.bitmap != bitmap) {
                    bitmap.recycle();
                }
            }
        }

        /**
         * Vertical counterpart of toGameX; offsetY is removed first, so touches in the letterbox
         * band give negative game y.
         */
        private double toGameY(float dy) {
            return (dy - offsetY) / scale / 2.0;
        }

        /**
         * Runs one step per intro frame from run, with the holder lock held. Step 1 creates every
         * sprite without a bitmap and builds the game around them. Steps 3 to 6 then fill those
         * same Sprite objects, so the game made in step 1 sees the images without being rebuilt. A
         * rescale replays only steps 3 to 6.
         */
        private void loadAssets(int step) {
            int[] resourceIds;

            if (step == 1) {
                // A fresh vector restarts ids at 0, and every newSprite call below depends on it.
                sprites = new Vector();
                background = newSprite();
                bgPattern = newSprite();
                bubbles = new Sprite[8];
                for (int i = 0; i < bubbles.length; i++) {
                    bubbles[i] = newSprite();
                }
                colourblindBubbles = new Sprite[8];
                for (int i = 0; i < colourblindBubbles.length; i++) {
                    colourblindBubbles[i] = newSprite();
                }
                frozenBubbles = new Sprite[8];
                for (int i = 0; i < frozenBubbles.length; i++) {
                    frozenBubbles[i] = newSprite();
                }
                fixedBubbles = new Sprite[6];
                for (int i = 0; i < fixedBubbles.length; i++) {
                    fixedBubbles[i] = newSprite();
                }
                blinkBubble = newSprite();
                winPanel = newSprite();
                losePanel = newSprite();
                hurryBanner = newSprite();
                penguins = newSprite();
                compressor = newSprite();
                compressorBody = newSprite();
                numberFont = newSprite();
                settingButton = newSprite();
                nextButton = newSprite();
                pausePanel = newSprite();
                numberRenderer = new NumberRenderer(numberFont);
                launcher = newSprite();
                statusPanel = new StatusPanel(context);
                setupGame();
                // Applied after setupGame so the saved board lands on the new game, then dropped
                // so it is not applied twice.
                if (savedState != null) {
                    game.restoreState(savedState, sprites);
                    savedState = null;
                }

            } else if (step == 2) {
                // Step 2 loads nothing, so that frame only shows the loading animation.
                return;

            } else if (step == 3) {
                loadBitmap(background, BitmapLoader.load(context, R.drawable.background));
                loadBitmap(bgPattern, BitmapLoader.load(context, R.drawable.bg_pattern));
                resourceIds = new int[]{R.drawable.bubble_1, R.drawable.bubble_2, R.drawable.bubble_3, R.drawable.bubble_4, R.drawable.bubble_5, R.drawable.bubble_6, R.drawable.bubble_7, R.drawable.bubble_8};
                for (int i = 0; i < 8; i++) {
                    loadBitmap(bubbles[i], BitmapLoader.load(context, resourceIds[i]));
                }
                resourceIds = new int[]{R.drawable.bubble_colourblind_1, R.drawable.bubble_colourblind_2, R.drawable.bubble_colourblind_3, R.drawable.bubble_colourblind_4, R.drawable.bubble_colourblind_5, R.drawable.bubble_colourblind_6, R.drawable.bubble_colourblind_7, R.drawable.bubble_colourblind_8};
                for (int i = 0; i < 8; i++) {
                    loadBitmap(colourblindBubbles[i], BitmapLoader.load(context, resourceIds[i]));
                }
                resourceIds = new int[]{R.drawable.frozen_1, R.drawable.frozen_2, R.drawable.frozen_3, R.drawable.frozen_4, R.drawable.frozen_5, R.drawable.frozen_6, R.drawable.frozen_7, R.drawable.frozen_8};
                for (int i = 0; i < 8; i++) {
                    loadBitmap(frozenBubbles[i], BitmapLoader.load(context, resourceIds[i]));
                }

            } else if (step == 4) {
                resourceIds = new int[]{R.drawable.fixed_1, R.drawable.fixed_2, R.drawable.fixed_3, R.drawable.fixed_4, R.drawable.fixed_5, R.drawable.fixed_6};
                for (int i = 0; i < 6; i++) {
                    loadBitmap(fixedBubbles[i], BitmapLoader.load(context, resourceIds[i]));
                }
                loadBitmap(blinkBubble, BitmapLoader.load(context, R.drawable.bubble_blink));
                loadBitmap(hurryBanner, BitmapLoader.load(context, R.drawable.hurry));
                loadBitmap(penguins, BitmapLoader.load(context, R.drawable.penguins));

            } else if (step == 5) {
                loadBitmap(compressor, BitmapLoader.load(context, R.drawable.compressor));
                loadBitmap(compressorBody, BitmapLoader.load(context, R.drawable.compressor_body));
                loadBitmap(launcher, BitmapLoader.load(context, R.drawable.launcher, 1.2f, 1.2f));
                loadBitmap(winPanel, BitmapLoader.load(context, R.drawable.win_panel));
                loadBitmap(losePanel, BitmapLoader.load(context, R.drawable.lose_panel));
                loadBitmap(numberFont, BitmapLoader.load(context, R.drawable.numfont));

            } else if (step == 6) {
                loadBitmap(settingButton, BitmapLoader.load(context, R.drawable.setting));
                loadBitmap(nextButton, BitmapLoader.load(context, R.drawable.lvnext));
                loadBitmap(pausePanel, BitmapLoader.load(context, R.drawable.pause_panel));
                // Ends loading. drawPending lets run draw the first full frame in this same pass.
                assetsLoaded = true;
                drawPending = true;
            }
        }

        /**
         * Places the 1-based level at game point (195, 423) using the same game*scale*2 + offset
         * mapping as the sprites; the text size is 30*scale.
         */
        private void drawLevel(Canvas canvas) {
            int displayLevel = levelData.getIndex() + 1;
            textPaint.setTextSize((float) (30.0 * scale));

            String levelText = "Level: " + displayLevel;
            float x = (float) (195.0 * scale * 2.0 + offsetX);
            float y = (float) (423.0 * scale * 2.0 + offsetY);

            canvas.drawText(levelText, x, y, textPaint);
        }

        /**
         * Right-aligns the score: digits are drawn from the last one leftward, 12 game units
         * apart. For 345, '5' goes at x 220, '4' at 208 and '3' at 196, all at y 433.
         */
        private void drawScore(Canvas canvas) {
            String scoreStr = String.valueOf(ArcadeManager.getInstance().getScore());
            int digitX = 220;

            for (int i = scoreStr.length() - 1; i >= 0; i--) {
                numberRenderer.draw(scoreStr.charAt(i), digitX, 433, canvas, scale, offsetX, offsetY);
                digitX -= 12;
            }
        }

        /**
         * Draws nothing until every bitmap is loaded, so a partly loaded or stale sprite set is
         * never touched.
         */
        private void drawFrame(Canvas canvas) {
            if (!assetsLoaded) {
                return;
            }
            canvas.drawRGB(0, 0, 0);
            drawBackground(canvas);
            drawLevel(canvas);
            drawScore(canvas);

            // One game unit is two design pixels, so the factor is scale*2, matching toGameX and
            // toGameY.
            game.draw(canvas, scale * 2.0D, offsetX, offsetY);
            if (GameConfig.showAim) {
                game.drawAim(aiming, canvas, 2.0D * scale, offsetX + 4, offsetY);
            }
            // Centred on GameConfig.screenWidth and painted after the board so it lies over it;
            // its top edge follows the letterbox offset.
            canvas.drawBitmap(
                    bgPattern.bitmap,
                    GameConfig.screenWidth / 2.0F - bgPattern.bitmap.getWidth() / 2,
                    offsetY,
                    null
            );
            // Painted last, under a clip, so nothing drawn earlier shows in the band above the
            // board; restore removes the clip before the next frame.
            if (offsetY > 0) {
                canvas.save();
                canvas.clipRect(new Rect(0, 0, (int) GameConfig.screenWidth, offsetY));
                canvas.drawRGB(0, 0, 0);
                canvas.restore();
            }
        }

        /**
         * Only valid after load step 1 has created the vector; the id equals the sprite's index in
         * it.
         */
        private Sprite newSprite() {
            int id = sprites.size();
            Sprite sprite = new Sprite(id);
            sprites.addElement(sprite);
            return sprite;
        }

        /**
         * Builds a new GameLogic from the current sprites and level progress, then switches to
         * play with the aim hidden. It is called from load step 1, from a finished shot in
         * updateTurn and from the level-change methods, in each case with the holder lock held.
         */
        private void setupGame() {
            // Reports the 1-based level to analytics; this dereferences activity, as the handler
            // messages below also do.
            UMGameAgent.onEvent(activity, "arcade", "lv" + (levelData.getLevel() + 1));
            game = new GameLogic(
                    background,
                    bubbles,
                    colourblindBubbles,
                    frozenBubbles,
                    fixedBubbles,
                    blinkBubble,
                    winPanel,
                    losePanel,
                    hurryBanner,
                    penguins,
                    compressor,
                    compressorBody,
                    launcher,
                    statusPanel,
                    levelData,
                    settingButton,
                    nextButton,
                    pausePanel
            );
            setMode(1);
            GameConfig.showAim = false;
            GameConfig.adShowing = false;

            // While adShowing is true, run skips updateTurn, so turns stay frozen until other code
            // clears the flag.
            if (AdUtils.isReady()) {
                activity.messageHandler.sendEmptyMessage(4);
                GameConfig.adShowing = true;
            } else {
                activity.messageHandler.sendEmptyMessage(8);
            }
        }

        /**
         * Tapping the pause button while paused resumes play: the game resumes, mode returns to 1,
         * music restarts and turns are enabled again.
         */
        private void togglePause() {
            if (mode != 2) {
                setMode(2);
                game.pause();
            } else {
                game.resume();
                setMode(1);
                activity.playRandomMusic(true);
                turnReady = true;
            }
        }

        private void fire() {
            game.fire();
        }

        /**
         * Called once per play frame. A true result from resolveShot rebuilds the game through
         * setupGame. Otherwise the static GameLogic.state decides: 2 reports false and 1 reports
         * true to the listener, and both then move to 3 so the report fires once. State 3 stops
         * touch input.
         */
        private void updateTurn() {
            if (game.resolveShot(shootPending, aimPoint)) {
                setupGame();
            } else if (GameLogic.state == 3) {
                roundActive = false;
            } else if (GameLogic.state == 2) {
                listener.onStateChanged(false);
                roundActive = false;
                GameLogic.state = 3;
            } else if (GameLogic.state == 1) {
                listener.onStateChanged(true);
                GameLogic.state = 3;
            }
            // Both are cleared on every pass, even when no shot was taken, so a stale release
            // cannot fire on a later frame.
            shootPending = false;
            aimPoint = null;
        }


        /**
         * Returns the 0-based index; drawLevel shows it plus one.
         */
        public int getCurrentLevel() {
            synchronized (holder) {
                return levelData.getIndex();
            }
        }


        /**
         * Writes nothing before load step 1 has built the game or after release, and returns the
         * bundle it was given either way.
         */
        public Bundle saveState(Bundle bundle) {
            synchronized (holder) {
                if (bundle != null && game != null && levelData != null) {
                    game.saveState(bundle);
                    levelData.save(bundle);
                }
            }
            return bundle;
        }


        /**
         * The holder monitor is reentrant, so callers that already hold the lock, such as
         * setupGame and togglePause, can call this without deadlock.
         */
        public void setMode(int newMode) {
            synchronized (holder) {
                mode = newMode;
                Log.e("--->", "mMode " + mode);
            }
        }

        /**
         * Fits the 1280x960 design to the surface by height. Example: 1080x2340 has a ratio of
         * about 2.17, so height becomes 1965 and offsetY 194; scale is 1965/960 ≈ 2.047 and
         * offsetX is (1080-2620)/2 = -770. For 1080x1920 the ratio is below 1.82, so offsetY is 0,
         * scale 2.0 and offsetX -740.
         */
        public void resize(int width, int height) {
            synchronized (holder) {
                // Letterbox surfaces taller than 1.82:1
                if ((double) height / width > 1.82) {
                    float newHeight = width * 1.82F;
                    offsetY = (int) (width * 0.18F);
                    height = (int) newHeight;
                } else {
                    offsetY = 0;
                }
                boolean scaleChanged = scale != (1.0D * height / 960.0D);
                if (scaleChanged) {
                    scale = 1.0D * height / 960.0D;
                }
                offsetX = (int) ((width - scale * 1280.0D) / 2.0D);
                // This check runs before assetsLoaded is cleared below, so a rescale after loading
                // creates no new animation and reloads without one.
                if (!assetsLoaded && loadingAnim == null) {
                    loadingAnim = new LoadingAnimation(
                            context,
                            R.drawable.bgload,
                            1.0F * height / 960.0F,
                            width,
                            height
                    );
                }
                // Rewinding the counter to 2 makes the next frames run steps 3 to 6 again at the
                // new scale while keeping the game from step 1. A counter below 2 is left alone,
                // since its later steps are still to come.
                if (scaleChanged) {
                    assetsLoaded = false;
                    if (introFrameCount >= 2) {
                        introFrameCount = 2;
                    }
                }
            }
        }

        public void setRunning(boolean active) {
            running = active;
        }

        /**
         * Only gates touch input; updateTurn still runs while this is false.
         */
        public void setActive(boolean active) {
            roundActive = active;
        }


        /**
         * Always returns true. Input is ignored while the round is over or bitmaps are loading.
         * Only the pause button works in every mode; aiming and shooting need mode 1.
         */
        boolean onTouch(MotionEvent event) {
            synchronized (holder) {
                if (!roundActive) {
                    return true;
                }
                if (!assetsLoaded) {
                    return true;
                }
                double x;
                double y;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    x = toGameX(event.getX());
                    y = toGameY(event.getY());
                    // The pause button is a 64-unit square centred at game (207, 444). With scale
                    // 2.0 and offsets (-740, 0), that is screen (88, 1776) with a half-width of
                    // 128 pixels.
                    if (Math.abs(x - 207.0) <= 32.0 && Math.abs(y - 444.0) <= 32.0) {
                        togglePause();
                        return true;
                    }
                }
                if (mode != 1) {
                    return true;
                }
                // From here on, x and y stay in screen pixels because GameLogic's aim receives raw
                // coordinates.
                x = event.getX();
                y = event.getY();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    aimPoint = new double[]{x, y};
                    aiming = true;
                    game.setAim(aiming, aimPoint);
                    game.clearAim();
                    // A press on the 64-unit square around game (330, 444) starts a launcher drag;
                    // a release on the same square fires.
                    if (Math.abs(toGameX(event.getX()) - 330.0) <= 32.0 && Math.abs(toGameY(event.getY()) - 444.0) <= 32.0) {
                        launcherDrag = true;
                    }
                } else {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        aimPoint = new double[]{x, y};
                        game.setAim(aiming, aimPoint);
                        game.clearAim();
                        // Dragging below game y 420 cancels any pending shot and falls through to
                        // clear aiming; above that line, aiming continues.
                        if (Math.abs(toGameY(event.getY())) > 420.0) {
                            shootPending = false;
                        } else {
                            aiming = true;
                            return true;
                        }
                    } else if (event.getAction() != MotionEvent.ACTION_UP) {
                        // Pointer and other actions are ignored. CANCEL drops the launcher drag
                        // and any pending shot.
                        if (event.getAction() != MotionEvent.ACTION_CANCEL) {
                            return true;
                        }
                        launcherDrag = false;
                        shootPending = false;
                    } else {
                        if (launcherDrag && Math.abs(toGameX(event.getX()) - 330.0) <= 32.0 && Math.abs(toGameY(event.getY()) - 444.0) <= 32.0) {
                            launcherDrag = true;
                            fire();
                        } else {
                            // A release at or above game y 420 asks for a shot. With scale 2.0 and
                            // offsetY 0, screen y 1680 maps to 420 and shoots, while 1700 maps to
                            // 425 and does not.
                            if (Math.abs(toGameY(event.getY())) > 420.0) {
                                shootPending = false;
                            } else {
                                shootPending = true;
                            }
                            aiming = false;
                        }
                        launcherDrag = false;
                        return true;
                    }
                    aiming = false;
                }
                return true;
            }
        }

        /**
         * Only moves mode 1 to 2, which stops turn resolution and aiming input; any other mode is
         * left as it is. Resuming goes through the pause button and togglePause.
         */
        public void pauseGame() {
            synchronized (holder) {
                if (mode == 1) {
                    setMode(2);
                }
            }
        }

        /**
         * The activity restores before the loop has built the game; the board is then kept for
         * load step 1.
         */
        public synchronized void restoreState(Bundle bundle) {
            synchronized (holder) {
                // Level progress loads straight away whenever it exists, even when the board has
                // to wait for load step 1.
                if (levelData != null) {
                    levelData.load(bundle);
                }
                if (game != null && sprites != null) {
                    game.restoreState(bundle, sprites);
                } else {
                    savedState = bundle;
                }
            }
        }

        public void setSurfaceReady(boolean ready) {
            surfaceReady.set(ready);
        }

        /**
         * Rewinds level progress through levelData.reset, rebuilds the game, shows an ad when
         * GameConfig.getPendingTurns() returns 0, and refreshes ArcadeManager. Touch input is
         * re-enabled after the lock is released.
         */
        public void reset() {
            synchronized (holder) {
                levelData.reset();
                setupGame();
                if (GameConfig.getPendingTurns() == 0) {
                    AdUtils.show(activity);
                }
                ArcadeManager.getInstance().refresh();
            }
            roundActive = true;
        }

        /**
         * Rebuilds the game on the current level with the same ad rule; level progress is left
         * unchanged.
         */
        public void restartLevel() {
            synchronized (holder) {
                setupGame();
                if (GameConfig.getPendingTurns() == 0) {
                    AdUtils.show(activity);
                }
            }
            roundActive = true;
        }

        public boolean isSurfaceReady() {
            return surfaceReady.get();
        }

        /**
         * Frees every bitmap and drops the game and level progress under the lock, so a frame in
         * progress finishes before anything disappears. Resetting the intro counter keeps later
         * frames from reaching drawFrame with no sprites.
         */
        public void release() {
            synchronized (holder) {
                assetsLoaded = false;
                introFrameCount = 0;
                if (launcher != null) {
                    launcher.recycle();
                    launcher = null;
                }
                if (background != null) {
                    background.recycle();
                    background = null;
                }
                int i;
                if (bubbles != null) {
                    for (i = 0; i < bubbles.length; i++) {
                        if (bubbles[i] != null) {
                            bubbles[i].recycle();
                            bubbles[i] = null;
                        }
                    }
                    bubbles = null;
                }
                if (colourblindBubbles != null) {
                    for (i = 0; i < colourblindBubbles.length; i++) {
                        if (colourblindBubbles[i] != null) {
                            colourblindBubbles[i].recycle();
                            colourblindBubbles[i] = null;
                        }
                    }
                    colourblindBubbles = null;
                }
                if (frozenBubbles != null) {
                    for (i = 0; i < frozenBubbles.length; i++) {
                        frozenBubbles[i].recycle();
                        frozenBubbles[i] = null;
                    }
                    frozenBubbles = null;
                }
                if (fixedBubbles != null) {
                    for (i = 0; i < fixedBubbles.length; i++) {
                        fixedBubbles[i].recycle();
                        fixedBubbles[i] = null;
                    }
                    fixedBubbles = null;
                }
                if (blinkBubble != null) {
                    blinkBubble.recycle();
                    blinkBubble = null;
                }
                if (hurryBanner != null) {
                    hurryBanner.recycle();
                    hurryBanner = null;
                }
                if (penguins != null) {
                    penguins.recycle();
                    penguins = null;
                }
                if (compressor != null) {
                    compressor.recycle();
                    compressor = null;
                }
                if (compressorBody != null) {
                    compressorBody.recycle();
                    compressorBody = null;
                }
                if (bgPattern != null) {
                    bgPattern.recycle();
                    bgPattern = null;
                }
                if (winPanel != null) {
                    winPanel.recycle();
                    winPanel = null;
                }
                if (losePanel != null) {
                    losePanel.recycle();
                    losePanel = null;
                }
                if (pausePanel != null) {
                    pausePanel.recycle();
                    pausePanel = null;
                }
                if (settingButton != null) {
                    settingButton.recycle();
                    settingButton = null;
                }
                if (nextButton != null) {
                    nextButton.recycle();
                    nextButton = null;
                }
                if (numberFont != null) {
                    numberFont.recycle();
                    numberFont = null;
                }
                sprites = null;
                if (statusPanel != null) {
                    statusPanel.release();
                    statusPanel = null;
                }
                levelData = null;
                game = null;
            }
        }


        /**
         * Advances level progress, rebuilds the game and applies the same ad rule as restartLevel.
         */
        public void startLevel() {
            synchronized (holder) {
                levelData.nextLevel();
                setupGame();
                if (GameConfig.getPendingTurns() == 0) {
                    AdUtils.show(activity);
                }
            }
            roundActive = true;
        }


        /**
         * Paces passes to about 40 ms apart and draws only when the surface is ready and a canvas
         * is granted. All intro and play work happens with the holder lock held.
         */
        @Override
        public void run() {
            while (running) {
                long now = System.currentTimeMillis();
                // Sleeps for what remains of 40 ms since the previous pass began. With the
                // previous pass at 1000 and now at 1025 it sleeps 15 ms; a pass that ran longer
                // than 40 ms gives a negative value and skips the sleep.
                long sleepTime = 40L + lastFrameTime - now;

                if (sleepTime > 0L) {
                    try {
                        sleep(sleepTime);
                    } catch (InterruptedException ignored) {
                    }
                }

                // Stores the time taken before sleeping, so the next wait is measured from the
                // start of this pass.
                lastFrameTime = now;
                Canvas canvas = null;

                try {
                    if (isSurfaceReady()) {
                        // lockCanvas can return null when the surface cannot be drawn, and that
                        // pass then does no work.
                        canvas = holder.lockCanvas(null);

                        if (canvas != null) {
                            synchronized (holder) {
                                // Intro sequence. Nothing advances until resize has set scale
                                // above 0. Frames 1 to 6 each run load step n, frame 7 stops the
                                // loading animation and draws the first full frame, and from frame
                                // 8 on the normal turn-and-draw path runs. Once release has
                                // stopped the loop, nothing advances either.
                                if (introFrameCount < 8) {
                                    if (scale > 0.0D && running) {
                                        introFrameCount++;

                                        if (introFrameCount == 7) {
                                            // After a rescale the animation is already gone, so
                                            // this frame draws nothing and play resumes on frame
                                            // 8.
                                            if (loadingAnim != null) {
                                                loadingAnim.stop();
                                                loadingAnim = null;
                                                drawFrame(canvas);
                                            }
                                        } else {
                                            if (loadingAnim != null) {
                                                loadingAnim.draw(canvas, introFrameCount, offsetY);
                                            }

                                            if (!assetsLoaded) {
                                                if (isSurfaceReady()) {
                                                    loadAssets(introFrameCount);
                                                }

                                                if (drawPending) {
                                                    drawFrame(canvas);
                                                }
                                            }
                                        }
                                    }

                                } else if (running) {
                                    // Turns are resolved only in play mode with no ad pending; the
                                    // board is still redrawn on every pass, paused or not.
                                    if (turnReady && mode == 1 && !GameConfig.adShowing) {
                                        updateTurn();
                                    }

                                    drawFrame(canvas);
                                }
                            }
                        }
                    }
                } finally {
                    try {
                        // Posts whatever canvas was locked this pass. Any exception thrown here is
                        // printed and the loop carries on.
                        holder.unlockCanvasAndPost(canvas);
                    } catch (Exception canvasError) {
                        canvasError.printStackTrace();
                    }
                }
            }
        }
    }
}
