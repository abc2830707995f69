/*
 * Shows the troubleshooting page and copies its text into the dispatch. When the "editing"
 * argument is set, the field is prefilled from the dispatch's problem description. Validation
 * requires the field to be filled. populateDispatch writes the field back only when a view exists.
 */
package com.selnenia.techdirect.fragment.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.api.DispatchData;
import com.selnenia.techdirect.fragment.PageFragment;

/**
 * The troubleshooting page: a required troubleshooting text, kept as the problem description; the
 * dispatch flow extends it.
 */
public class TroubleshootingFragment extends PageFragment {
    public static final String TAG = TroubleshootingFragment.class.getSimpleName();

    @Override
    protected int getTitleResource() { return R.string.tech_support_case_page_title_troubleshooting; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in mLayout, which onActivityCreated and the superclass's field checks look up.
        mLayout = (ViewGroup) inflater.inflate(R.layout.fragment_create_tech_support_case_page_troubleshooting, container, false);
        return mLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        // getArguments must be non-null here; a new page starts with an empty field.
        if (bundle.getBoolean("editing")) {
            ((EditText) mLayout.findViewById(R.id.troubleshooting)).setText(mDispatchData.ProblemDescription);
        }
        mLayout.findViewById(R.id.troubleshooting_tip).setOnClickListener(mInfoClickListener);
    }

    @Override
    public Boolean requiredFieldsValid(boolean setErrors) {
        return checkEditTextEmpty(R.id.troubleshooting, setErrors, true);
    }

    @Override
    public void populateDispatch(DispatchData dispatchData) {
        View view = getView();

        // Without a view, for example before onCreateView or after the view is gone, the dispatch
        // keeps its old description.
        if (view != null) {
            dispatchData.ProblemDescription = ((TextView) view.findViewById(R.id.troubleshooting)).getText().toString();
        }
    }
}
