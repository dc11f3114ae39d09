package com.gallatia.deluxe.testutil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test host for SurfaceViews: the holder locks a real Canvas on a bitmap, so a game loop draws for
 * real. {@link #start} plays the part of the window: it creates the surface and reports its size.
 */
@Implements(SurfaceView.class)
public class ShadowCanvasSurfaceView extends ShadowSurfaceView {
    private final CanvasHolder holder = new CanvasHolder();

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** Creates a width x height surface for the view and tells its callbacks. */
    public static Bitmap start(SurfaceView view, int width, int height) {
        CanvasHolder h = (CanvasHolder) view.getHolder();
        h.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (SurfaceHolder.Callback c : h.callbacks) {
            c.surfaceCreated(h);
            c.surfaceChanged(h, PixelFormat.RGBA_8888, width, height);
        }
        return h.bitmap;
    }

    static class CanvasHolder implements SurfaceHolder {
        final List<Callback> callbacks = new CopyOnWriteArrayList<>();
        volatile Bitmap bitmap;

        @Override public void addCallback(Callback callback) { callbacks.add(callback); }
        @Override public void removeCallback(Callback callback) { callbacks.remove(callback); }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Canvas lockCanvas() { return lockCanvas(null); }
        @Override public Canvas lockCanvas(Rect dirty) { return bitmap == null ? null : new Canvas(bitmap); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        @Override public Rect getSurfaceFrame() {
            return bitmap == null ? new Rect() : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        @Override public Surface getSurface() { return null; }
    }
}
