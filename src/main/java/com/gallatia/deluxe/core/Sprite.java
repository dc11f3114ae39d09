package com.gallatia.deluxe.core;

import android.graphics.Bitmap;

/* 封装bmp的类 */
public class Sprite {
	
	/* 当前持有的bitmap */
	public Bitmap bitmap;
	/* 为bitmap分配的id号 */
	public int id;
	
	/**
	 * Only the id is set here; bitmap stays null until assigned.
	 */
	public Sprite(int id) {
		this.id = id;
	}

	public void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
