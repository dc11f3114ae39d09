// Stand-in for the app's ad helper com.gallatia.deluxe.util.AdUtils (ad services are not rebuilt):
// nothing is drawn, every ad is ready, and a rewarded video ends at once with its reward.
package com.gallatia.deluxe.util;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.gallatia.deluxe.config.GameConfig;

public class AdUtils {
    private static final AdUtils INSTANCE = new AdUtils();

    public static AdUtils getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public void loadAds(Context context) {
    }

    public void addBanner(ViewGroup container) {
    }

    public static void prepare(Context context) {
    }

    public static boolean isReady() {
        return true;
    }

    public static boolean isPopupReady() {
        return true;
    }

    public static void show(Activity activity) {
    }

    public static void showAd(Activity activity) {
    }

    public static void refreshAd(Activity activity) {
    }

    public static void showInterstitial(Activity activity) {
    }

    public static void showPopup(Activity activity) {
    }

    public static void showAdThenRun(Runnable runnable, Activity activity) {
        runnable.run();
    }

    public static boolean handleBackPressed(Activity activity) {
        return false;
    }

    // The rewarded video has ended: the reward is the aim line, and play goes on.
    public static void onFreeClicked() {
        GameConfig.showAim = true;
        GameConfig.adShowing = false;
    }
}
