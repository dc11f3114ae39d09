package com.prisario.push.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The receiver of keep-alive process :daemon1; it only has to exist.
 */
public class DaemonReceiverFirst extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
