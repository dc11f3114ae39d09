// Stand-in for com.prisario.ads.BannerAds (an ad library): no banner is drawn; a null container is accepted.
package com.prisario.ads;

import android.view.ViewGroup;

import com.prisario.ads.banner.config.BannerConfig;

public class BannerAds {

    public static BannerAds load(BannerConfig config) {
        return new BannerAds();
    }

    public void attachTo(ViewGroup container) {
    }
}
