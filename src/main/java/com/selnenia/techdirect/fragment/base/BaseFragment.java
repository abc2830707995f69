package com.selnenia.techdirect.fragment.base;

import android.accounts.AccountManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.selnenia.techdirect.DellApplication;

import javax.inject.Inject;

/**
 * Base fragment that injects the common objects; a DialogFragment, so a page can also be shown as
 * a popup: added to a container it shows in place, through show() as a dialog.
 */
public class BaseFragment extends DialogFragment {

    /**
     * transient keeps this out of any Java serialization of the fragment.
     */
    @Inject protected transient AccountManager accountManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Fields are injected only after this call. They are still null in onCreate and
        // onCreateView, so subclass overrides must call super first.
        super.onActivityCreated(savedInstanceState);
        ((DellApplication) getActivity().getApplication()).inject(this);
    }
}
