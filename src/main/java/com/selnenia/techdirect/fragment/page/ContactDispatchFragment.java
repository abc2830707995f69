/*
 * Contact page of the create-dispatch form, with primary and alternate contact fields.
 * onCreateView inflates the layout into mLayout, and onActivityCreated copies the current
 * mDispatchData values into the fields. requiredFieldsValid checks the fields, and
 * populateDispatch copies the edited text back into a DispatchData.
 */
package com.selnenia.techdirect.fragment.page;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.api.DispatchData;
import com.selnenia.techdirect.view.EditText;

/**
 * Create Dispatch page fragment for Contact information
 */
public class ContactDispatchFragment extends ContactFragment {
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onCreateView has already run by this point, so mLayout holds the inflated page when the
        // fields are filled below.
        super.onActivityCreated(savedInstanceState);

        // Populate fields with data from DispatchData
        ((EditText)mLayout.findViewById(R.id.primaryName)).setText(mDispatchData.PrimaryContactName);
        ((EditText)mLayout.findViewById(R.id.primaryPhone)).setText(mDispatchData.PrimaryContactPhone);
        ((EditText)mLayout.findViewById(R.id.primaryExt)).setText(mDispatchData.PrimaryContactPhoneExt);
        ((EditText)mLayout.findViewById(R.id.primaryEmail)).setText(mDispatchData.PrimaryContactEmail);
        ((EditText)mLayout.findViewById(R.id.altName)).setText(mDispatchData.AlternativeContactName);
        ((EditText)mLayout.findViewById(R.id.altPhone)).setText(mDispatchData.AlternativeContactPhone);
        ((EditText)mLayout.findViewById(R.id.altExt)).setText(mDispatchData.AlternativeContactPhoneExt);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mLayout = (ViewGroup) inflater.inflate(R.layout.fragment_create_dispatch_page_contact, container, false);
		return mLayout;
	}

	@Override
	protected int getTitleResource() {
		return R.string.dispatch_page_title_contacts;
	}

	@Override
	public Boolean requiredFieldsValid(boolean setErrors) {
		boolean formValid = true;

		// The &= operator does not short-circuit, so every check runs and can mark its own field
		// even after an earlier failure. Passing formValid lets validatePhone move focus only
		// while no earlier check has failed.
		formValid &= checkEditTextEmpty(R.id.primaryName, setErrors, formValid);
		// validatePhone accepts an empty field, so the primary phone also needs the emptiness
		// check two lines down. The alternate phone gets only the format check and may stay blank.
		formValid &= validatePhone(R.id.primaryPhone, setErrors, formValid);
		formValid &= checkEditTextEmpty(R.id.primaryPhone, setErrors, formValid);
		formValid &= validatePhone(R.id.altPhone, setErrors, formValid);
		formValid &= checkEditTextEmpty(R.id.primaryEmail, setErrors, formValid);

		return formValid;
	}

	@Override
	public void populateDispatch(DispatchData dispatchData) {
		// With no view, dispatchData is left unchanged; otherwise each field's text, possibly
		// empty, overwrites its property.
		View v = getView();
		if (v != null) {
			dispatchData.PrimaryContactName = ((EditText) v.findViewById(R.id.primaryName)).getText().toString();
			dispatchData.PrimaryContactPhone = ((EditText) v.findViewById(R.id.primaryPhone)).getText().toString();
			dispatchData.PrimaryContactPhoneExt = ((EditText) v.findViewById(R.id.primaryExt)).getText().toString();
			dispatchData.PrimaryContactEmail = ((EditText) v.findViewById(R.id.primaryEmail)).getText().toString();
			dispatchData.AlternativeContactName = ((EditText) v.findViewById(R.id.altName)).getText().toString();
			dispatchData.AlternativeContactPhone = ((EditText) v.findViewById(R.id.altPhone)).getText().toString();
			dispatchData.AlternativeContactPhoneExt = ((EditText) v.findViewById(R.id.altExt)).getText().toString();
		}
	}
}
