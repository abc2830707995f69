package com.selnenia.techdirect.fragment.base;

import android.accounts.AccountManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.selnenia.techdirect.DellApplication;
import com.selnenia.techdirect.account.TokenProvider;

import javax.inject.Inject;

/**
 * Base fragment that injects the common objects; a DialogFragment, so a page can also be shown as
 * a popup.
 */
public class BaseFragment extends DialogFragment {

    @Inject protected transient AccountManager accountManager;
    @Inject protected transient TokenProvider tokenProvider;

    public BaseFragment() {
        // Shown in the content frame unless show() is called.
        setShowsDialog(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((DellApplication) getActivity().getApplication()).inject(this);
    }
}
