package com.prisario.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A keep-alive service (process :daemon1); it only has to run.
 */
public class DaemonServiceFirst extends Service {

    @Override
    public IBinder onBind(Intent intent) {
	return null;
    }
}
