/*
 * Starts and cancels one repeating alarm through a PendingIntent that getPendingIntent builds
 * again on every call.
 */
package com.prisario.push.trigger;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.prisario.push.DaemonParams;

/**
 * Below API 21: a repeating alarm that wakes PushAlarmReceiver every interval.
 */
public class TriggerUnder21 implements ITrigger {

    @Override
    public void beginTrigger(Context context, DaemonParams params) {
	AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	// The first alarm fires one interval after now, not at once. Set at time T with a one hour
	// interval, it fires at T plus one hour and then hourly.
	manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + params.getIntervalTime(),
		params.getIntervalTime(), getPendingIntent(context));
    }

    @Override
    public void cancelTrigger(Context context, DaemonParams params) {
	AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	// Cancel matches an equal PendingIntent (same request code and intent target), so the newly
	// built one still finds the alarm set earlier.
	manager.cancel(getPendingIntent(context));
    }

    private PendingIntent getPendingIntent(Context context) {
	return PendingIntent.getBroadcast(context, 0, new Intent(context, PushAlarmReceiver.class), 0);
    }
}
