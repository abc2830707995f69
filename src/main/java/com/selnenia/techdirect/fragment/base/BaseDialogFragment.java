/*
 * Base dialog whose injectable fields, such as the AccountManager, are filled from the
 * application's object graph once its activity exists.
 */
package com.selnenia.techdirect.fragment.base;

import android.accounts.AccountManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.selnenia.techdirect.DellApplication;

import javax.inject.Inject;

/**
 * Base dialog that injects the common objects.
 */
public class BaseDialogFragment extends DialogFragment {

    @Inject protected transient AccountManager accountManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((DellApplication) getActivity().getApplication()).inject(this);
    }
}
