// Stand-in for com.umeng.commonsdk.UMConfigure (Umeng analytics): the members the app calls; no network, does nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }

    public static void setLogEnabled(boolean enabled) {
    }
}
