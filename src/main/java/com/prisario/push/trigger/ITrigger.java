package com.prisario.push.trigger;

import android.content.Context;

import com.prisario.push.DaemonParams;

/**
 * Wakes the app at the params' interval so that DaemonManager.sendNotification can decide whether
 * a push is due.
 */
public interface ITrigger {
    void beginTrigger(Context context, DaemonParams params);

    void cancelTrigger(Context context, DaemonParams params);
}
