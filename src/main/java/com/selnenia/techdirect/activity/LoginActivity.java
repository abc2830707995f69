/*
 * Login screen that checks the form, signs in on a background task, stores the result as a
 * platform account and then preloads reference data before closing. attemptLogin checks the fields
 * and connectivity, then runs UserLoginTask, whose background step calls the login API and packs
 * the outcome into an Intent. On success, onPostExecute creates or updates the account, enables
 * periodic sync, sets the authenticator result, and sends requests for user info, parts and
 * countries; user info in turn requests states. Each callback is a FinishBlockingCallback that
 * adjusts the shared blockCount, and the activity hides the dialog and finishes when that count
 * drops to zero.
 */
package com.selnenia.techdirect.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenia.techdirect.DellApplication;
import com.selnenia.techdirect.R;
import com.selnenia.techdirect.api.APIService;
import com.selnenia.techdirect.api.Country;
import com.selnenia.techdirect.api.CountryInfoResponse;
import com.selnenia.techdirect.api.LoginResponse;
import com.selnenia.techdirect.api.PartsResponse;
import com.selnenia.techdirect.api.State;
import com.selnenia.techdirect.api.StateInfoResponse;
import com.selnenia.techdirect.api.UserInfoResponse;
import com.selnenia.techdirect.provider.ContentMapper;
import com.selnenia.techdirect.provider.Contract;
import com.selnenia.techdirect.util.Accounts;
import com.selnenia.techdirect.util.Analytics;
import com.selnenia.techdirect.util.Network;
import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

public class LoginActivity
        extends AccountAuthenticatorActivity
{

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Non-null while a login task is running; attemptLogin returns early in that case, and the
     * task clears it in onPostExecute or onCancelled.
     */
    private UserLoginTask mAuthTask = null;

    /**
     * Filled by the injection call in onCreate and used for the login, reset and reference-data
     * requests.
     */
    @Inject
    APIService apiService;
    /**
     * Serializes the address, certificates and relationships into preferences.
     */
    @Inject
    Gson gson;

    // UI references.
    private EditText mEmailView;
    private EditText mPasswordView;
    private CheckBox mRememberView;

    /**
     * Created once in onCreate and shared by showProgress and the finishing callbacks.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ((DellApplication) getApplication()).inject(this);

        // Set up the login form.
        mEmailView = (EditText) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);
        mRememberView = (CheckBox) findViewById(R.id.remember_credentials);

        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The login action id, or IME_NULL as sent for an Enter key, from the password
                // keyboard triggers the same path as the sign-in button.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        // When an account is already on the device, the email is filled in and locked, and tapping
        // it opens the system sync settings for this authority instead of editing it.
        final Account account = Accounts.getAccount((Context) this);
        if (account != null) {

            mEmailView.setText(account.name);
            mEmailView.setFocusable(false);
            // Removing the background so the locked field shows without the edit-box frame.
            mEmailView.setBackgroundDrawable(null);
            mEmailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
                    intent.putExtra(Settings.EXTRA_AUTHORITIES, new String[]{"com.selnenia.techdirect"});
                    startActivity(intent);
                }
            });

            // check the user info and set remember password checkbox/password text box
            String rememberPassword = AccountManager.get(this).getUserData(account, "remember_password");
            if ((rememberPassword != null) && (rememberPassword.equals("true"))) {
                mRememberView.setChecked(true);
                mPasswordView.setText(AccountManager.get(this).getPassword(account));
            }
            else {
                mRememberView.setChecked(false);
            }
            // Focus goes to the password, the only field left to edit.
            mPasswordView.requestFocus();
        }

        Button mEmailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        Button resetPasswordButton = (Button) findViewById(R.id.reset_password_button);
        resetPasswordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPassword();
            }
        });

        progressDialog = new ProgressDialog(this);

        displayLoginForm();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reports the screen under the class's simple name, TAG.
        Analytics.sendScreenView(getApplicationContext(), TAG);
    }

    /**
     * Attempts to sign in or register the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    public void attemptLogin() {
        // A second tap while a login is running is ignored instead of starting a parallel task.
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();
        Boolean rememberPassword = mRememberView.isChecked();

        boolean cancel = false;
        // focusView starts on the password field, and the email check runs after the password
        // check, so when both are empty the email field gets the focus.
        View focusView = mPasswordView;

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            // Both empty-field checks show the same generic message, so the toast does not say
            // which field is missing.
            showMessage(getString(R.string.error_invalid_login));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            showMessage(getString(R.string.error_invalid_login));
            focusView = mEmailView;
            cancel = true;
        }

        // check network
        if (!Network.isConnected(this)) {
            // A connectivity failure cancels the attempt but leaves focusView unchanged, so focus
            // goes to whichever field was last picked.
            showMessage(getString(R.string.no_connectivity_alert_title));
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        }
        else {
            // Kick off a background task to perform the user login attempt.
            String accountType = getIntent().getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
            if (accountType == null) {
                accountType = "com.selnenia.techdirect.account";
            }
            mAuthTask = new UserLoginTask(email, password, rememberPassword, accountType, this);
            // The thread-pool executor lets the task run alongside other AsyncTasks instead of
            // waiting in the default serial queue.
            mAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        }
    }

    /**
     * Posts the toast to the UI thread so callers on any thread can use it; an empty or null
     * message shows nothing.
     */
    private void showMessage(final String msg) {
        if (!TextUtils.isEmpty(msg)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast t = Toast.makeText(LoginActivity.this.getBaseContext(), msg, Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.TOP, 0, 0);
                    t.show();
                }
            });
        }
    }

    /**
     * Shows or hides the progress dialog.
     */
    private void showProgress(final boolean show) {
        if (show) {
            progressDialog.setMessage(getString(R.string.signing_in));
            // Not cancellable, so the dialog stays until showProgress(false) or the last finishing
            // callback dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        else {
            // Dismisses only when it is showing, since both the error path and removeBlock may
            // hide it.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Click on forgot password
     */
    private void resetPassword() {
        String username = mEmailView.getText().toString();
        // An empty username shows a dialog asking for one, and its OK button only closes it.
        if (username == null || username.length() == 0) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.enter_username_for_password_reset)).setPositiveButton(
                    getString(R.string.password_reset_okay), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
        else {
            // The reset request returns its answer directly, so it runs on the thread of the click
            // handler.
            try {
                // Any exception from the request shows the failure toast instead of the success
                // toast.
                // A refused reset (an unknown login) comes back as a failure answer, not an exception.
                boolean reset = apiService.resetPassword(username).successful();
                CharSequence text = getString(reset ? R.string.password_reset_success : R.string.error_password_reset_failure);
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(this, text, duration);
                toast.show();
            } catch (Exception e) {
                Timber.e(e, "couldn't password reset");
                CharSequence text = getString(R.string.error_password_reset_failure);
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(this, text, duration);
                toast.show();
            }
        }
    }

    /**
     * Delay the display of the login form.
     */
    private void displayLoginForm() {
        // The Handler binds to the current thread's looper, here the main thread, so the form
        // becomes visible on the UI thread 500 ms after onCreate.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                findViewById(R.id.email_login_form).setVisibility(View.VISIBLE);
            }
        }, 500);
    }

    @Override
    protected void onResume() {
        // Passing 0, 0 disables the enter and exit animations for this transition.
        overridePendingTransition(0, 0);
        super.onResume();
    }

    /**
     * Retrofit callback that counts toward blockCount. Only the String constructor raises it, and
     * success, failure or cancel each lower it once, finishing the activity at zero. Subclasses
     * supply blockingSuccess and blockingFailure, and may carry a Bundle that is handed to
     * blockingSuccess.
     */
    private abstract class FinishBlockingCallback<APIResponse> implements Callback<APIResponse> {
        private Bundle mBundle;
        public String identifier;

        /**
         * Lets the caller attach data after construction, as the state request does with its
         * country code.
         */
        @SuppressWarnings("unused")
        public void setBundle(Bundle bundle) {
            this.mBundle = bundle;
        }

        private FinishBlockingCallback(String s) {
            identifier = s;
            // Logs the count before the increment, together with the request's identifier.
            Log.d("JJG FBC count", Integer.toString(blockCount));
            Log.d("JJG identifier", identifier);
            blockCount++;
        }

        /**
         * This constructor leaves identifier unset and does not raise blockCount; every callback
         * built in this file uses the String constructor.
         */
        private FinishBlockingCallback(Bundle bundle) {
            this.mBundle = bundle;
        }

        /**
         * Declared final so subclasses cannot skip removeBlock. The result handler runs before the
         * count drops, so any request it starts has already raised the count.
         */
        @Override
        public final void success(APIResponse apiResponse, Response response) {
            blockingSuccess(apiResponse, response, mBundle);
            removeBlock();
        }

        @Override
        public final void failure(RetrofitError retrofitError) {
            blockingFailure(retrofitError);
            removeBlock();
        }

        /**
         * Releases this callback's share of the count without delivering a result.
         */
        @SuppressWarnings("unused")
        public void cancel() {
            removeBlock();
        }

        private void removeBlock() {
            Log.d("JJG removeBlock count", Integer.toString(blockCount));
            Log.d("JJG identifier", identifier);
            // Pre-decrement means the activity closes only when the count reaches zero. For
            // example, user info, parts and countries raise it to 3, and the state request raises
            // it to 4 while user info's success runs. The last completion closes the screen: the
            // fourth, or the third if no state request was made.
            if (--blockCount == 0) {
                LoginActivity.this.showProgress(false);
                LoginActivity.this.finish();
            }
        }

        protected abstract void blockingFailure(RetrofitError retrofitError);

        protected abstract void blockingSuccess(APIResponse apiResponse, Response response, Bundle bundle);
    }

    /**
     * Static and shared by every FinishBlockingCallback; the finish check in removeBlock depends
     * on it returning to zero.
     */
    private static int blockCount = 0;

    /**
     * Represents an asynchronous login task used to authenticate
     * the user.
     */
    public class UserLoginTask
            extends AsyncTask<Void, Void, Intent> {
        private final String mEmail;
        private final String mPassword;
        private final String mAccountType;
        private final Boolean mRememberPassword;

        private Activity mActivity;
        private AccountManager mAccountManager;

        UserLoginTask(String email, String password, Boolean rememberPassword, String accountType, Activity activity) {
            mEmail = email;
            mPassword = password;
            mAccountType = accountType;
            mRememberPassword = rememberPassword;
            mActivity = activity;
            // The AccountManager is fetched for the passed activity, which is this LoginActivity
            // in attemptLogin.
            mAccountManager = AccountManager.get(mActivity);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is up before the request
            // goes out.
            showProgress(true);
        }

        @Override
        protected Intent doInBackground(Void... params) {
            String authToken = "";
            boolean success = false;
            try {
                final LoginResponse login =
                        apiService.login(mEmail, mPassword, Locale.getDefault().toString().replace('_', '-'));

                success = login.successful();
                authToken = login.getToken();

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("parts_timestamp", login.getPartsTimestampString());
                editor.commit();
            } catch (Exception e) {
                // Any failure, including a null response, leaves success false and the token
                // empty; the Intent below is still built and returned.
                Timber.e(Log.getStackTraceString(e));
            }
            // The result Intent carries the AccountManager keys so it can serve as the
            // authenticator result, and the password travels with it to be stored on the account.
            final Intent result = new Intent();
            result.putExtra(AccountManager.KEY_ACCOUNT_NAME, mEmail);
            result.putExtra(AccountManager.KEY_ACCOUNT_TYPE, mAccountType);
            result.putExtra(AccountManager.KEY_AUTHTOKEN, authToken);
            result.putExtra(AccountManager.KEY_PASSWORD, mPassword);
            result.putExtra(AccountManager.KEY_BOOLEAN_RESULT, success);
            result.putExtra("remember_password", mRememberPassword ? "true" : "false");
            return result;
        }

        @Override
        protected void onPostExecute(final Intent intent) {
            // Cleared first so a new attempt is allowed whatever the outcome.
            mAuthTask = null;

            // Only a successful login creates the account and starts the data requests; otherwise
            // the error is shown, the dialog is hidden and the activity stays open.
            if (intent.getBooleanExtra(AccountManager.KEY_BOOLEAN_RESULT, false)) {
                final String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                final Account account = new Account(accountName, intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
                final String authToken = intent.getStringExtra(AccountManager.KEY_AUTHTOKEN);
                final String accountPassword = intent.getStringExtra(AccountManager.KEY_PASSWORD);
                final Bundle userdata = new Bundle();

                // store "remember password" data/flag
                userdata.putString("remember_password",
                        intent.getStringExtra("remember_password"));
                // An account that is already there keeps its name; the password and the
                // "remember password" flag follow the last login.
                if (!mAccountManager.addAccountExplicitly(account, accountPassword, userdata)) {
                    mAccountManager.setPassword(account, accountPassword);
                    mAccountManager.setUserData(account, "remember_password", userdata.getString("remember_password"));
                }
                // The token is stored with the account type as its token type.
                mAccountManager.setAuthToken(account, mAccountType, authToken);

                // 1 marks the account syncable for this authority; together with automatic sync,
                // this lets the system run the periodic sync added below.
                ContentResolver.setIsSyncable(account, "com.selnenia.techdirect", 1);
                ContentResolver.setSyncAutomatically(account, "com.selnenia.techdirect", true);
                // sync every six hours (period in seconds)
                ContentResolver.addPeriodicSync(account, "com.selnenia.techdirect", new Bundle(), 21600L);

                // Gives the extras to the account manager caller and also sets the activity
                // result; both are delivered when the activity finishes.
                setAccountAuthenticatorResult(intent.getExtras());
                setResult(RESULT_OK, intent);

                // The three requests below each register a blocking callback before any response
                // is handled, so the activity finishes only after all of them, and any state
                // request they trigger, complete.
                apiService.userInfo(new FinishBlockingCallback<UserInfoResponse>("UserInfoResponse") {
                    @Override
                    public void blockingSuccess(UserInfoResponse userInfoResponse, Response response, Bundle bundle) {
                        if (userInfoResponse.successful(mAccountManager, authToken)) {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
                            SharedPreferences.Editor editor = prefs.edit();
                            // Only a true admin flag is written; a non-admin login leaves any
                            // earlier pref_is_admin value in place.
                            if (userInfoResponse.isAdmin()) {
                                editor.putBoolean("pref_is_admin", true);
                            }

                            // pick a default address. first choice is the personal address, if specified
                            // otherwise use the company address.
                            UserInfoResponse.Address address = userInfoResponse.getPersonalAddress();
                            if (address == null) {
                                address = userInfoResponse.getCompanyAddress();
                            }

                            Bundle tempBundle = new Bundle();
                            // US is the fallback country when neither address exists; with an
                            // address, its ISO code is used instead.
                            String defaultCountryCode = "US";

                            if (address != null) {
                                editor.putString("default_address", gson.toJson(address));
                                defaultCountryCode = address.countryISOCodeField;
                            }
                            // Created inside the user-info success handler, so its constructor
                            // raises blockCount before the outer callback releases its own share.
                            FinishBlockingCallback<StateInfoResponse> stateInfoResponseFinishBlockingCallback = new FinishBlockingCallback<StateInfoResponse>("StateInfoResponse") {
                                @Override
                                public void blockingSuccess(StateInfoResponse stateInfoResponse, Response response, Bundle bundle) {
                                    // The country code comes from the Bundle set below, since this
                                    // callback is declared before the request is sent; states and
                                    // their time zones are stored under that code.
                                    String country_iso_code = bundle.getString("country_code");
                                    List<State> states = stateInfoResponse.getStates();

                                    getContentResolver().bulkInsert(Contract.State.CONTENT_URI,
                                            ContentMapper.getStatesContentValues(states, country_iso_code));

                                    getContentResolver().bulkInsert(Contract.TimeZone.CONTENT_URI,
                                            ContentMapper.getStateTimeZonesContentValues(states, country_iso_code));
                                }

                                @Override
                                public void blockingFailure(RetrofitError retrofitError) {
                                    Timber.e("Failed to retrieve states at login");
                                }
                            };

                            // setBundle has to run before stateInfo, since success passes mBundle
                            // to blockingSuccess.
                            tempBundle.putString("country_code", defaultCountryCode);
                            stateInfoResponseFinishBlockingCallback.setBundle(tempBundle);

                            apiService.stateInfo(defaultCountryCode, stateInfoResponseFinishBlockingCallback);
                            editor.putString("technician", userInfoResponse.getUserName());
                            editor.putString("certificates", gson.toJson(userInfoResponse.getCertifications()));
                            editor.putString("relationships", gson.toJson(userInfoResponse.getRelationships()));
                            // apply writes in the background, unlike the commit used in
                            // doInBackground.
                            editor.apply();
                        }
                        else {
                            Timber.e("Failed to retrieve user info at login");
                        }
                    }

                    @Override
                    public void blockingFailure(RetrofitError retrofitError) {
                        Timber.e("Failed to retrieve user info!");
                    }
                });

                // Parts for the "mobile" model are bulk-inserted into the part table; a failure
                // only logs.
                apiService.getPartsByModel("mobile",
                        new FinishBlockingCallback<PartsResponse>("PartsResponse") {
                            @Override
                            public void blockingSuccess(PartsResponse partsbyModelResponse, Response response, Bundle bundle) {
                                getContentResolver().bulkInsert(Contract.Part.CONTENT_URI, partsbyModelResponse.toContentValues());
                            }

                            @Override
                            public void blockingFailure(RetrofitError retrofitError) {
                                Timber.e("Failed to retrieve parts at login");
                            }
                        }
                );

                // Countries and their time zones go into two tables; the time-zone table also
                // receives the state time zones from the state request.
                FinishBlockingCallback<CountryInfoResponse> countryInfoResponseFinishBlockingCallback = new FinishBlockingCallback<CountryInfoResponse>("CountryInfoResponse") {
                    @Override
                    public void blockingSuccess(CountryInfoResponse countryInfoResponse, Response response, Bundle bundle) {
                        List<Country> countries = countryInfoResponse.getCountries();

                        getContentResolver().bulkInsert(Contract.Country.CONTENT_URI,
                                ContentMapper.getCountriesContentValues(getBaseContext(), countries));

                        getContentResolver().bulkInsert(Contract.TimeZone.CONTENT_URI,
                                ContentMapper.getCountryTimeZonesContentValues(getBaseContext(), countries));
                    }

                    @Override
                    public void blockingFailure(RetrofitError retrofitError) {
                        Timber.e("Failed to retrieve countries at login");
                    }
                };

                apiService.countryInfo(countryInfoResponseFinishBlockingCallback);
            }
            else {
                // A failed login and a thrown one both land here, since either leaves
                // KEY_BOOLEAN_RESULT false.
                showMessage(getString(R.string.error_incorrect_password));
                mPasswordView.requestFocus();
                showProgress(false);
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            showProgress(false);
        }
    }
}
