// Stand-in for the app's ad SDK starter com.gallatia.deluxe.sdk.SdkManager (ad services are not rebuilt): does nothing.
package com.gallatia.deluxe.sdk;

public class SdkManager {
    private static final SdkManager INSTANCE = new SdkManager();

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    public void initialize() {
    }
}
