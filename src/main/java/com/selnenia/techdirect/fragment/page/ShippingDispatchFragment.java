/*
 * Shipping page that hides the data center section and adds a time zone spinner whose entries
 * depend on the address country. A country ISO code comes from saved dispatch data, a chosen
 * country cursor or an address-book address. It starts or restarts one cursor loader keyed by that
 * code. When the load finishes, the spinner is filled, enabled only for real choices, shown only
 * if any zones exist, and reselected from the value stored in its tag. Validation and
 * populateDispatch include the time zone only through the spinner's visibility and selection.
 */
package com.selnenia.techdirect.fragment.page;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.adapter.SimpleDefaultItemCursorAdapter;
import com.selnenia.techdirect.api.AddressInfoResponse;
import com.selnenia.techdirect.api.DispatchData;
import com.selnenia.techdirect.provider.Contract;
import com.selnenia.techdirect.view.Spinner;

/**
 * Page fragment for Shipping section creator.
 * Differs from {@link ShippingFragment} in that the data center group is hidden
 * and the Timezone Spinner fields are visible.
 */

public class ShippingDispatchFragment extends ShippingFragment implements CompoundButton.OnCheckedChangeListener {

    public static final String TAG = ShippingDispatchFragment.class.getSimpleName();
    /**
     * Loader id for time zones; ids handled by the parent pass through to super in the loader
     * callbacks.
     */
    private static final int TIMEZONES_CURSOR_LOADER = 2;
    private SimpleDefaultItemCursorAdapter mTimeZoneAdapter;
    private View mTimeZoneGroup;
    private Spinner mTimeZoneSpinner;

    @Override
    public Boolean requiredFieldsValid(boolean setErrors) {
        boolean returnValue = super.requiredFieldsValid(setErrors);
        // The time zone is validated only while its group is shown, so a country with no zones
        // does not fail validation.
        if (mTimeZoneGroup.getVisibility() == View.VISIBLE) {
            returnValue &= checkCursorSelection(mTimeZoneSpinner, setErrors, returnValue);
        }

        return returnValue;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mLayout.findViewById(R.id.data_center_group).setVisibility(View.GONE);

        mTimeZoneGroup = mLayout.findViewById(R.id.timezone_group);
        mTimeZoneSpinner = (Spinner) mLayout.findViewById(R.id.timezone_spinner);
        // The adapter starts with no cursor, shows the "description" column, and carries a
        // required-field hint item.
        mTimeZoneAdapter = new SimpleDefaultItemCursorAdapter(getActivity(), R.layout.styled_spinner_item,
                null, 0, "description", getString(R.string.hint_required));
        mTimeZoneAdapter.setDropDownViewResource(R.layout.styled_spinner_dropdown_item);
        mTimeZoneSpinner.setAdapter(mTimeZoneAdapter);

        if (mDispatchData != null) {
            // The stored time zone is parked in the tag and matched against the loaded rows in
            // onLoadFinished.
            mTimeZoneSpinner.setTag(mDispatchData.AddressTimeZone);

            if (!TextUtils.isEmpty(mDispatchData.AddressCountryISOCode))
                initTimezonesLoader(mDispatchData.AddressCountryISOCode);
        }
    }

    private void initTimezonesLoader(String iso) {
        Bundle argsTimeZone = new Bundle(1);
        argsTimeZone.putString("country_code", iso);
        // restartLoader is needed when the loader exists, because initLoader would keep the
        // existing loader and ignore the new country code.
        final Loader<Cursor> loader = getLoaderManager().getLoader(TIMEZONES_CURSOR_LOADER);
        if (loader != null) {
            getLoaderManager().restartLoader(TIMEZONES_CURSOR_LOADER, argsTimeZone, this);
        } else {
            getLoaderManager().initLoader(TIMEZONES_CURSOR_LOADER, argsTimeZone, this);
        }
    }

    @Override
    protected void updateTimeZoneSpinner(Cursor countryCursor){
        // Reads the country code from the cursor's current row; a null cursor leaves the time
        // zones unchanged.
        if (countryCursor != null)
            initTimezonesLoader(countryCursor.getString(countryCursor.getColumnIndexOrThrow("country_code")));
    }

    @Override
    protected void setupTimeZoneSpinner(AddressInfoResponse.Address address) {
        // Address-book addresses supply both the zone to preselect and the country, and the group
        // is shown before loading.
        mTimeZoneSpinner.setTag(address.timeZone);
        mTimeZoneGroup.setVisibility(View.VISIBLE);
        initTimezonesLoader(address.countryISOCode);
    }

    @Override
    public void populateDispatch(DispatchData dispatchData) {
        super.populateDispatch(dispatchData);

        // With no selection, the dispatch's AddressTimeZone is left as it was.
        Cursor timeZoneCursor = (Cursor) mTimeZoneSpinner.getSelectedItem();
        if (timeZoneCursor != null) {
            dispatchData.AddressTimeZone = timeZoneCursor.getString(timeZoneCursor.getColumnIndexOrThrow("description"));
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            case TIMEZONES_CURSOR_LOADER:
                // Queries zones for one country by appending its code to the URI, drops blank
                // descriptions and sorts by description.
                loader = new CursorLoader(getActivity(),
                        Contract.TimeZone.CONTENT_URI.buildUpon().appendPath(args.getString("country_code")).build(),
                        new String[]{"_id", "description"},
                        "description != ''",
                        null,
                        "description");
                break;
            default:
                loader = super.onCreateLoader(id, args);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A single zone, or address-book mode, disables the spinner. For example, with 3 zones and
        // the checkbox off it is enabled; with 1 zone it is not.
        boolean enabled = data.getCount() > 1 && !mUseAddressBook.isChecked();
        switch (loader.getId()) {
            case TIMEZONES_CURSOR_LOADER:
                mTimeZoneAdapter.swapCursor(data);
                mTimeZoneSpinner.setAdapter(mTimeZoneAdapter);
                mTimeZoneSpinner.setEnabled(enabled);
                // With zero rows the group hides, which also removes the time zone from
                // validation.
                mTimeZoneGroup.setVisibility(data.getCount() > 0 ? View.VISIBLE : View.GONE);
                loadSpinnerValueFromTag(mTimeZoneSpinner, "description", true);
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case TIMEZONES_CURSOR_LOADER:
                // Releases the cursor so the adapter no longer points at data the loader is
                // discarding.
                mTimeZoneAdapter.swapCursor(null);
                break;
            default:
                super.onLoaderReset(loader);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        super.onCheckedChanged(buttonView, isChecked);
        // After the parent handles the change, the spinner and the inverse of the checked state
        // are passed to toggleCheckCount.
        toggleCheckCount(mTimeZoneSpinner, !isChecked);
    }
}
