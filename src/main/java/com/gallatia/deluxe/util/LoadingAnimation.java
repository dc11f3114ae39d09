package com.gallatia.deluxe.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * The loading screen shown while a game view loads its bitmaps: the image, scaled from the
 * 1280 x 960 reference, centred across the surface.
 */
public class LoadingAnimation {
	private Bitmap image;
	private int width;

	public LoadingAnimation(Context ctx, int resId, float scale, int width, int height) {
		this.width = width;
		image = BitmapLoader.load(ctx, resId, scale, scale);
	}

	/** Draws the image below the letterbox band; frame is the load step being run. */
	public void draw(Canvas c, int frame, int offsetY) {
		if (image == null) {
			return;
		}
		c.drawRGB(0, 0, 0);
		c.drawBitmap(image, (width - image.getWidth()) / 2.0F, offsetY, null);
	}

	public void stop() {
		if (image != null) {
			image.recycle();
			image = null;
		}
	}
}
