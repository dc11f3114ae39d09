// Stand-in for com.prisario.ads.banner.config.BannerConfig (an ad library): the placements are not kept.
package com.prisario.ads.banner.config;

public class BannerConfig {

    public BannerConfig add(String placement) {
        return this;
    }

    public BannerConfig add(String placement, int count) {
        return this;
    }
}
