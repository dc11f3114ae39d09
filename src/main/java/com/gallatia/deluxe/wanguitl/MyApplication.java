/*
 * Sets up process-wide services for the app. At attachBaseContext it configures a daily
 * push-notification daemon, once per initialization state. At onCreate it starts crash handling,
 * the game analytics agent, an app wall, a utility library and the SDK manager. It then registers
 * lifecycle callbacks that forward each activity's pause and resume to the analytics agent. The
 * static instance field lets the static reportVideoFinish send events, and a static timestamp
 * gives logTimeSince the time between calls.
 */
package com.gallatia.deluxe.wanguitl;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.gallatia.deluxe.catchexce.CrashHandler;
import com.gallatia.deluxe.sdk.SdkManager;
import com.prisario.appwall.AppWall;
import com.prisario.appwall.AppWallParams;
import com.prisario.push.DaemonManager;
import com.prisario.push.DaemonParams;
import com.lb.library.AndroidUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;

import game.free.bubble.bubbleshooter.R;

public class MyApplication extends Application
{

    /**
     * Set in onCreate only after the analytics setup. Before that, reportVideoFinish passes null
     * as the context.
     */
    static MyApplication instance;
    /**
     * Starts at 0, so the first logTimeSince call logs milliseconds since the epoch instead of a
     * real interval.
     */
    private static long lastTickTime;

    public static void reportVideoFinish()
    {
        UMGameAgent.onEvent(instance, "videofinish");
    }

    public static void logTimeSince(String tag)
    {
        long now = System.currentTimeMillis();
        Log.e(tag, "Time:" + (now - lastTickTime));
        lastTickTime = now;
    }

    @Override
    protected void attachBaseContext(Context context)
    {
        logTimeSince("attachBaseContext");
        // Must run before the daemon init below, which is given this application as its context.
        super.attachBaseContext(context);
        // Push setup runs only while DaemonManager reports itself uninitialized.
        if (!DaemonManager.getManager().hasAttachBaseContext())
        {
            // The interval is 24 hours. DaemonManager picks the pre-21 trigger itself.
            DaemonManager.getManager().init(this, (new DaemonParams()).setDataArray(new int[] {
                R.string.push_str1, R.string.push_str2, R.string.push_str3, R.string.push_str4, R.string.push_str5
            }).setIntervalTime(AlarmManager.INTERVAL_DAY).setMode(DaemonParams.MODE_RANDOM).setNotificationSmallIcon(R.drawable.icon_push).setPenddingTargetComponent(MyApplication.class).setTitle(R.string.app_name));
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        CrashHandler.getInstance().start();
        UMGameAgent.init(this);
        // Arguments are the app key, the channel name, device type 1 and an empty push secret.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "googleplay", 1, "");
        UMGameAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_GAME);
        UMConfigure.setLogEnabled(true);
        // Published after the analytics agent is initialized, so events sent through it find the
        // agent ready.
        instance = this;
        AppWall.getInstance().init(getApplicationContext(), new AppWallParams());
        AndroidUtil.init(this, 353864826, 1075591433);
        SdkManager.getInstance().initialize();
        // Only pause and resume forward anything. Pairing them in each activity lets the analytics
        // agent measure session time per screen.
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle)
            {
            }

            @Override
            public void onActivityDestroyed(Activity activity)
            {
            }

            @Override
            public void onActivityPaused(Activity activity)
            {
                UMGameAgent.onPause(activity);
            }

            @Override
            public void onActivityResumed(Activity activity)
            {
                UMGameAgent.onResume(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
            {
            }

            @Override
            public void onActivityStarted(Activity activity)
            {
            }

            @Override
            public void onActivityStopped(Activity activity)
            {
            }
        });
    }
}
