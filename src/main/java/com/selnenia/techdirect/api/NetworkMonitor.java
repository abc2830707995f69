/*
 * Bridges Android connectivity broadcasts to a job queue. The constructor registers a receiver on
 * the application context. Each broadcast reads the current connectivity and hands it to the
 * listener. The listener field is shared between the caller of setListener and the receiver.
 */
package com.selnenia.techdirect.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.selnenia.techdirect.util.Network;
import com.path.android.jobqueue.network.NetworkEventProvider;
import com.path.android.jobqueue.network.NetworkUtil;

/**
 * Provides the state of the network to the job queue and notifies the registered
 * listener whenever connectivity changes.
 */
public final class NetworkMonitor implements NetworkUtil, NetworkEventProvider {
    private Listener listener;

    public NetworkMonitor(Context context) {
        BroadcastReceiver networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                // because checking network requires a context, we can only obtain this lazily
                final boolean isConnected = isConnected(context);
                // Broadcasts that arrive before setListener is called are dropped. The callback
                // runs on a new thread, which keeps the listener's work off the thread that
                // delivers the broadcast.
                if (listener != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onNetworkChange(isConnected);
                        }
                    }).start();
                }
            }
        };

        // Registering on the application context ties the receiver to the app rather than to the
        // context passed in.
        Context appContext = context.getApplicationContext();
        appContext.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public boolean isConnected(Context context) {
        return Network.isConnected(context);
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;

    }
}
