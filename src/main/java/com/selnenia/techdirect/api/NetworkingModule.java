/*
 * Supplies the networking and account objects for the app's Dagger graph, using the application
 * context passed in. One singleton RestAdapter.Builder, with OkHttp timeouts, the endpoint string
 * resource and the request interceptor, feeds two consumers. The shared RestAdapter runs HTTP on
 * AsyncTask's pool and posts callbacks to the main thread. The SyncAdapter gets its own
 * RestAdapter, which runs HTTP on a background-priority cached pool and delivers callbacks on that
 * same thread. The auth providers turn the AccountManager into a TokenProvider and peek the
 * current account's token.
 */
package com.selnenia.techdirect.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.AsyncTask;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.account.Authenticator;
import com.selnenia.techdirect.account.TokenProvider;
import com.selnenia.techdirect.api.queue.AddCaseNoteJob;
import com.selnenia.techdirect.api.queue.CreateDispatchJob;
import com.selnenia.techdirect.api.queue.CreateTechSupportCaseJob;
import com.selnenia.techdirect.api.queue.DeleteMessagesJob;
import com.selnenia.techdirect.api.queue.MyJobManager;
import com.selnenia.techdirect.api.queue.ResubmitDispatchJob;
import com.selnenia.techdirect.api.queue.UpdateMessagesJob;
import com.selnenia.techdirect.provider.MessagesProvider;
import com.selnenia.techdirect.sync.SyncAdapter;
import com.selnenia.techdirect.sync.SyncService;
import com.selnenia.techdirect.util.Accounts;
import com.path.android.jobqueue.JobManager;
import com.squareup.okhttp.OkHttpClient;

import dagger.Provides;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.inject.Singleton;

import retrofit.RestAdapter;
import retrofit.android.MainThreadExecutor;
import retrofit.client.OkClient;

import timber.log.Timber;

/**
 * complete=false lets these providers depend on bindings from other modules, such as
 * RetrofitRequestInterceptor; library=true keeps unused providers from being reported as errors.
 */
@dagger.Module(

        injects = {
                SyncAdapter.class,
                SyncService.class,
                MessagesProvider.class,
                CreateTechSupportCaseJob.class,
                CreateDispatchJob.class,
                Authenticator.class,
                ResubmitDispatchJob.class,
                AddCaseNoteJob.class,
                UpdateMessagesJob.class,
                DeleteMessagesJob.class,
        },
        complete = false,
        library = true
)

public class NetworkingModule {

    public static final String TAG = NetworkingModule.class.getSimpleName();

    // Used for the endpoint string, the account lookups, the job manager and the SyncAdapter;
    // callers are expected to pass the application context, which outlives the singletons built
    // here.
    private final Context appContext;

    public NetworkingModule(final Context application) {
        this.appContext = application;
    }


    /**
     * Runs callbacks directly on the calling thread. Used for the sync adapter.
     */
    static class SynchronousExecutor implements Executor {
        /**
         * Running the callback inline means Retrofit's callback executes on the HTTP thread that
         * produced the response instead of being posted to another thread.
         */
        @Override
        public void execute(Runnable runnable) {

            runnable.run();

        }
    }


    // Singleton, so provideRestAdapter and provideSyncAdapter receive this same builder instance
    // and each sets executors on it before building.
    @Provides
    @Singleton
    RestAdapter.Builder provideRestAdapterBuilder(final RetrofitRequestInterceptor requestInterceptor) {

        OkHttpClient okHttpClient = new OkHttpClient();
        // A response that stalls for more than 30 seconds between reads fails; connecting may take
        // at most 15 seconds.
        okHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);

        return new RestAdapter.Builder()
                .setEndpoint(appContext.getString(R.string.mobile_api_endpoint))
                .setRequestInterceptor(requestInterceptor)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setClient(new OkClient(okHttpClient))
                .setLog(new RestAdapter.Log() {
                    @Override
                    public void log(String message) {
                        Timber.d(message);
                    }
                });
    }

    @Provides
    @Singleton
    RestAdapter provideRestAdapter(RestAdapter.Builder builder) {
        // HTTP calls run on AsyncTask's shared pool; callbacks go through MainThreadExecutor, so
        // UI code may touch views in them.
        builder.setExecutors(AsyncTask.THREAD_POOL_EXECUTOR, new MainThreadExecutor());

        return builder.build();
    }

    @Provides
    @Singleton
    APIService provideAPIService(RestAdapter adapter) {
        return adapter.create(APIService.class);
    }

    @Provides
    @Singleton
    SyncAdapter provideSyncAdapter(
            RestAdapter.Builder builder) {

        // A fresh cached pool is created for this adapter's HTTP work, and callbacks run inline on
        // those pool threads.
        builder.setExecutors(defaultHttpExecutor(), new SynchronousExecutor());

        RestAdapter adapter = builder.build();

        // This APIService is separate from the provideAPIService singleton because it comes from
        // the adapter built here with sync-specific executors.
        APIService apiService = adapter.create(APIService.class);

        return new SyncAdapter(appContext, true, false, apiService);
    }


    /************************************ Auth stuff ****************************************/

    @Provides
    Account provideAccount() {
        // Not scoped, so each injection resolves the account again and sees changes to the
        // device's accounts.
        return Accounts.getAccount(appContext);
    }

    @Provides
    @Named("sToken")
    String provideToken(TokenProvider tokenProvider, Account account) {
        // peekToken takes the token for the current account at injection time; a holder of this
        // String does not see later token changes.
        return tokenProvider.peekToken(account);
    }

    @Provides
    @Singleton
    TokenProvider provideTokenProvider(AccountManager accountManager) {
        return new TokenProvider(accountManager);
    }

    @Provides
    AccountManager provideAccountManager() {
        return AccountManager.get(appContext);
    }

    @Provides
    @Singleton
    JobManager provideJobManager() {
        // Singleton, so every job injected through the graph shares one queue.
        return new MyJobManager(appContext);
    }



    private Executor defaultHttpExecutor() {
        return defaultHttpExecutor("Retrofit-SyncAdapter");
    }

    // Every thread this pool creates carries the same name, and threads the cached pool leaves
    // idle are reclaimed.
    private Executor defaultHttpExecutor(final String threadName) {
        return Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable r) {
                return new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The priority is set inside the new thread, because
                        // Process.setThreadPriority affects the calling thread; it must run before
                        // the task.
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        r.run();
                    }
                }, threadName);
            }
        });
    }

}
