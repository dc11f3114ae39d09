/*
 * Draws a horizontally centred dialog bitmap with a close button and a free button, all sized from
 * the screen height. Taps on the buttons become handler messages to the activity given to
 * setActivity, chosen by activityType. Construction runs initView and then loadBitmaps, and
 * drawing and getViewHeight depend on the bitmaps those create. A tap needs both its down and its
 * up inside the same button. Detaching from the window calls cleanUp, which recycles and nulls the
 * bitmaps and buttons, so the view cannot draw again unless loadBitmaps runs again.
 */
package com.gallatia.deluxe.wanguitl;

import android.app.Activity;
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

import com.gallatia.deluxe.gallatia.BubbleArcadeActivity;
import com.gallatia.deluxe.gallatia.GallaTiaActivity;
import com.gallatia.deluxe.config.GameConfig;
import com.gallatia.deluxe.util.AdUtils;
import com.gallatia.deluxe.util.BitmapLoader;

import game.free.bubble.bubbleshooter.R;

public class LineView extends BaseDialogView
{

    private ButtonSprite closeButton;
    public Bitmap dialogBitmap;
    private ButtonSprite freeButton;
    Paint paint;
    private Activity activity;
    /**
     * Set to 1 in each constructor, then replaced in loadBitmaps by screen height over 1000.
     */
    float scale;

    public LineView(Context context)
    {
        super(context);
        scale = 1.0F;
        initView(context);
    }

    public LineView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        scale = 1.0F;
        initView(context);
    }

    public LineView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        scale = 1.0F;
        initView(context);
    }

    @Override
    public void cleanUp()
    {
        Log.e("---->", "cleanUp");
        // Each field is checked for null before release, so a second call does nothing for fields
        // already cleared.
        if(dialogBitmap != null)
        {
            dialogBitmap.recycle();
            dialogBitmap = null;
        }
        activity = null;
        if(closeButton != null)
        {
            closeButton.recycle();
            closeButton = null;
        }
        if(freeButton != null)
        {
            freeButton.recycle();
            freeButton = null;
        }
    }

    public void initView(Context context)
    {
        paint = new Paint();
        paint.setAntiAlias(true);
        Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        loadBitmaps(context);
    }

    public void loadBitmaps(Context context)
    {
        // Scale relative to a 1000-unit reference size
        scale = GameConfig.screenHeight / 1000F;
        // For example, a 1920-pixel screen height gives scale 1.92 and a text size of 96.
        paint.setTextSize(50F * scale);
        paint.setTextAlign(Paint.Align.CENTER);
        Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        paint.setTypeface(typeface);
        dialogBitmap = BitmapLoader.loadScaled(context, R.drawable.danchuang, scale, scale);
        Bitmap closeBitmaps[] = {
            BitmapLoader.loadScaled(context, R.drawable.cha, scale, scale), BitmapLoader.loadScaled(context, R.drawable.cha_01, scale, scale)
        };
        // The close button's centre lands on the dialog's right edge at the top. With screen width
        // 1080, dialog width 800 and close width 100, x = 540 + 400 - 50 = 890, so the button
        // spans 890 to 990 and its centre is at 940, the dialog's right edge.
        closeButton = new ButtonSprite(closeBitmaps, GameConfig.screenWidth / 2.0F + dialogBitmap.getWidth() / 2 - closeBitmaps[0].getWidth() / 2, 0.0F * scale);
        Bitmap freeBitmaps[] = {
            BitmapLoader.loadScaled(context, R.drawable.free, scale, scale), BitmapLoader.loadScaled(context, R.drawable.free_01, scale, scale)
        };
        // Centred using the pressed-state bitmap's width, 510 reference units down. At scale 1.92
        // that is y = 979.2.
        freeButton = new ButtonSprite(freeBitmaps, GameConfig.screenWidth / 2.0F - freeBitmaps[1].getWidth() / 2, 510F * scale);
    }

    @Override
    public float getViewHeight()
    {
        // Uses the scaled dialog bitmap, so it is valid only before cleanUp sets dialogBitmap to
        // null.
        return dialogBitmap.getHeight();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Releases bitmap memory as soon as the view leaves the window.
        cleanUp();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Turns on bitmap filtering and anti-aliasing for the scaled bitmaps.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        // The dialog's top sits at y = 0, which is also where the close button is placed.
        canvas.drawBitmap(dialogBitmap, GameConfig.screenWidth / 2.0F - dialogBitmap.getWidth() / 2, 0.0F, paint);
        closeButton.draw(canvas, paint);
        freeButton.draw(canvas, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Coordinates are relative to this view, the same space the buttons were placed in.
        float x = event.getX();
        float y = event.getY();
        // Down only marks a button pressed. The free button wins when both contain the point.
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            if(freeButton.contains(x, y))
            {
                freeButton.press();
            } else
            if(closeButton.contains(x, y))
            {
                closeButton.press();
            }
        } else
        {
            // Any action other than up, such as a move, returns without redrawing.
            if(event.getAction() != MotionEvent.ACTION_UP)
                return true;
            // The pressed flag proves the down started on this button. The contains check means
            // lifting the finger outside the button cancels the tap.
            if(freeButton.pressed && freeButton.contains(x, y))
            {
                // For type 1, free sends the same message as close. For type 2, it sends 7 where
                // close sends 6.
                AdUtils.onFreeClicked();
                // The cast requires setActivity to have received the activity class matching
                // activityType. Other types send nothing.
                if(activityType == 1)
                    ((GallaTiaActivity)activity).uiHandler.sendEmptyMessage(6);
                else
                if(activityType == 2)
                    ((BubbleArcadeActivity)activity).messageHandler.sendEmptyMessage(7);
            } else
            if(closeButton.pressed && closeButton.contains(x, y))
            {
                if(activityType == 1)
                    ((GallaTiaActivity)activity).uiHandler.sendEmptyMessage(6);
                else
                if(activityType == 2)
                    ((BubbleArcadeActivity)activity).messageHandler.sendEmptyMessage(6);
                // Cleared only on the close path. The free path leaves it unchanged.
                GameConfig.adShowing = false;
            }
            // Every up resets both buttons, whether or not a tap fired, so a press never carries
            // over to the next gesture.
            freeButton.release();
            freeButton.setActive(true);
            closeButton.release();
            closeButton.setActive(true);
        }
        invalidate();
        return true;
    }

    @Override
    public void setActivity(Activity activity)
    {
        // The reference is dropped again in cleanUp.
        this.activity = activity;
    }
}
