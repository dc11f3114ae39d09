package com.gallatia.deluxe.wanguitl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.gallatia.deluxe.sdk.SdkManager;
import com.prisario.appwall.AppWall;
import com.prisario.appwall.AppWallConfig;
import com.prisario.push.PushConfig;
import com.prisario.push.PushManager;
import com.lb.library.AndroidUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;

import game.free.bubble.bubbleshooter.R;

public class MyApplication extends Application
{

    /**
     * Set only in onCreate, so reportVideoFinish needs onCreate to have run first.
     */
    static MyApplication instance;
    private static long lastTickTime;

    public static void reportVideoFinish()
    {
        UMGameAgent.onEvent(instance, "videofinish");
    }

    /**
     * Logs the milliseconds since the previous call. The first call measures from 0, which is the
     * epoch.
     */
    public static void logTimeSince(String s)
    {
        long l = System.currentTimeMillis();
        Log.e(s, "Time:" + (l - lastTickTime));
        lastTickTime = l;
    }

    @Override
    protected void attachBaseContext(Context context)
    {
        logTimeSince("attachBaseContext");
        // Push setup runs only while PushManager reports itself uninitialized.
        if (!PushManager.getInstance().isInitialized())
        {
            super.attachBaseContext(context);
            // The interval of 86400000 ms is 24 hours. The legacy style is chosen below API 21.
            PushManager.getInstance().init(this, (new PushConfig()).setMessages(new int[] {
                R.string.push_str1, R.string.push_str2, R.string.push_str3, R.string.push_str4, R.string.push_str5
            }).setInterval(86400000L).setType(1).setDebug(false).setIcon(R.drawable.icon_push).setTargetClass(MyApplication.class).setUseLegacyStyle(Build.VERSION.SDK_INT < 21).setTitle(R.string.app_name));
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        UMGameAgent.init(this);
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "googleplay", 1, "");
        UMGameAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_GAME);
        UMConfigure.setLogEnabled(true);
        instance = this;
        AppWall.getInstance().init(getApplicationContext(), new AppWallConfig());
        AndroidUtil.init(this, 353864826, 1075591433);
        SdkManager.getInstance().initialize();
        // Forwards every activity's resume and pause to UMGameAgent, so individual activities need
        // not report them.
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
