// Stand-in for com.prisario.appwall.AppWall (the app wall library): no network, shows nothing.
package com.prisario.appwall;

import android.content.Context;

public class AppWall {
    private static final AppWall INSTANCE = new AppWall();

    public static AppWall getInstance() {
        return INSTANCE;
    }

    public void init(Context context, AppWallParams params) {
    }
}
