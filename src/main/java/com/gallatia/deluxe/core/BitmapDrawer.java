package com.gallatia.deluxe.core;

import android.graphics.Canvas;

/**
 * Draws a sprite's bitmap, already scaled when loaded, at a position given in game units.
 */
public class BitmapDrawer {

	/**
	 * The top-left corner lands on pixel (x * scale + dx, y * scale + dy). A sprite without a
	 * bitmap (not loaded yet, or released) draws nothing.
	 */
	public static void draw(Sprite s, int x, int y, Canvas c, double scale, int dx, int dy) {
		if (s == null || s.bitmap == null) {
			return;
		}
		c.drawBitmap(s.bitmap, (float) (x * scale + dx), (float) (y * scale + dy), null);
	}
}
