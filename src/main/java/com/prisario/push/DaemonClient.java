package com.prisario.push;

import android.content.Context;
import android.content.Intent;

/**
 * Keeps the pair of keep-alive processes that DaemonConfigurations names: the second service is
 * started beside the first, which DaemonManager starts itself.
 */
public class DaemonClient implements IDaemonClient {
    private final DaemonConfigurations mConfigurations;

    public DaemonClient(DaemonConfigurations configurations) {
	mConfigurations = configurations;
    }

    @Override
    public void onAttachBaseContext(Context base) {
	base.startService(new Intent().setClassName(base, mConfigurations.second.serviceName));
    }
}
