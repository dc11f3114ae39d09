// Stand-in for the config of com.prisario.app.AppManager (an app-lifecycle library): no reset on exit.
package com.prisario.app;

public class AppConfig {

    public boolean isResetOnExit() {
        return false;
    }
}
