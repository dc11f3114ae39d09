/*
 * A base View for dialog-style overlays. It holds an activity type and gives do-nothing defaults
 * for cleanup, height, drawing and activity binding, which subclasses override. It claims every
 * touch event it receives.
 */
package com.gallatia.deluxe.wanguitl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BaseDialogView extends View
{

    float slideOffset = 0.0F;
    /**
     * Starts at 0 in every constructor. Subclasses read it to choose how to notify the activity.
     */
    int activityType;

    public BaseDialogView(Context context)
    {
        super(context);
        activityType = 0;
    }

    public BaseDialogView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        activityType = 0;
    }

    public BaseDialogView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        activityType = 0;
    }

    public void cleanUp()
    {
    }

    public float getViewHeight()
    {
        return 0.0F;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Returning true consumes the event, so the view also receives the rest of the gesture and
        // views underneath don't get it.
        return true;
    }

    public void setActivityType(int type)
    {
        activityType = type;
    }

    public void setActivity(Activity activity)
    {
    }
}
