package com.gallatia.deluxe.wanguitl;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

import com.gallatia.deluxe.config.GameConfig;

/**
 * Screen measures for the menus. The screen scale is the screen height in pixels (the layouts'
 * reference is 960); scale and toPixels convert between pixels and density-independent units.
 */
public class ScreenUtils {

	private static float density = 1.0F;

	public static float getScreenScale(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static void setScreenScale(float screenScale) {
		GameConfig.screenScale = screenScale;
	}

	/** The width the level grid may fill, in pixels. */
	public static int getUsableWidth(float screenWidth) {
		return (int) screenWidth;
	}

	/** The pixel width of a grid cell for a column of the given width. */
	public static int getCellSize(int columnWidth) {
		return columnWidth;
	}

	public static Display getDisplay(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay();
	}

	public static void init(Display display) {
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		density = metrics.density;
	}

	/** Pixels to density-independent units. */
	public static float scale(float pixels) {
		return pixels / density;
	}

	/** Density-independent units to pixels. */
	public static int toPixels(float units) {
		return (int) (units * density + 0.5F);
	}
}
