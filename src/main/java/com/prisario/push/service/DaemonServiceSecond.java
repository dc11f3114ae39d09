package com.prisario.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A keep-alive service (process :daemon2); it only has to run.
 */
public class DaemonServiceSecond extends Service {

    @Override
    public IBinder onBind(Intent intent) {
	return null;
    }
}
