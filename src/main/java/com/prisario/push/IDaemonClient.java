package com.prisario.push;

import android.content.Context;

/**
 * The keep-alive client DaemonManager attaches when DaemonParams.isKeepAlive().
 */
public interface IDaemonClient {
    void onAttachBaseContext(Context base);
}
