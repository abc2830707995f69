package com.selnenia.techdirect.fragment.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.selnenia.techdirect.R;

/**
 * Base of the screens that check a service tag before going on.
 */
public class BaseTagFragment extends BaseFragment {

    /**
     * Asks whether to go on without a verified tag; proceed runs only on yes.
     */
    protected void noValidatePrompt(Context context, int titleRes, int messageRes, DialogInterface.OnClickListener proceed) {
        // Needs an activity context to show the dialog. A null negative listener only dismisses
        // it, and proceed receives BUTTON_POSITIVE.
        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(R.string.positive_button_yes_continue, proceed)
                .setNegativeButton(R.string.negative_button_no, null)
                .show();
    }
}
