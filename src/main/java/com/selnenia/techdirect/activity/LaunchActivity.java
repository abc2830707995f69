/*
 * Entry activity that checks, off the main thread, whether a stored token exists and routes the
 * user from there. onCreate injects the token provider through the application object and then
 * starts checkAuth. The background step asks the provider for a token and treats any non-null
 * result as logged in. On success, onPostExecute opens BaseActivity as a new, cleared task, adds
 * an analytics flag when the launch data is exactly "analytics", and asks BaseActivity to sync; it
 * finishes the activity either way.
 */
package com.selnenia.techdirect.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.selnenia.techdirect.DellApplication;
import com.selnenia.techdirect.account.TokenProvider;

import javax.inject.Inject;

public class LaunchActivity extends FragmentActivity {

    private static final String TAG = LaunchActivity.class.getSimpleName();

    /**
     * Static, so a task left by an earlier instance is cancelled before a new check starts.
     */
    private static AsyncTask<Void, Void, Boolean> authTask;

    @Inject
    TokenProvider tokenProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((DellApplication) getApplication()).inject(this);
        // Injection has to come first, since the background step reads tokenProvider.
        checkAuth();
    }

    private void checkAuth() {

        if (authTask != null) {
            authTask.cancel(true);
        }

        authTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean loggedIn;

                try {
                    final String authToken = tokenProvider.getToken(LaunchActivity.this);
                    loggedIn = authToken != null;
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                    loggedIn = false;
                }

                return loggedIn;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);

                if (success) {
                    Context context = LaunchActivity.this.getBaseContext();
                    Intent intent = new Intent(context, BaseActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // force the app to go to the analytics screen
                    if (TextUtils.equals("analytics", getIntent().getDataString())) {
                        intent.putExtra("analytics", true);
                    }

                    context.startActivity(intent);
                    BaseActivity.forceSync(context);
                }
                finish();
            }
        }.execute();
    }
}
