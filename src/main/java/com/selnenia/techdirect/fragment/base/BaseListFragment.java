/*
 * Base list fragment whose AccountManager and TokenProvider fields are filled by the application
 * object once the activity exists.
 */
package com.selnenia.techdirect.fragment.base;

import android.accounts.AccountManager;
import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.selnenia.techdirect.DellApplication;
import com.selnenia.techdirect.account.TokenProvider;

import javax.inject.Inject;

/**
 * Base ListFragment class that implements injection of common objects.
 */
public class BaseListFragment extends ListFragment {

    @Inject protected transient AccountManager accountManager;
    @Inject protected transient TokenProvider tokenProvider;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Injection runs after this call, so both injected fields are still null in onCreate and
        // onCreateView.
        super.onActivityCreated(savedInstanceState);
        ((DellApplication) getActivity().getApplication()).inject(this);
    }
}
