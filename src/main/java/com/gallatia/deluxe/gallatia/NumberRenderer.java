package com.gallatia.deluxe.gallatia;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.gallatia.deluxe.core.Sprite;
import com.gallatia.deluxe.wanguitl.MyFont;

/**
 * Draws single digits from the numfont strip through MyFont. The strip's bitmap is loaded (and
 * reloaded at each new scale) after this object is made, so the font is built on first use and
 * again whenever the bitmap changes.
 */
public class NumberRenderer {
	private Sprite digitStrip;
	private Bitmap fontBitmap;
	private MyFont font;

	public NumberRenderer(Sprite digitStrip) {
		this.digitStrip = digitStrip;
	}

	/**
	 * (x, y) is the digit's top-left corner in game units. scale is the view's scale: the strip
	 * was drawn for the 1280 x 960 reference, twice the game units.
	 */
	public void draw(char c, int x, int y, Canvas canvas, double scale, int dx, int dy) {
		if (digitStrip.bitmap == null) {
			return;
		}
		if (font == null || fontBitmap != digitStrip.bitmap) {
			fontBitmap = digitStrip.bitmap;
			font = new MyFont(fontBitmap, (float) scale);
		}
		font.paintChar(c, (int) (x * scale * 2.0 + dx), (int) (y * scale * 2.0 + dy), canvas, 0, null);
	}
}
