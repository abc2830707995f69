package com.selnenia.techdirect.fragment.page;

import android.telephony.PhoneNumberUtils;
import android.view.View;

import com.selnenia.techdirect.fragment.PageFragment;
import com.selnenia.techdirect.view.EditText;

/**
 * Abstract base class used by the Contact Fragment classes for common methods.
 */
public abstract class ContactFragment extends PageFragment {
	/**
	 * Validate Phone field.
	 *
	 * @param id The layout resource of the EditText view to validate
	 * @param setErrors True if errors should be set on the field
	 * @param allowFocusChange True if field is allowed to change focus if not valid
	 * @return Whether view is valid
	 */
	protected boolean validatePhone(int id, boolean setErrors, boolean allowFocusChange) {
		// Returns false when the fragment has no view, so validation fails rather than passing
		// silently.
		boolean valid = false;
		View v = getView();
		if (v != null) {
			EditText phone = (EditText) v.findViewById(id);
			String numberString = phone.getText().toString();
			// An empty field counts as valid here; required-ness is enforced separately by the
			// caller.
			if (numberString.length() > 0 && !PhoneNumberUtils.isGlobalPhoneNumber(numberString)) {
				// There is a phone number entered but it is not valid
				if (setErrors) {
					phone.setError(mErrorIcon);
					if (allowFocusChange) {
						phone.requestFocus();
					}
				}
			} else {
				// The field is empty or holds a valid phone number
				if (setErrors) {
					phone.clearError();
				}
				valid = true;
			}
		}
		return valid;
	}
}
