/*
 * Adds the stored session token to each outgoing Retrofit request as an sToken query parameter,
 * and copies that token to the application object.
 */
package com.selnenia.techdirect.api;

import android.os.Looper;

import com.selnenia.techdirect.DellApplication;
import com.selnenia.techdirect.account.TokenProvider;

import javax.inject.Inject;

import retrofit.RequestInterceptor;

import timber.log.Timber;

public final class RetrofitRequestInterceptor implements RequestInterceptor {
    private static final String TAG = RetrofitRequestInterceptor.class.getSimpleName();
    private DellApplication application;
    private TokenProvider tokenProvider;

	@Inject
	public RetrofitRequestInterceptor(final DellApplication application, final TokenProvider tokenProvider) {
        this.application = application;
        this.tokenProvider = tokenProvider;
    }

    @Override
    public void intercept(final RequestFacade request) {
    	Timber.d("intercepting request");
    	// Only logs when the request is intercepted on the main thread; interception proceeds the
    	// same way on any thread.
    	if (Looper.getMainLooper() == Looper.myLooper()) {
    		Timber.i("this is running on ui thread...");
    	}
		String token = tokenProvider.peekToken();
		// Runs before the null-or-empty check, so the application receives the token even when
		// none is added, including a null token.
		application.setSessionToken(token);
		if ((null != token) && (!token.isEmpty())) {
			Timber.d("adding non-null, non-empty token to request");
			request.addQueryParam("sToken", token);
		} else {
			Timber.e("intercepted but no token to add");
		}
    }
}
