package com.selnenia.techdirect.api.queue;

import android.content.Context;

import com.selnenia.techdirect.DellApplication;
import com.selnenia.techdirect.api.NetworkMonitor;
import com.path.android.jobqueue.BaseJob;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.di.DependencyInjector;

/**
 * The app's job queue: watches the network through NetworkMonitor and injects every job, new or
 * restored, through the Application's graph.
 */
public class MyJobManager extends JobManager {

    /**
     * The injector runs for every job, both when it is added and when a persisted job is restored,
     * before it runs. Injected fields on a job are therefore set either way.
     */
    public MyJobManager(final Context context) {
        super(context, new Configuration.Builder(context)
                .networkUtil(new NetworkMonitor(context))
                .injector(new DependencyInjector() {
                    @Override
                    public void inject(BaseJob job) {
                        ((DellApplication) context.getApplicationContext()).inject(job);
                    }
                })
                .build());
    }
}
