/*
 * Hosts the sync adapter for the Android sync framework. onCreate has the application object
 * inject the syncAdapter field, and onBind returns that adapter's binder, so injection in onCreate
 * must finish before any bind.
 */
package com.selnenia.techdirect.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selnenia.techdirect.DellApplication;

import javax.inject.Inject;

import timber.log.Timber;

public class SyncService extends Service {
    private static final String TAG = SyncService.class.getSimpleName();

    @Inject
    SyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();

        ((DellApplication) getApplication()).inject(this);
        Timber.i("Service created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.i("Serivce destroyed");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
