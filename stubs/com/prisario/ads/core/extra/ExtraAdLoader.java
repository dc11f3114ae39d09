// Stand-in for com.prisario.ads.core.extra.ExtraAdLoader (an ad library): loads nothing.
package com.prisario.ads.core.extra;

public class ExtraAdLoader {

    public void load(String placement) {
    }
}
