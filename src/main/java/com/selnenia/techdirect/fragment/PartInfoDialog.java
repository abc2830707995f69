/*
 * Shows a dialog for entering a serial number and quantity for one part, and sends the entry back
 * to the target fragment through onActivityResult. The part comes from the arguments. Whether a
 * serial is required comes from the "SerialRequired" argument or, failing that, from the part's
 * serializable column in the content provider. A required serial locks the quantity at 1. The
 * positive button checks any entered serial remotely with apiService.validatePPID before it
 * submits, while the negative button reports RESULT_CANCELED with quantity "0". Edit mode changes
 * the button label and returns result code 101 instead of RESULT_OK.
 */
package com.selnenia.techdirect.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.activity.BaseActivity;
import com.selnenia.techdirect.api.APIService;
import com.selnenia.techdirect.api.ValidatePPIDResponse;
import com.selnenia.techdirect.fragment.base.BaseDialogFragment;
import com.selnenia.techdirect.provider.Contract;
import com.selnenia.techdirect.view.Button;
import com.selnenia.techdirect.view.EditText;
import com.selnenia.techdirect.view.TextView;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PartInfoDialog extends BaseDialogFragment {

    public static final String TAG = PartInfoDialog.class.getSimpleName();

    /**
     * Filled by PartInfoDialog$$InjectAdapter.injectMembers, and needed before any serial can be
     * validated.
     */
    @Inject APIService apiService;

    private EditText mSerial;
    private EditText mQty;
    private ProgressDialog mProgressDialog;
    private Drawable mErrorIcon;
    /**
     * Set in onCreateView and read later by the positive button's listener.
     */
    private boolean serialRequired;
    private Button buttonPositive;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mProgressDialog = new ProgressDialog(getActivity());
        mErrorIcon = getResources().getDrawable(R.drawable.indicator_input_error);
        mErrorIcon.setBounds(new Rect(0, 0, mErrorIcon.getIntrinsicWidth(), mErrorIcon.getIntrinsicHeight()));
        View view = inflater.inflate(R.layout.fragment_part_info_dialog, container);

        ((TextView) view.findViewById(R.id.title)).setText(getArguments().getString("PartName", getString(R.string.part_name)));

        ((TextView) view.findViewById(R.id.category)).setText(getArguments().getString("CategoryName", ""));

        mSerial = (EditText) view.findViewById(R.id.serial_number);
        mQty = (EditText) view.findViewById(R.id.part_qty);
        // With no "Quantity" argument the field starts at "1".
        mQty.setText(getArguments().getString("Quantity", "1"));

        serialRequired = getArguments().getBoolean("SerialRequired", false);

        if (!serialRequired) {
            String[] projection = new String[]{"serializable"};

            // The database is only checked when the argument is false or absent. It selects the
            // row whose part_number equals the "PartID" argument.
            Cursor cursor = getActivity().getContentResolver().query(Contract.Part.CONTENT_URI, projection, "part_number = ?", new String[]{getArguments().getString("PartID")}, null);

            // If no row matches, serialRequired stays false.
            if (cursor.moveToFirst()) {
                // Only a stored value of exactly 1 counts as serializable. For example, 0 or 2
                // leaves the serial optional.
                serialRequired = 1 == cursor.getInt(cursor.getColumnIndex("serializable"));
            }
            cursor.close();
        }

        if (serialRequired) {
            mSerial.setHint(getString(R.string.hint_required));
            mQty.setText("1");
            mQty.setEnabled(false);
            // Removing the background makes the locked quantity look like plain text rather than
            // an input.
            mQty.setBackgroundDrawable(null);
        }

        mSerial.setText(getArguments().getString("SerialNumber", ""));

        buttonPositive = (Button) view.findViewById(R.id.button_positive);
        // The same "EditMode" flag chooses the result code in submitIntent.
        if (getArguments().getBoolean("EditMode", false)) {
            buttonPositive.setText(getString(R.string.action_update));
        } else {
            buttonPositive.setText(getString(R.string.action_add));
        }

        view.findViewById(R.id.button_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // A cancel still reports the PartID, with quantity "0" and RESULT_CANCELED.
                intent.putExtra("Quantity", "0");
                intent.putExtra("PartID", getArguments().getString("PartID"));
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, intent);
                getDialog().dismiss();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // buttonPositive is assigned in onCreateView, which runs before onActivityCreated, so it
        // is not null here.
        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any entered serial is checked remotely, even when a serial is not required.
                if (hasSerial()) { //serial is not null or empty
                    initiateValidateSerial();
                } else if (serialRequired && !hasSerial()) {
                    // A required serial left blank gets the error icon and focus, and nothing is
                    // sent.
                    mSerial.setError(mErrorIcon);
                    mSerial.requestFocus();
                } else if (!serialRequired || checkEditTextEmpty(R.id.serial_number, true, true)) {
                    submitIntent();
                }
            }
        });
    }

    private boolean hasSerial() {
        return !TextUtils.isEmpty(mSerial.getText().toString());
    }

    private void initiateValidateSerial() {
        String serial = mSerial.getText().toString();

        // This repeats hasSerial. An empty serial sends no request and shows no progress.
        if (serial.length() > 0) {
            mProgressDialog.setMessage(getString(R.string.ppid_validating));

            // The progress dialog cannot be cancelled while the request is pending. Both callbacks
            // dismiss it.
            mProgressDialog.setCancelable(false);

            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }

            apiService.validatePPID(serial, new Callback<ValidatePPIDResponse>() {
                @Override
                public void success(ValidatePPIDResponse validatePPIDResponse, Response response) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }

                    // A valid serial submits the result and closes this dialog.
                    if (validatePPIDResponse.isValid()) {
                        submitIntent();
                    } else {
                        //Inform user that the serial number is invalid.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSerial.setError(mErrorIcon);
                                mSerial.requestFocus();
                                Toast toast = Toast.makeText(getActivity(), getString(R.string.ppid_invalid), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.TOP, 0, 100);
                                toast.show();
                            }
                        });
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }

                    // Only network failures show a message. Other error kinds just dismiss the
                    // progress dialog and leave the form as it was.
                    if (error.getKind().equals(RetrofitError.Kind.NETWORK)) {
                        ((BaseActivity) getActivity()).showMessage(getString(R.string.ppid_network));
                    }
                }
            });
        }
    }

    private void submitIntent() {
        // submitIntent can be reached with or without a pending validation, so the progress dialog
        // is dismissed here too.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        Intent intent = new Intent();
        intent.putExtra("SerialNumber", mSerial.getText().toString());
        // Quantity is passed as the raw field text, not parsed.
        intent.putExtra("Quantity", mQty.getText().toString());
        intent.putExtra("PartID", getArguments().getString("PartID"));

        int resultCode = Activity.RESULT_OK;
        if (getArguments().getBoolean("EditMode", false)) {
            // The 101 result code lets the target tell an update apart from a new addition.
            resultCode = 101;
        }

        // Needs the caller to have set a target fragment and request code before showing this
        // dialog.
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
        getDialog().dismiss();
    }


    /**
     * Returns false when the view is not yet created or the field is blank. When shouldSetErrors
     * is true, it sets or clears the error icon to match, and changeFocus moves focus to a blank
     * field.
     */
    boolean checkEditTextEmpty(int resource, boolean shouldSetErrors, boolean changeFocus) {
        boolean valid = false;
        View view = getView();

        if (view != null) {
            EditText editText = (EditText) view.findViewById(resource);

            if (editText.getText().toString().length() == 0) {
                if (shouldSetErrors) {
                    editText.setError(mErrorIcon);

                    if (changeFocus) {
                        editText.requestFocus();
                    }
                }
            } else {
                if (shouldSetErrors) {
                    editText.clearError();
                }

                valid = true;
            }
        }

        return valid;
    }

}
