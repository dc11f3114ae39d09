// Stand-in for com.prisario.adv.AdvManager (an ad library): no rectangle ad, no interstitial.
package com.prisario.adv;

import android.app.Activity;

import com.google.android.gms.ads.AdView;

public class AdvManager {
    private static final AdvManager INSTANCE = new AdvManager();

    public static AdvManager getInstance() {
        return INSTANCE;
    }

    public AdView getRectAdvView(boolean refresh) {
        return null;
    }

    public void showInterstitialAdv(Activity activity, boolean force) {
    }
}
