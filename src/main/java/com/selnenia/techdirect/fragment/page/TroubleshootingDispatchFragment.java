/*
 * Troubleshooting dispatch page built on TroubleshootingFragment, with its own layout and title.
 * When the arguments flag "editing" is set, it prefills the note, diagnostic ID and validation
 * code from the page's dispatch data. Validation adds a non-empty troubleshooting note to the
 * parent's checks, and populateDispatch writes these three fields after the parent has written its
 * own.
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

public class TroubleshootingDispatchFragment extends TroubleshootingFragment {
    public static final String TAG = TroubleshootingDispatchFragment.class.getSimpleName();

    @Override
    protected int getTitleResource() { return R.string.dispatch_page_title_troubleshooting; }

    @Override
    public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		mLayout = (ViewGroup) inflater.inflate(R.layout.fragment_create_dispatch_page_troubleshooting, container, false);
        return mLayout;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle bundle = getArguments();
		// The arguments bundle must be present here; without the "editing" flag the fields stay
		// empty.
		if (bundle.containsKey("editing") && bundle.getBoolean("editing")) {
			// Fill in existing fields
			((EditText)mLayout.findViewById(R.id.troubleshooting)).setText(mDispatchData.TroubleshootingNote);
			((EditText)mLayout.findViewById(R.id.diagnosticID)).setText(mDispatchData.ePSACode);
			((EditText)mLayout.findViewById(R.id.validationCode)).setText(mDispatchData.ePSAValidationCode);
		}

		// Attach tip listeners
		mLayout.findViewById(R.id.troubleshooting_tip).setOnClickListener(mInfoClickListener);
		// All three tip icons share the same info listener.
		mLayout.findViewById(R.id.diagnosticID_tip).setOnClickListener(mInfoClickListener);
		mLayout.findViewById(R.id.validationCode_tip).setOnClickListener(mInfoClickListener);
	}

	@Override
	public Boolean requiredFieldsValid(boolean setErrors) {
		// The non-short-circuit & still checks the troubleshooting note, and can flag it, even
		// when the parent's checks already failed.
		return super.requiredFieldsValid(setErrors)
				& checkEditTextEmpty(R.id.troubleshooting, setErrors, true);
	}

	@Override
	public void populateDispatch(DispatchData dispatchData) {
		// The parent fills its fields first; these three values are then written from the current
		// text, empty strings included.
		super.populateDispatch(dispatchData);

		View view = getView();

		if (view != null) {
			dispatchData.TroubleshootingNote = ((TextView) view.findViewById(R.id.troubleshooting)).getText().toString();
			dispatchData.ePSACode = ((TextView) view.findViewById(R.id.diagnosticID)).getText().toString();
			dispatchData.ePSAValidationCode = ((TextView) view.findViewById(R.id.validationCode)).getText().toString();
		}
	}
}
