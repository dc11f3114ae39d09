/*
 * Turns each alarm broadcast into one call on the shared DaemonManager, which decides whether to
 * notify.
 */
package com.prisario.push.trigger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prisario.push.DaemonManager;

/**
 * The alarm TriggerUnder21 sets.
 */
public class PushAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
	DaemonManager.getManager().sendNotification(context);
    }
}
