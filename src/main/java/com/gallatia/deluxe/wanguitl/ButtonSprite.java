package com.gallatia.deluxe.wanguitl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * index picks the drawn bitmap, either 0 or 1. Only buttons built from two bitmaps may be put in
 * state 1 by press or setActive(false).
 */
public class ButtonSprite {
	float x, y;
	public boolean pressed = false;
	Bitmap[] bmp;// 1 or 2
	// bmp1 unsel
	// bmp2 sel
	int index = 0;

	public ButtonSprite(Bitmap bmp, float x, float y) {
		this.bmp = new Bitmap[1];
		this.bmp[0] = bmp;
		this.x = x;
		this.y = y;
	}

	public ButtonSprite(Bitmap[] bmp, float x, float y) {
		this.bmp = bmp;
		this.x = x;
		this.y = y;
	}

	public void draw(Canvas c, Paint p) {
		c.drawBitmap(bmp[index], x, y, p);
	}

	public boolean contains(float touchX, float touchY) {
		// Strict comparisons, so touches exactly on an edge miss. pressed stays true until
		// release() clears it.
		if (touchX > x && touchX < x + bmp[index].getWidth() && touchY > y
				&& touchY < y + bmp[index].getHeight()) {
			pressed = true;
			return true;
		}
		return false;
	}

	public void press() {
		// XOR with 1 flips between 0 and 1.
		index = index ^ 1;
	}

	public void setActive(boolean active) {
		// true selects state 0, the first bitmap.
		index = active ? 0 : 1;
	}

	public void release() {
		pressed = false;
	}

	public void reset() {
		release();
	}

	public int getFrame() {
		return index;
	}

	/**
	 * The bitmaps are recycled, so the button cannot be drawn afterwards.
	 */
	public void recycle() {
		for (int i = 0; i < bmp.length; i++) {
			if (bmp[i] != null) {
				bmp[i].recycle();
				bmp[i] = null;
			}
		}
	}

	public void moveTo(float x, float y) {
		// Moves by an offset and does not set an absolute position.
		this.x += x;
		this.y += y;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}
}
