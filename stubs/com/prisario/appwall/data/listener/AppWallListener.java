// Stand-in for com.prisario.appwall.data.listener.AppWallListener (the app wall library): the callback Splash implements.
package com.prisario.appwall.data.listener;

public interface AppWallListener {
    void onAppWallChanged();
}
