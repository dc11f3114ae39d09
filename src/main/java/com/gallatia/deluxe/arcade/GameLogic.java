package com.gallatia.deluxe.arcade;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

import com.gallatia.deluxe.config.GameConfig;
import com.gallatia.deluxe.core.BitmapDrawer;
import com.gallatia.deluxe.core.Sprite;
import com.gallatia.deluxe.entity.Constants;
import com.gallatia.deluxe.gallatia.StatusPanel;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * One board of the bubble game, in game units of a 640 x 480 frame. The play field runs from x
 * 190 to 446: bubbles of 32 units on a hexagonal grid of 8 columns, odd rows holding columns 1
 * to 7 shifted half a bubble left, rows 28 units apart from the compressor down. A bubble that
 * sticks in row 12 (counted from the top of the frame) or below loses the board.
 */
public class GameLogic {
    /** The last board's result: 0 playing, 1 won, 2 lost. The host sets 3 once it has told it. */
    public static int state;

    static final int LEFT = 190, RIGHT = 414, TOP = 44, ROW = 28, ROWS = 13, LINE = 12;
    static final int LAUNCH_X = 302, LAUNCH_Y = 390, NEXT_Y = 440;
    /** A shot moves 3 steps of 4 units each frame. */
    static final int STEP = 4, STEPS_PER_FRAME = 3;
    /** Shots before the compressor comes down, and the frames the hurry banner shows first. */
    static final int SHOTS_PER_ROW = 8, HURRY_FRAMES = 25;
    static final int APPLAUSE = 0, LOSE = 1, LAUNCH = 2, DESTROY_GROUP = 3, REBOUND = 4, STICK = 5,
            HURRY = 6, NEWROOT_SOLO = 7;

    private Sprite[] bubbles, colourblindBubbles, frozenBubbles;
    private Sprite blinkBubble, winPanel, losePanel, hurryBanner, penguins, compressor,
            compressorBody, launcher, pausePanel;
    private StatusPanel statusPanel;
    private Paint aimPaint = new Paint();

    Random random = new Random();
    /** [column][row], -1 where empty. */
    byte[][] grid = new byte[8][ROWS];
    int currentColor, nextColor;
    /** The bubble in flight, {x, y, dx, dy} with (x, y) its top-left corner, or null. */
    double[] shot;
    int shotColor;
    /** Bubbles that lost their hold, {x, y, speed, colour}, falling until out of the frame. */
    private Vector<double[]> falling = new Vector<double[]>();
    private double launchAngle = Constants.START_LAUNCH_DIRECTION;
    /** Rows the compressor has come down, shots since it last did, frames left of the banner. */
    int compressorSteps, shotCount, hurryFrames;
    private int boardState;
    private boolean paused, skipped;
    private double drawScale;
    private int drawDx, drawDy;

    /**
     * fixedBubbles, settingButton and nextButton are the hosts' own: the board does not draw them.
     */
    public GameLogic(Sprite background, Sprite[] bubbles, Sprite[] colourblindBubbles,
                     Sprite[] frozenBubbles, Sprite[] fixedBubbles, Sprite blinkBubble,
                     Sprite winPanel, Sprite losePanel, Sprite hurryBanner, Sprite penguins,
                     Sprite compressor, Sprite compressorBody, Sprite launcher,
                     StatusPanel statusPanel, LevelProgress levelData, Sprite settingButton,
                     Sprite nextButton, Sprite pausePanel) {
        this.bubbles = bubbles;
        this.colourblindBubbles = colourblindBubbles;
        this.frozenBubbles = frozenBubbles;
        this.blinkBubble = blinkBubble;
        this.winPanel = winPanel;
        this.losePanel = losePanel;
        this.hurryBanner = hurryBanner;
        this.penguins = penguins;
        this.compressor = compressor;
        this.compressorBody = compressorBody;
        this.launcher = launcher;
        this.statusPanel = statusPanel;
        this.pausePanel = pausePanel;
        byte[][] level = levelData.getCurrentLevel();
        for (int i = 0; i < 8; i++) {
            Arrays.fill(grid[i], (byte) -1);
            System.arraycopy(level[i], 0, grid[i], 0, level[i].length);
        }
        currentColor = randomColor();
        nextColor = randomColor();
        aimPaint.setColor(Color.WHITE);
        state = 0;
    }

    private double cellX(int col, int row) {
        return LEFT + col * 32 - row % 2 * 16;
    }

    private double cellY(int row) {
        return TOP + (compressorSteps + row) * ROW;
    }

    private boolean valid(int col, int row) {
        return row >= 0 && row < ROWS && col >= row % 2 && col < 8;
    }

    /** Same row left and right, then the two above and the two below. */
    private int[][] neighbours(int col, int row) {
        int d = row % 2 == 0 ? 0 : -1;
        return new int[][]{{col - 1, row}, {col + 1, row}, {col + d, row - 1}, {col + d + 1, row - 1},
                {col + d, row + 1}, {col + d + 1, row + 1}};
    }

    /** Marks the bubbles joined to (col, row), of that colour only when colour >= 0; returns how many. */
    private int flood(int col, int row, int colour, boolean[][] seen) {
        if (!valid(col, row) || seen[col][row] || grid[col][row] < 0
                || (colour >= 0 && grid[col][row] != colour)) {
            return 0;
        }
        seen[col][row] = true;
        int n = 1;
        for (int[] p : neighbours(col, row)) {
            n += flood(p[0], p[1], colour, seen);
        }
        return n;
    }

    private boolean[] coloursLeft() {
        boolean[] left = new boolean[8];
        for (byte[] column : grid) {
            for (byte b : column) {
                if (b >= 0) {
                    left[b] = true;
                }
            }
        }
        return left;
    }

    /** A colour still on the board; any colour once it is empty. */
    private int randomColor() {
        boolean[] left = coloursLeft();
        int[] colours = new int[8];
        int n = 0;
        for (int i = 0; i < 8; i++) {
            if (left[i]) {
                colours[n++] = i;
            }
        }
        return n == 0 ? random.nextInt(8) : colours[random.nextInt(n)];
    }

    private void play(int sound) {
        statusPanel.playSound(sound);
    }

    private double[] newShot(double degrees) {
        double a = Math.toRadians(degrees);
        return new double[]{LAUNCH_X, LAUNCH_Y, STEP * Math.cos(a), -STEP * Math.sin(a)};
    }

    /** Moves a shot one step; true when it rebounded off a side wall. */
    private boolean step(double[] s) {
        s[0] += s[2];
        s[1] += s[3];
        if (s[0] < LEFT || s[0] > RIGHT) {
            s[0] = 2 * (s[0] < LEFT ? LEFT : RIGHT) - s[0];
            s[2] = -s[2];
            return true;
        }
        return false;
    }

    /** True when a shot at s touches the compressor or a bubble. */
    private boolean hits(double[] s) {
        if (s[1] <= cellY(0)) {
            return true;
        }
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < ROWS; r++) {
                double x = cellX(c, r) - s[0], y = cellY(r) - s[1];
                if (grid[c][r] >= 0 && x * x + y * y < ROW * ROW) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The free place nearest to (x, y) that hangs from the compressor or from a bubble. */
    private int[] landing(double x, double y) {
        int[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int r = 0; r < ROWS; r++) {
            for (int c = r % 2; c < 8; c++) {
                boolean held = r == 0;
                for (int[] p : neighbours(c, r)) {
                    held |= valid(p[0], p[1]) && grid[p[0]][p[1]] >= 0;
                }
                double dx = cellX(c, r) - x, dy = cellY(r) - y;
                if (grid[c][r] < 0 && held && dx * dx + dy * dy < bestDistance) {
                    bestDistance = dx * dx + dy * dy;
                    best = new int[]{c, r};
                }
            }
        }
        return best;
    }

    private boolean belowLine() {
        for (int c = 0; c < 8; c++) {
            for (int r = Math.max(0, LINE - compressorSteps); r < ROWS; r++) {
                if (grid[c][r] >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private void end(int result, int sound) {
        boardState = result;
        state = result;
        play(sound);
    }

    /**
     * The shot takes its place; three or more of its colour joined to it pop (10 points each in
     * the arcade), then whatever no longer hangs from the compressor falls (20 points each).
     */
    private void stick(int col, int row) {
        grid[col][row] = (byte) shotColor;
        shot = null;
        play(STICK);
        int popped = 0, dropped = 0;
        boolean[][] group = new boolean[8][ROWS];
        boolean pop = flood(col, row, shotColor, group) >= 3;
        boolean[][] held = new boolean[8][ROWS];
        for (int c = 0; c < 8 && pop; c++) {
            for (int r = 0; r < ROWS; r++) {
                if (group[c][r]) {
                    grid[c][r] = -1;
                    popped++;
                }
            }
        }
        for (int c = 0; c < 8; c++) {
            flood(c, 0, -1, held);
        }
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < ROWS; r++) {
                if (grid[c][r] >= 0 && !held[c][r]) {
                    falling.add(new double[]{cellX(c, r), cellY(r), 0, grid[c][r]});
                    grid[c][r] = -1;
                    dropped++;
                }
            }
        }
        if (pop) {
            play(DESTROY_GROUP);
        }
        if (!GameConfig.classicMode) {
            ArcadeManager.getInstance().addScore(popped * 10 + dropped * 20);
        }
        boolean[] left = coloursLeft();
        if (Arrays.equals(left, new boolean[8])) {
            end(1, APPLAUSE);
        } else if (belowLine()) {
            end(2, LOSE);
        } else {
            if (!left[currentColor]) {
                currentColor = randomColor();
            }
            if (!left[nextColor]) {
                nextColor = randomColor();
            }
            if (!GameConfig.dontRushMe && ++shotCount >= SHOTS_PER_ROW) {
                hurryFrames = HURRY_FRAMES;
                play(HURRY);
            }
        }
    }

    /**
     * One frame: fires when asked (at screenPoint if one is given; a point below the launcher
     * fires nothing), moves the shot, the falling bubbles and the compressor. Returns true when
     * the host must build a new game, which normal play never asks for.
     */
    public boolean resolveShot(boolean shootPending, double[] screenPoint) {
        if (paused) {
            return false;
        }
        for (int i = falling.size() - 1; i >= 0; i--) {
            double[] f = falling.get(i);
            f[2] += 1.5;
            f[1] += f[2];
            if (f[1] > 480) {
                falling.remove(i);
            }
        }
        if (shootPending && isReadyToFire() && (screenPoint == null || aimAt(screenPoint))) {
            fire();
        }
        for (int i = 0; i < STEPS_PER_FRAME && shot != null; i++) {
            if (step(shot)) {
                play(REBOUND);
            }
            if (hits(shot)) {
                int[] cell = landing(shot[0], shot[1]);
                stick(cell[0], cell[1]);
            }
        }
        if (hurryFrames > 0 && --hurryFrames == 0 && boardState == 0) {
            compressorSteps++;
            shotCount = 0;
            play(NEWROOT_SOLO);
            if (belowLine()) {
                end(2, LOSE);
            }
        }
        return false;
    }

    public boolean isReadyToFire() {
        return shot == null && boardState == 0 && !paused && !skipped && hurryFrames == 0;
    }

    public void fire() {
        if (!isReadyToFire()) {
            return;
        }
        shot = newShot(launchAngle);
        shotColor = currentColor;
        currentColor = nextColor;
        nextColor = randomColor();
        play(LAUNCH);
    }

    /** Turns the launcher toward a screen point; false (and no turn) for a point below it. */
    private boolean aimAt(double[] screenPoint) {
        if (drawScale <= 0) {
            return false;
        }
        double x = (screenPoint[0] - drawDx) / drawScale - (LAUNCH_X + 16);
        double y = (LAUNCH_Y + 16) - (screenPoint[1] - drawDy) / drawScale;
        if (y <= 0) {
            return false;
        }
        setLaunchAngle(Math.toDegrees(Math.atan2(y, x)));
        return true;
    }

    public void setAim(boolean aiming, double[] screenPoint) {
        if (screenPoint != null) {
            aimAt(screenPoint);
        }
    }

    /** The launcher keeps the angle the last aim gave it: the board holds nothing else of a touch. */
    public void clearAim() {
    }

    public double getLaunchAngle() {
        return launchAngle;
    }

    public void setLaunchAngle(double degrees) {
        launchAngle = Constants.getLaunchBubblePosition(degrees);
    }

    /** Where a shot fired now at that angle would stick, {column, row}, or null. */
    public int[] predictLanding(double degrees) {
        double[] s = newShot(Constants.getLaunchBubblePosition(degrees));
        for (int i = 0; i < 20000; i++) {
            step(s);
            if (hits(s)) {
                return landing(s[0], s[1]);
            }
        }
        return null;
    }

    public int getCurrentColor() {
        return currentColor;
    }

    public int getNextColor() {
        return nextColor;
    }

    public byte[][] getGrid() {
        return grid;
    }

    public int getBoardState() {
        return boardState;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /** Ends the round with no result: nothing moves or fires any more and nothing is reported. */
    public void skip() {
        skipped = true;
        shot = null;
    }

    private void drawBubble(Sprite s, double x, double y, Canvas c) {
        BitmapDrawer.draw(s, (int) Math.round(x), (int) Math.round(y), c, drawScale, drawDx, drawDy);
    }

    private void drawCentered(Sprite s, double x, double y, Canvas c) {
        if (s != null && s.bitmap != null) {
            c.drawBitmap(s.bitmap, (float) (x * drawScale + drawDx - s.bitmap.getWidth() / 2.0),
                    (float) (y * drawScale + drawDy - s.bitmap.getHeight() / 2.0), null);
        }
    }

    /** scale is the view's scale times 2; it and the offsets are kept to read touches with. */
    public void draw(Canvas c, double scale, int dx, int dy) {
        drawScale = scale;
        drawDx = dx;
        drawDy = dy;
        for (int i = 0; i < compressorSteps; i++) {
            drawCentered(compressorBody, 318, TOP - 14 + i * ROW, c);
        }
        drawCentered(compressor, 318, cellY(0) - 14, c);
        Sprite[] set = GameConfig.gameMode == 1 ? colourblindBubbles : bubbles;
        Sprite[] board = boardState == 2 ? frozenBubbles : set;
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < ROWS; row++) {
                if (grid[col][row] >= 0) {
                    drawBubble(board[grid[col][row]], cellX(col, row), cellY(row), c);
                }
            }
        }
        for (double[] f : falling) {
            drawBubble(set[(int) f[3]], f[0], f[1], c);
        }
        c.save();
        c.rotate((float) (90 - launchAngle), (float) ((LAUNCH_X + 16) * scale + dx),
                (float) ((LAUNCH_Y + 16) * scale + dy));
        drawCentered(launcher, LAUNCH_X + 16, LAUNCH_Y + 16, c);
        c.restore();
        if (shot != null) {
            drawBubble(set[shotColor], shot[0], shot[1], c);
        }
        drawBubble(set[currentColor], LAUNCH_X, LAUNCH_Y, c);
        drawBubble(set[nextColor], LAUNCH_X, NEXT_Y, c);
        drawCentered(penguins, 390, 440, c);
        if (hurryFrames > 0 && hurryFrames / 4 % 2 == 0) {
            drawBubble(blinkBubble, LAUNCH_X, LAUNCH_Y, c);
            drawCentered(hurryBanner, 318, 240, c);
        }
        if (boardState != 0) {
            drawCentered(boardState == 1 ? winPanel : losePanel, 318, 240, c);
        } else if (paused) {
            drawCentered(pausePanel, 318, 240, c);
        }
    }

    /** Dots along the path a shot would take now, up to where it would stick. */
    public void drawAim(boolean aiming, Canvas c, double scale, int dx, int dy) {
        if (!isReadyToFire()) {
            return;
        }
        double[] s = newShot(launchAngle);
        for (int i = 1; i <= 160 && !hits(s); i++) {
            step(s);
            if (i % 4 == 0) {
                c.drawCircle((float) ((s[0] + 16) * scale + dx), (float) ((s[1] + 16) * scale + dy),
                        (float) (2 * scale), aimPaint);
            }
        }
    }

    /**
     * Bubbles are kept as the ids of their sprites (the host's sprite list), the colours of the
     * current and next bubble after the grid's.
     */
    public void saveState(Bundle b) {
        int[] ids = new int[8 * ROWS + 2];
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < ROWS; r++) {
                ids[c * ROWS + r] = grid[c][r] < 0 ? -1 : bubbles[grid[c][r]].id;
            }
        }
        ids[8 * ROWS] = bubbles[currentColor].id;
        ids[8 * ROWS + 1] = bubbles[nextColor].id;
        b.putIntArray("GameLogic-bubbles", ids);
        b.putIntArray("GameLogic-counts", new int[]{compressorSteps, shotCount, boardState,
                ArcadeManager.getInstance().getScore()});
        b.putDouble("GameLogic-angle", launchAngle);
    }

    /** A board won or lost before is told to the host again: its dialog went with the old screen. */
    public void restoreState(Bundle b, Vector sprites) {
        int[] ids = b.getIntArray("GameLogic-bubbles");
        int[] counts = b.getIntArray("GameLogic-counts");
        if (ids == null) {
            return;
        }
        List<Sprite> set = Arrays.asList(bubbles);
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < ROWS; r++) {
                int id = ids[c * ROWS + r];
                grid[c][r] = (byte) (id < 0 ? -1 : set.indexOf(sprites.elementAt(id)));
            }
        }
        currentColor = set.indexOf(sprites.elementAt(ids[8 * ROWS]));
        nextColor = set.indexOf(sprites.elementAt(ids[8 * ROWS + 1]));
        compressorSteps = counts[0];
        shotCount = counts[1];
        boardState = state = counts[2];
        if (!GameConfig.classicMode) {
            ArcadeManager.getInstance().refresh();
            ArcadeManager.getInstance().addScore(counts[3]);
        }
        launchAngle = b.getDouble("GameLogic-angle", launchAngle);
    }
}
