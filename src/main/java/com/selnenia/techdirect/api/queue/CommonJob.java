/*
 * Shared base for the app's network queue jobs. It holds the injected API service and token
 * provider, and a per-job retry counter that decides whether a failed run is repeated.
 */
package com.selnenia.techdirect.api.queue;

import com.selnenia.techdirect.account.TokenProvider;
import com.selnenia.techdirect.api.APIService;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import javax.inject.Inject;

public abstract class CommonJob extends Job {

    protected static final int MAX_RETRIES = 0;

    protected int retries;

    @Inject
    transient APIService apiService;
    @Inject
    transient TokenProvider tokenProvider;

    protected CommonJob(Params params) {
        super(params);
    }

    @Override
    public void onAdded() {
        /* no-op */
    }

    @Override
    protected void onCancel() {
        /* no-op */
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // The counter rises before the test, so with MAX_RETRIES at 0 the first throwable gives 1
        // <= 0, which is false, and the job never runs again.
        return ++retries <= MAX_RETRIES;
    }

}
