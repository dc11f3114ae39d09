// Stand-in for com.prisario.ads.core.AdCallback (an ad library): the callback the app implements.
package com.prisario.ads.core;

public interface AdCallback {
    void onSuccess();

    void onFailure(String reason);
}
