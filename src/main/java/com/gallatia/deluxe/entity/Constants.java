/*
 * Holds the launch-angle limits with a clamp for them, plus a call counter that paces interstitial
 * ads through AdvManager. setContext must be given an Activity before any ad is requested.
 */
package com.gallatia.deluxe.entity;

import android.app.Activity;
import android.content.Context;

import com.prisario.adv.AdvManager;

public class Constants {
	
	public static final double MIN_LAUNCH_DIRECTION = 1;
	public static final double START_LAUNCH_DIRECTION = 90;
	public static final double MAX_LAUNCH_DIRECTION = 179;
	public static final double LAUNCH_DIRECTION = 180.0;
	
	/**
	 * Clamps the launch direction to the allowed range.
	 */
	public static double getLaunchBubblePosition(double launchBubblePosition) {
		// Example: 0.5 becomes 1 and 200 becomes 179, while values from 1 to 179 pass through
		// unchanged.
		if(launchBubblePosition < MIN_LAUNCH_DIRECTION) {
			launchBubblePosition = MIN_LAUNCH_DIRECTION;
		}
		if(launchBubblePosition > MAX_LAUNCH_DIRECTION) {
			launchBubblePosition = MAX_LAUNCH_DIRECTION;
		}
		return launchBubblePosition;
	}

	private static Context context;
	public static int ShowInterstitialADTime = 0;

	public static void setContext(Context context) {
		Constants.context = context;
	}

	/* Shows the interstitial ad on every third call */
	public static void ShowInterstitialAD() {
		// The counter cycles 0, 1, 2 and back to 0, so the ad shows on calls 1, 4, 7 and so on.
		if(ShowInterstitialADTime == 0) {
			AdvManager.getInstance().showInterstitialAdv((Activity)context, false);
		}
		ShowInterstitialADTime++;
		if(ShowInterstitialADTime >= 3) {
			ShowInterstitialADTime = 0;
		}
	}
}
