/*
 * Contact page of the create-tech-support-case form, with name, email and two phone fields. It
 * fills the fields from mDispatchData once the activity exists, validates them, and writes the
 * edited text back into a DispatchData in populateDispatch.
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
 * Create Tech Support Case page fragment for Contact information
 */
public class ContactTechSupportFragment extends ContactFragment {
	@Override
	protected int getTitleResource() {
		return R.string.tech_support_case_page_title_contact;
	}
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so mLayout is already inflated when the fields are filled from
        // mDispatchData.
        super.onActivityCreated(savedInstanceState);

        // Populate fields with data from DispatchData
        ((EditText)mLayout.findViewById(R.id.firstName)).setText(mDispatchData.FirstName);
        ((EditText)mLayout.findViewById(R.id.lastName)).setText(mDispatchData.LastName);
        ((EditText)mLayout.findViewById(R.id.emailAddress)).setText(mDispatchData.Email);
        ((EditText)mLayout.findViewById(R.id.primaryPhone)).setText(mDispatchData.PrimaryPhone);
        ((EditText)mLayout.findViewById(R.id.alternate_phone)).setText(mDispatchData.AlternatePhone);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mLayout = (ViewGroup)inflater.inflate(R.layout.fragment_create_tech_support_case_page_contact, container, false);
		return mLayout;
	}

	@Override
	public Boolean requiredFieldsValid(boolean setErrors) {
		boolean formValid = true;

		// Every check runs, since &= does not short-circuit, and formValid is passed so
		// validatePhone requests focus only when every earlier check passed. Example with
		// setErrors true: an empty last name makes formValid false, so a badly formatted primary
		// phone gets its error but not the focus.
		formValid &= checkEditTextEmpty(R.id.firstName, setErrors, formValid);
		formValid &= checkEditTextEmpty(R.id.lastName, setErrors, formValid);
		formValid &= checkEditTextEmpty(R.id.emailAddress, setErrors, formValid);
		// Both phones pass validatePhone when empty, so neither phone is required here. Only a
		// non-empty value that is not a global phone number fails.
		formValid &= validatePhone(R.id.primaryPhone, setErrors, formValid);
		formValid &= validatePhone(R.id.alternate_phone, setErrors, formValid);

		return formValid;
	}

	@Override
	public void populateDispatch(DispatchData dispatchData) {
		// If the view is gone nothing is copied, and dispatchData keeps its earlier values.
		View v = getView();
		if (v != null) {
			dispatchData.FirstName = ((EditText) v.findViewById(R.id.firstName)).getText().toString();
			dispatchData.LastName = ((EditText) v.findViewById(R.id.lastName)).getText().toString();
			dispatchData.Email = ((EditText) v.findViewById(R.id.emailAddress)).getText().toString();
			dispatchData.PrimaryPhone = ((EditText) v.findViewById(R.id.primaryPhone)).getText().toString();
			dispatchData.AlternatePhone = ((EditText) v.findViewById(R.id.alternate_phone)).getText().toString();
		}
	}
}
