// Stand-in for com.prisario.app.AppManager (an app-lifecycle library): the members Splash calls; does nothing.
package com.prisario.app;

import com.prisario.app.base.listener.AppListener;

public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private final AppConfig config = new AppConfig();

    public static AppManager getInstance(AppListener listener) {
        return INSTANCE;
    }

    public AppConfig getConfig() {
        return config;
    }

    public void onExit() {
    }

    public void setActive(boolean active) {
    }

    public void setPending(boolean pending) {
    }
}
