/*
 * Shows and edits the informational page of a dispatch: the customer's reference number, the
 * return-to-depot and on-site-technician choices, a customer-arranged date and read-only
 * entitlements. onActivityCreated copies values from mDispatchData into the views, and
 * populateDispatch later reads the same views back into a DispatchData. The date is kept as text
 * in the device's locale short date format, and a Calendar shared with the date picker lets that
 * text round-trip. The page has no required fields.
 */
package com.selnenia.techdirect.fragment.page;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.api.DispatchData;
import com.selnenia.techdirect.fragment.PageFragment;
import com.selnenia.techdirect.view.EditText;
import com.selnenia.techdirect.view.RadioButton;

import java.text.ParseException;
import java.util.Calendar;

import timber.log.Timber;

public class InfoFragment extends PageFragment {

    /**
     * Kept as a field so the picker's callback can write the chosen date back into it.
     */
    private EditText mDateText;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Timber.d("* * * * onCreateView page_info");

        // Starts at the current time and is captured by the click listener, so each reopening of
        // the picker starts at the last chosen or loaded date.
        final Calendar calendar = Calendar.getInstance();

        mDateText = (EditText) mLayout.findViewById(R.id.customerDate);
        mDateText.setText(mDispatchData.sCustomerArrangedDate);

        if (!TextUtils.isEmpty(mDispatchData.sCustomerArrangedDate)) {
            try {
                // Parses with the same locale format used when writing the text; on a
                // ParseException the calendar keeps the current time.
                calendar.setTime(DateFormat.getDateFormat(getActivity()).parse(mDateText.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        mDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        // Formats the picked date back into locale text, so the onActivityCreated
                        // parse can read it again.
                        mDateText.setText(DateFormat.getDateFormat(getActivity()).format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // Sets the minimum a second before now so today remains selectable while earlier
                // days are blocked.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.getDatePicker().setCalendarViewShown(false);

                datePickerDialog.show();
            }
        });

        mLayout.findViewById(R.id.customerTracking_tip).setOnClickListener(mInfoClickListener);
        mLayout.findViewById(R.id.entitlements_tip).setOnClickListener(mInfoClickListener);
        mLayout.findViewById(R.id.customerDate_tip).setOnClickListener(mInfoClickListener);

        ((EditText) mLayout.findViewById(R.id.customerTracking)).setText(mDispatchData.ReferencePONumber);

        ((RadioButton) mLayout.findViewById(mDispatchData.RequestReturnToDepot ? R.id.returnToDepot_true : R.id.returnToDepot_false)).setChecked(true);
        ((RadioButton) mLayout.findViewById(mDispatchData.RequestOnSiteTechnician ? R.id.requestOnsite_true : R.id.requestOnsite_false)).setChecked(true);

        // Entitlements are shown only when present; otherwise the view keeps its layout text.
        if (mDispatchData.entitlements != null)
            ((TextView) mLayout.findViewById(R.id.entitlements)).setText(mDispatchData.entitlements.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayout = (ViewGroup) inflater.inflate(R.layout.fragment_create_dispatch_page_info, container, false);

        return mLayout;
    }

    @Override
    protected int getTitleResource() {
        return R.string.dispatch_page_title_info;
    }

    @Override
    public Boolean requiredFieldsValid(boolean setErrors) {
        // Nothing on this page is required, so validation passes whatever setErrors is.
        return true;
    }

    @Override
    public void populateDispatch(DispatchData dispatchData) {
        // If the view is gone, dispatchData is left unchanged.
        View v = getView();
        if (v != null) {
            dispatchData.ReferencePONumber = ((EditText) v.findViewById(R.id.customerTracking)).getText().toString();
            // Only the "true" button is read; the "false" button being checked yields false.
            dispatchData.RequestReturnToDepot = ((RadioButton) v.findViewById(R.id.returnToDepot_true)).isChecked();
            dispatchData.sCustomerArrangedDate = ((EditText) v.findViewById(R.id.customerDate)).getText().toString();
            dispatchData.RequestOnSiteTechnician = ((RadioButton) v.findViewById(R.id.requestOnsite_true)).isChecked();
        }
    }
}
