// Stand-in for com.prisario.app.base.listener.AppListener (an app-lifecycle library): the listener type Splash names.
package com.prisario.app.base.listener;

public interface AppListener {
}
