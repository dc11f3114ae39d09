// Stand-in for com.umeng.analytics.game.UMGameAgent (Umeng analytics): the members the app calls; no network, does nothing.
package com.umeng.analytics.game;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMGameAgent {

    public static void init(Context context) {
    }

    public static void setScenarioType(Context context, MobclickAgent.EScenarioType type) {
    }

    public static void onEvent(Context context, String event) {
    }

    public static void onEvent(Context context, String event, String label) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
