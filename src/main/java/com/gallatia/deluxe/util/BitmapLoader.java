package com.gallatia.deluxe.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes drawables at their pixel size (no density scaling): the screens scale them themselves.
 */
public class BitmapLoader {

	public static Bitmap decodeResource(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}

	public static Bitmap load(Context context, int resId) {
		return decodeResource(context, resId);
	}

	public static Bitmap load(Context context, int resId, float scaleX, float scaleY) {
		return loadScaled(context, resId, scaleX, scaleY);
	}

	/** The drawable scaled by scaleX and scaleY; a 100x40 image at 1.5 gives 150x60. */
	public static Bitmap loadScaled(Context context, int resId, float scaleX, float scaleY) {
		Bitmap bitmap = decodeResource(context, resId);
		if (scaleX == 1.0F && scaleY == 1.0F)
			return bitmap;
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scaleX),
				(int) (bitmap.getHeight() * scaleY), true);
		if (scaled != bitmap)
			bitmap.recycle();
		return scaled;
	}
}
