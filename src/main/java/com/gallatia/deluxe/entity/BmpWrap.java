package com.gallatia.deluxe.entity;

import android.graphics.Bitmap;

/* 封装bmp的类 */
public class BmpWrap {
	
	/* 当前持有的bitmap */
	public Bitmap bmp;
	/* 为bitmap分配的id号 */
	public int id;
	
	/**
	 * Only the id is set here; bmp stays null until assigned.
	 */
	public BmpWrap(int value) {
		id = value;
	}
}
