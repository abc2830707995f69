/*
 * Shipping-address page of a dispatch flow: the user types an address or picks one from an address
 * book fetched from the server. Country, state and city spinners are fed by three cursor loaders.
 * Picking a country restarts the states loader, and picking a state restarts the cities loader.
 * Each spinner's tag holds the code to reselect, which onLoadFinished passes to
 * loadSpinnerValueFromTag after the new rows arrive. requiredFieldsValid checks the fields against
 * the selected country's rules, and populateDispatch writes them back into a DispatchData.
 * Offline, the address-book controls are hidden and the country comes from a stored JSON address
 * or falls back to "US".
 */
package com.selnenia.techdirect.fragment.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.activity.BaseActivity;
import com.selnenia.techdirect.adapter.FirstDisabledArrayAdapter;
import com.selnenia.techdirect.adapter.SimpleDefaultItemCursorAdapter;
import com.selnenia.techdirect.api.APIService;
import com.selnenia.techdirect.api.AddressInfoResponse;
import com.selnenia.techdirect.api.DispatchData;
import com.selnenia.techdirect.api.UserInfoResponse;
import com.selnenia.techdirect.fragment.PageFragment;
import com.selnenia.techdirect.provider.Contract;
import com.selnenia.techdirect.util.Network;
import com.selnenia.techdirect.view.EditText;
import com.selnenia.techdirect.view.Spinner;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

public class ShippingFragment extends PageFragment implements LoaderManager.LoaderCallbacks<Cursor>, CompoundButton.OnCheckedChangeListener {
	public static final String TAG = ShippingFragment.class.getSimpleName();

	/**
	 * Not private, so the generated adapter in this package can assign these fields directly.
	 */
	@Inject APIService apiService;
	@Inject Gson gson;

	/**
	 * Loader ids shared by onCreateLoader, onLoadFinished and onLoaderReset, which switch on them,
	 * so each must stay distinct.
	 */
	private static final int COUNTRIES_CURSOR_LOADER = 0;
	private static final int STATES_CURSOR_LOADER = 1;
	private static final int CITIES_CURSOR_LOADER = 3;

	private ViewGroup mAddressViewGroup;
	private ViewGroup mCountryFrame;
	protected CheckBox mUseAddressBook;
	private Spinner mAddressBook;
	private ViewGroup mAddressBookFrame;

	private SimpleDefaultItemCursorAdapter mCountryAdapter;
	private Spinner mCountrySpinner;

	private Spinner mStateSpinner;
	private SimpleDefaultItemCursorAdapter mStateAdapter;

	private Spinner mCitySpinner;
	private SimpleDefaultItemCursorAdapter mCityAdapter;

	private View mStateLoading;
	private View mCityLoading;

	private EditText mZipText;
	private EditText mCityText;

	private ViewGroup mCitySpinnerGroup;
	private View mStateGroup;

	private EditText mAddToAddressBookName;
	private ViewGroup mAddToAddressBookGroup;
	private CheckBox mAddToAddressBook;

	//type used to parse the stored default address
	private Type addressTypeToken = new TypeToken<UserInfoResponse.Address>() {}.getRawType();

	@Override
	protected int getTitleResource() {
		return R.string.dispatch_page_title_shipping;
	}

	@Nullable @Override public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view itself.
		mLayout = (ViewGroup) inflater.inflate(R.layout.fragment_create_dispatch_page_shipping, container, false);

		return mLayout;
	}

	/**
	 * All view lookups and listeners are set up here rather than in onCreateView, so this relies
	 * on mLayout already being inflated.
	 */
	@Override public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Timber.d("* * * * onCreateView page_shipping");

		// This one check controls the address-book row, the add-to-book group, the async
		// address-book fetch and the offline default country.
		final boolean networkConnected = Network.isConnected(getActivity());

		//address book
		mAddressViewGroup = (ViewGroup) mLayout.findViewById(R.id.address_group);
		mAddressBook = (Spinner) mLayout.findViewById(R.id.address_book_name);
		mUseAddressBook = (CheckBox) mLayout.findViewById(R.id.use_address_book);
		mAddressBookFrame = (ViewGroup) mLayout.findViewById(R.id.address_book_frame);

		(mLayout.findViewById(R.id.address_identifier_group)).setVisibility(networkConnected ? View.VISIBLE : View.GONE);
		// The reply arrives later in AddressBookCallback, which may switch the page into
		// address-book mode after this method has returned.
		if (networkConnected)
			apiService.addressInfo("all", new AddressBookCallback());

		//shipping address
		mCountrySpinner = (Spinner) mLayout.findViewById(R.id.country_spinner);
		mCountryFrame = (ViewGroup) mLayout.findViewById(R.id.country_frame);
		// With no arguments the countries loader loads every country. The calls further down may
		// restart it with a narrower set.
		initCountriesLoader();

		final ImageView countryTooltip = (ImageView) mLayout.findViewById(R.id.country_tip);

		mStateSpinner = (Spinner) mLayout.findViewById(R.id.state_spinner);
		mStateLoading = mLayout.findViewById(R.id.state_loading);
		mStateGroup = mLayout.findViewById(R.id.state_group);

		mZipText = (EditText) mLayout.findViewById(R.id.zip);

		mCitySpinner = (Spinner) mLayout.findViewById(R.id.citySpinner);
		mCitySpinnerGroup = (ViewGroup) mLayout.findViewById(R.id.city_spinner_group);
		mCityText = (EditText) mLayout.findViewById(R.id.city);
		mCityLoading = mLayout.findViewById(R.id.city_loading);
		// The city spinner starts out shown. A state without cities, or an empty city result,
		// swaps it for the free-text city field.
		setCitySpinnerVisible(true);

		// The adapter starts without a cursor, and onLoadFinished swaps one in; the country rows
		// are displayed from the "description" column.
		mCountryAdapter = new SimpleDefaultItemCursorAdapter(getActivity(), R.layout.styled_spinner_item, null, 0,
				"description", getString(R.string.hint_required));
		mCountryAdapter.setDropDownViewResource(R.layout.styled_spinner_dropdown_item);
		mCountrySpinner.setAdapter(mCountryAdapter);
		// A country selection loads its states and lays out its address lines. updateAddressLines
		// also runs with a null cursor, which shows all four lines.
		mCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				Cursor c = (Cursor) mCountrySpinner.getSelectedItem();
				if (c != null) {
					updateStateSpinner(c);
					mAddressViewGroup.setVisibility(View.VISIBLE);
				}
				updateAddressLines(c);
				updateTimeZoneSpinner(c);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		mStateAdapter = new SimpleDefaultItemCursorAdapter(getActivity(), R.layout.styled_spinner_item, null, 0,
				"description", getString(R.string.hint_required));
		mStateAdapter.setDropDownViewResource(R.layout.styled_spinner_dropdown_item);

		// Stays on the inherited empty adapter until the states loader delivers rows and swaps
		// mStateAdapter in.
		mStateSpinner.setAdapter(mEmptyAdapter);
		mStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				stateItemSelected();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Timber.e("# # # # # # # stateSpinner > onNothingSelected");
				// With no state selected there is nothing to list cities for, so the city spinner
				// is cleared.
				mCitySpinner.setAdapter(null);
				mCitySpinner.setActivated(false);
			}
		});

		mCityAdapter = new SimpleDefaultItemCursorAdapter(getActivity(), R.layout.styled_spinner_item, null, 0,
				"name", getString(R.string.hint_required));
		mCityAdapter.setDropDownViewResource(R.layout.styled_spinner_dropdown_item);

		Timber.d("citySpinner setAdapter empty");
		mCitySpinner.setAdapter(mEmptyAdapter);
		mCitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				cityItemSelected();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Timber.e("# # # # # # # citySpinner > onNothingSelected");
			}
		});

		// Offline default: the country code of the stored "default_address" JSON if one parses,
		// otherwise "US". Both the countries and states loaders are then started for that code.
		if (!networkConnected) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			String countryISOCodeField = "US";
			UserInfoResponse.Address address = gson.fromJson(prefs.getString("default_address", ""), addressTypeToken);
			if (address != null)
				countryISOCodeField = address.countryISOCodeField;
			countryTooltip.setVisibility(View.VISIBLE);
			// The tag is handed to loadSpinnerValueFromTag with the "country_code" column once the
			// countries load.
			mCountrySpinner.setTag(countryISOCodeField);
			// A country code makes onCreateLoader append it to the country URI, narrowing the
			// query to that country.
			initCountriesLoader(countryISOCodeField);
			initStatesLoader(countryISOCodeField);
		}

		countryTooltip.setOnClickListener(mInfoClickListener);

		//init add to address book
		mAddToAddressBookName = (EditText) mLayout.findViewById(R.id.add_to_address_book_name);
		mAddToAddressBookName.setVisibility(View.GONE);

		((EditText) mLayout.findViewById(R.id.address1)).setText(mDispatchData.AddressAddressLine1);
		((EditText) mLayout.findViewById(R.id.address2)).setText(mDispatchData.AddressAddressLine2);
		((EditText) mLayout.findViewById(R.id.address3)).setText(mDispatchData.AddressAddressLine3);
		((EditText) mLayout.findViewById(R.id.address4)).setText(mDispatchData.AddressAddressLine4);
		((EditText) mLayout.findViewById(R.id.data_center_location)).setText(mDispatchData.DataCenterLocation);
		mCityText.setText(mDispatchData.AddressCity);
		mZipText.setText(mDispatchData.AddressZipPostalCode);

		// The fragment itself is the listener; onCheckedChanged switches between address-book mode
		// and manual entry.
		mUseAddressBook.setOnCheckedChangeListener(this);

		mAddToAddressBookGroup = (ViewGroup) mLayout.findViewById(R.id.add_to_address_book_group);
		mAddToAddressBook = (CheckBox) mLayout.findViewById(R.id.add_to_address_book);

		// Unchecked before the listener is attached, so this reset does not run the listener.
		mAddToAddressBook.setChecked(false);
		mAddToAddressBook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mAddToAddressBookName.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});

		// A saved add-to-book name checks the box and refills the name field.
		if (mDispatchData.AddToAddressBookName != null && mDispatchData.AddToAddressBookName.length() > 0) {
			mAddToAddressBook.setChecked(true);
			mAddToAddressBookName.setVisibility(View.VISIBLE);
			mAddToAddressBookName.setText(mDispatchData.AddToAddressBookName);
		}

		mLayout.findViewById(R.id.add_to_address_book_group).setVisibility((networkConnected ? View.VISIBLE : View.GONE));

		// Saved codes go into the spinner tags before the loaders restart, so onLoadFinished can
		// reselect them. Cities load only when a state code was also saved.
		if (mDispatchData != null) {
			mCountrySpinner.setTag(mDispatchData.AddressCountryISOCode);
			mStateSpinner.setTag(mDispatchData.AddressState);
			mCitySpinner.setTag(mDispatchData.AddressCity);

			if (!TextUtils.isEmpty(mDispatchData.AddressCountryISOCode)) {
				initCountriesLoader();
				initStatesLoader(mDispatchData.AddressCountryISOCode);
				if (!TextUtils.isEmpty(mDispatchData.AddressState))
					initCitiesLoader(mDispatchData.AddressCountryISOCode, mDispatchData.AddressState);
			}
		}
	}

	/**
	 * Returns FALSE when there is no view. Otherwise valid is AND-ed with each check, so one
	 * failure makes the result false while the later checks still run.
	 */
	@Override
	public Boolean requiredFieldsValid(final boolean setErrors) {

		View view = getView();

		if (view == null)
			return Boolean.FALSE;

		boolean valid = true;

		//shipping address
		Cursor countryCursor = (Cursor) mCountrySpinner.getSelectedItem();
		if (countryCursor != null) {
			int addressLineResources[] = {
					R.id.address1, R.id.address2, R.id.address3, R.id.address4
			};

			// lines_required holds comma-separated 1-based line numbers. For example, "1,3" checks
			// address1 and address3. A value outside 1 to 4 throws ArrayIndexOutOfBoundsException,
			// and a non-number throws NumberFormatException.
			String linesRequired[] = countryCursor.getString(countryCursor.getColumnIndexOrThrow("lines_required")).split(",");
			for (String lineRequired : linesRequired) {
				int addressLineRequired = Integer.valueOf(lineRequired);
				valid &= checkEditTextEmpty(addressLineResources[addressLineRequired - 1], setErrors, valid);
			}
		}

		// address1 is checked even when the country's rules do not list it.
		valid &= checkEditTextEmpty(R.id.address1, setErrors, valid);

		if (mUseAddressBook.isChecked())
			valid &= checkSpinnerSelection(mAddressBook, setErrors, valid);

		valid &= checkCursorSelection(mCountrySpinner, setErrors, valid);

		// The state is skipped when the selected country has no states or the spinner is hidden.
		// With no country selected, it is still checked if the spinner is visible.
		if ((countryCursor == null || countryCursor.getInt(countryCursor.getColumnIndexOrThrow("has_states")) != 0) &&
				mStateSpinner.getVisibility() == View.VISIBLE)
			valid &= checkCursorSelection(mStateSpinner, setErrors, valid);

		// Validates whichever city input setCitySpinnerVisible left shown.
		if (mCitySpinnerGroup.getVisibility() == View.VISIBLE)
			valid &= checkCursorSelection(mCitySpinner, setErrors, valid);
		else
			valid &= checkEditTextEmpty(R.id.city, setErrors, valid);

		valid &= checkEditTextEmpty(R.id.zip, setErrors, valid);

		//check that the new address book name is not already used
		String addToAddName = mAddToAddressBookName.getText().toString();
		//only check if the checkbox is honoured
		if (mAddToAddressBook.isChecked() && !TextUtils.isEmpty(addToAddName) && mAddressBook.getAdapter() != null) {
			// Names are compared case-insensitively against every entry's toString, starting at
			// index 0, so the placeholder first entry counts too. For example, "home" clashes with
			// an entry named "Home".
			for (int i = 0; i < mAddressBook.getAdapter().getCount(); ++i) {
				String name = mAddressBook.getAdapter().getItem(i).toString();
				if (name.equalsIgnoreCase(addToAddName)) {
					// Marks the field and shows one dialog, and the break stops the loop at the
					// first clash.
					valid = false;

					mAddToAddressBookName.setError(mErrorIcon);

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(getString(R.string.address_book_name_used_msg));
					builder.setTitle(getString(R.string.address_book_name_used_title));

					builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					});

					AlertDialog dialog = builder.create();
					dialog.show();

					break;
				}
			}
		}

		return valid;
	}

	/**
	 * Copies the visible fields into dispatchData and does nothing when the view is gone.
	 */
	@Override
	public void populateDispatch(final DispatchData dispatchData) {
		View view = getView();

		if (view == null)
			return;

		dispatchData.DataCenterLocation = ((EditText) view.findViewById(R.id.data_center_location)).getText().toString();

		dispatchData.AddressAddressLine1 = ((EditText) view.findViewById(R.id.address1)).getText().toString();
		dispatchData.AddressAddressLine2 = ((EditText) view.findViewById(R.id.address2)).getText().toString();
		dispatchData.AddressAddressLine3 = ((EditText) view.findViewById(R.id.address3)).getText().toString();
		dispatchData.AddressAddressLine4 = ((EditText) view.findViewById(R.id.address4)).getText().toString();

		// City comes from the text field when the spinner group is GONE. If the spinner has no
		// selection, the earlier city in dispatchData is kept.
		if (mCitySpinnerGroup.getVisibility() == View.GONE)
			dispatchData.AddressCity = mCityText.getText().toString();
		else {
			Cursor c = (Cursor) mCitySpinner.getSelectedItem();
			if (c != null)
				dispatchData.AddressCity = c.getString(c.getColumnIndexOrThrow("name"));
		}

		Cursor c = (Cursor) mCountrySpinner.getSelectedItem();
		// No country loaded or selected leaves the earlier country in the dispatch data.
		if (c != null)
			dispatchData.AddressCountryISOCode = c.getString(c.getColumnIndexOrThrow("country_code"));

		c = (Cursor) mStateSpinner.getSelectedItem();
		// The state is written only when the spinner is not GONE and has a row, so a hidden
		// spinner keeps the old value.
		if (mStateSpinner.getVisibility() != View.GONE && c != null)
			dispatchData.AddressState = c.getString(c.getColumnIndexOrThrow("state_code"));

		dispatchData.AddressZipPostalCode = mZipText.getText().toString();

		dispatchData.AddressBookName = "";

		// Empty string unless the add-to-book box is checked.
		dispatchData.AddToAddressBookName = (mAddToAddressBook.isChecked() ? mAddToAddressBookName.getText().toString() : "");
	}

	private void updateAddressLines(Cursor countryCursor) {
		int addressLineResources[] = {
				R.id.address1, R.id.address2, R.id.address3, R.id.address4
		};

		// No country selected: all four lines are shown, and hints are left as they were.
		if (countryCursor == null) {
			for (int i = 0; i < 4; ++i) {
				mLayout.findViewById(addressLineResources[i]).setVisibility(View.VISIBLE);
			}
			return;
		}

		int lines = countryCursor.getInt(countryCursor.getColumnIndexOrThrow("address_lines"));

		if (lines > 0) {
			for (int i = 0; i < lines; ++i) {
				mLayout.findViewById(addressLineResources[i]).setVisibility(View.VISIBLE);
				((EditText) mLayout.findViewById(addressLineResources[i])).setHint("");
			}
		}

		String linesRequired[] = countryCursor.getString(countryCursor.getColumnIndexOrThrow("lines_required")).split(",");
		for (String lineRequired : linesRequired) {
			int addressLineRequired = Integer.valueOf(lineRequired);
			((EditText) mLayout.findViewById(addressLineResources[addressLineRequired - 1])).setHint(R.string.hint_required);
		}

		if (lines > 0) {
			for (int i = lines; i < 4; ++i) {
				mLayout.findViewById(addressLineResources[i]).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A city with a zip code fills the zip field and disables it. Before the first lock, the typed
	 * text is saved in the zip field's tag so resetZip can bring it back. A city without a zip
	 * unlocks the field.
	 */
	private void cityItemSelected() {
		Cursor c = (Cursor) mCitySpinner.getSelectedItem();
		if (c != null) {
			String zip = c.getString(c.getColumnIndexOrThrow("zip_code"));
			if (!TextUtils.isEmpty(zip)) {
				if (mZipText.isEnabled()) {
					mZipText.setTag(mZipText.getText());
					mZipText.setEnabled(false);
				}

				mZipText.setText(zip);
			} else
				resetZip();
		}
	}

	/**
	 * Acts only when the zip field is locked and address-book mode is off. It restores the saved
	 * text, or clears the field if nothing was saved, then re-enables it.
	 */
	private void resetZip() {
		if (!mZipText.isEnabled() && !mUseAddressBook.isChecked()) {
			Editable zip = (Editable) mZipText.getTag();
			if (zip != null)
				mZipText.setText(zip);
			else
				mZipText.setText("");
			mZipText.setEnabled(true);
		}
	}

	/**
	 * No state selected: the city spinner gets an empty adapter and no loading view. Otherwise
	 * has_cities decides between the city spinner and the text field, and cities load only for the
	 * spinner.
	 */
	private void stateItemSelected() {
		Cursor c = (Cursor) mStateSpinner.getSelectedItem();
		if (c == null) {
			mCitySpinner.setEmptyView(null);
			mCitySpinner.setAdapter(mEmptyAdapter);
			mCityLoading.setVisibility(View.GONE);
			mCitySpinner.setVisibility(View.VISIBLE);
		} else {
			Cursor country = (Cursor) mCountrySpinner.getSelectedItem();

			// Without a selected country no city query can be built, and the zip field also stays
			// as it is.
			if (country == null)
				return;

			boolean visible = c.getInt(c.getColumnIndexOrThrow("has_cities")) != 0;
			setCitySpinnerVisible(visible);

			if (visible) {
				String countryCode = country.getString(country.getColumnIndexOrThrow("country_code"));
				String stateCode = c.getString(c.getColumnIndexOrThrow("state_code"));

				initCitiesLoader(countryCode, stateCode);
			}

			// A new state unlocks any zip that a city of the previous state filled in.
			resetZip();
		}
	}

	/**
	 * Exactly one city input is shown: the spinner group or the free-text field.
	 */
	private void setCitySpinnerVisible(boolean visible) {
		mCitySpinnerGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
		mCityText.setVisibility(visible ? View.GONE : View.VISIBLE);
	}

	private void updateStateSpinner(Cursor countryCursor) {
		if (countryCursor == null)
			return;

		// has_states 0 hides the state group, which also switches the city to free text, and
		// leaves the state spinner empty and disabled.
		if (countryCursor.getInt(countryCursor.getColumnIndexOrThrow("has_states")) == 0) {
			setStateGroupVisibility(false);
			mStateSpinner.setAdapter(mEmptyAdapter);
			mStateSpinner.setEnabled(false);
		} else {
			setStateGroupVisibility(true);

			String countryCode = countryCursor.getString(countryCursor.getColumnIndexOrThrow("country_code"));
			initStatesLoader(countryCode);
		}
	}

	/**
	 * Visibility of the state group and of the city spinner are tied together, so hiding states
	 * also forces the free-text city field.
	 */
	private void setStateGroupVisibility(boolean visible) {
		mStateGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
		setCitySpinnerVisible(visible);
	}

	private void initCountriesLoader() {
		initCountriesLoader((Bundle) null);
	}

	private void initCountriesLoader(String countryCode) {
		Bundle args = new Bundle(1);
		args.putString("country_code", countryCode);
		initCountriesLoader(args);
	}

	/**
	 * restartLoader is used when a loader already exists, because initLoader would keep the
	 * existing loader and ignore the new args.
	 */
	private void initCountriesLoader(Bundle args) {
		Loader<Cursor> loader = getLoaderManager().getLoader(COUNTRIES_CURSOR_LOADER);
		if (loader != null) {
			//restart the loader in case the result need to change
			getLoaderManager().restartLoader(COUNTRIES_CURSOR_LOADER, args, this);
		} else {
			//initiate the loader
			getLoaderManager().initLoader(COUNTRIES_CURSOR_LOADER, args, this);
		}
	}

	/**
	 * While loading, the spinner holds the empty adapter and shows mStateLoading as its empty
	 * view.
	 */
	private void initStatesLoader(String countryCode) {
		mStateSpinner.setEmptyView(mStateLoading);
		mStateSpinner.setAdapter(mEmptyAdapter);
		mStateSpinner.setActivated(false);
		Bundle args = new Bundle(1);
		if (!TextUtils.isEmpty(countryCode))
			args.putString("country_code", countryCode);
		Loader<Cursor> loader = getLoaderManager().getLoader(STATES_CURSOR_LOADER);
		if (loader != null) {
			//restart the loader in case the result need to change
			getLoaderManager().restartLoader(STATES_CURSOR_LOADER, args, this);
		} else {
			//initiate the loader
			getLoaderManager().initLoader(STATES_CURSOR_LOADER, args, this);
		}
	}

	/**
	 * Same pattern as initStatesLoader, using the city loading view, with both codes becoming path
	 * segments in onCreateLoader.
	 */
	private void initCitiesLoader(String countryCode, String stateCode) {
		mCitySpinner.setEmptyView(mCityLoading);
		mCitySpinner.setAdapter(mEmptyAdapter);
		mCitySpinner.setActivated(false);
		Bundle args = new Bundle(2);
		if (!TextUtils.isEmpty(countryCode))
			args.putString("country_code", countryCode);
		if (!TextUtils.isEmpty(stateCode))
			args.putString("state_code", stateCode);
		Loader<Cursor> loader = getLoaderManager().getLoader(CITIES_CURSOR_LOADER);
		if (loader != null) {
			//restart the loader in case the result need to change
			getLoaderManager().restartLoader(CITIES_CURSOR_LOADER, args, this);
		} else {
			//initiate the loader
			getLoaderManager().initLoader(CITIES_CURSOR_LOADER, args, this);
		}
	}

	/**
	 * true is address-book mode: it shows the book spinner, locks the country spinner and address
	 * group, and hides the add-to-book group. false does the reverse and resets the book spinner
	 * to its first entry.
	 */
	private void toggleAddressBook(boolean toggle) {
		mAddressBook.setEnabled(toggle);
		mAddressBookFrame.setVisibility(toggle ? View.VISIBLE : View.GONE);
		mCountryFrame.setEnabled(!toggle);
		mCountrySpinner.setClickable(!toggle);
		mCountrySpinner.setFocusable(!toggle);
		mAddressViewGroup.setEnabled(!toggle);
		mAddToAddressBookGroup.setVisibility(!toggle ? View.VISIBLE : View.GONE);
		if (!toggle)
			mAddressBook.setSelection(0);
	}

	/**
	 * Enables or disables only the direct children of the address group. State and city then
	 * follow toggleCheckCount.
	 */
	private void toggleInputFields(boolean toggle) {
		for (int i = 0; i < mAddressViewGroup.getChildCount(); i++) {
			View view = mAddressViewGroup.getChildAt(i);
			view.setEnabled(toggle);
		}

		toggleCheckCount(mStateSpinner, toggle);
		toggleCheckCount(mCitySpinner, toggle);
	}

	protected void toggleCheckCount(Spinner spinner, boolean toggle) {
		// Enabled only with more than one item, so an adapter holding a single item stays disabled
		// even when toggle is true.
		spinner.setEnabled(toggle && spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
	}

	/**
	 * Countries are sorted with pinned rows first, then by description. States and cities are
	 * queried by appending country and state code path segments, which requires args, and
	 * initStatesLoader and initCitiesLoader always pass one.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		switch (id) {
			case COUNTRIES_CURSOR_LOADER: {
				Uri uri = Contract.Country.CONTENT_URI;
				String countryCode = args == null ? null : args.getString("country_code");

				if (countryCode != null)
					uri = uri.buildUpon().appendPath(countryCode).build();

				loader = new CursorLoader(getActivity(), uri, null /* all cols */, null, null,
						"pinned DESC, description");
			}
			break;
			case STATES_CURSOR_LOADER: {
				String countryCode = args.getString("country_code");
				loader = new CursorLoader(getActivity(), Contract.State.CONTENT_URI.buildUpon().appendPath(countryCode).build(),
						new String[]{
								"_id",
								"state_code",
								"description",
								"has_cities"
						},
						null /* all row */,
						null,
						"description");
			}
			break;
			case CITIES_CURSOR_LOADER: {
				String countryCode = args.getString("country_code");
				String stateCode = args.getString("state_code");
				loader = new CursorLoader(getActivity(),
						Contract.City.CONTENT_URI.buildUpon().appendPath(countryCode).
								appendPath(stateCode).build(),
						new String[]{
								"_id",
								"name",
								"zip_code"
						},
						null,
						null,
						"name");
			}
			break;
			default:
				// Only the three ids declared above are handled.
				throw new IllegalArgumentException("unknown loader id " + id);
		}
		return loader;
	}

	/**
	 * Empty hooks that run on country selection and address-book selection; they do nothing here.
	 */
	protected void updateTimeZoneSpinner(Cursor countryCursor) {

	}

	protected void setupTimeZoneSpinner(final AddressInfoResponse.Address address) {
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Enabled only with more than one row and address-book mode off.
		boolean enabled = cursor.getCount() > 1 && !mUseAddressBook.isChecked();
		Bundle b = cursor.getExtras();

		switch (loader.getId()) {
			case COUNTRIES_CURSOR_LOADER: {
				mCountryAdapter.swapCursor(cursor);
				mCountrySpinner.setAdapter(mCountryAdapter);
				mCountrySpinner.setEnabled(enabled);
				mCountrySpinner.setClickable(enabled);
				mCountrySpinner.setFocusable(enabled);
				loadSpinnerValueFromTag(mCountrySpinner, "country_code", true);
				mCountryFrame.setEnabled(enabled);
				break;
			}
			case STATES_CURSOR_LOADER: {
				// A cursor flagged api_call_pending is not shown: the loading view stays up until
				// a later delivery without the flag.
				boolean waitingForNetwork = b.getBoolean("api_call_pending", false);
				if (waitingForNetwork) {
					mStateSpinner.setEmptyView(mStateLoading);
					setStateGroupVisibility(true);
				} else {
					// Before the swap, the current state code goes into the tag so the reload
					// reselects it. The tag is left unchanged when no real row is selected.
					Cursor c = (Cursor) mStateSpinner.getSelectedItem();
					if (c != null && c.getPosition() >= 0) {
						String stateCode = c.getString(c.getColumnIndexOrThrow("state_code"));
						mStateSpinner.setTag(stateCode);
					}
					mStateAdapter.swapCursor(cursor);
					mStateSpinner.setAdapter(mStateAdapter);
					mStateSpinner.setEnabled(enabled);
					// Zero states hides the state group, which also switches the city to free
					// text.
					setStateGroupVisibility(cursor.getCount() > 0);
					loadSpinnerValueFromTag(mStateSpinner, "state_code", true);
				}
				break;
			}

			case CITIES_CURSOR_LOADER: {
				boolean waitingForNetwork = b.getBoolean("api_call_pending", false);
				if (waitingForNetwork) {
					mCitySpinner.setEmptyView(mCityLoading);
					setCitySpinnerVisible(true);
				} else {
					mCityAdapter.swapCursor(cursor);
					mCitySpinner.setAdapter(mCityAdapter);
					mCitySpinner.setEnabled(enabled);
					setCitySpinnerVisible(cursor.getCount() > 0);
					// New cities unlock the zip before loadSpinnerValueFromTag reselects the
					// tagged city by "name".
					resetZip();
					loadSpinnerValueFromTag(mCitySpinner, "name", true);
				}
				break;
			}
		}
	}

	/**
	 * Detaches each old cursor from its adapter, because the LoaderManager is about to release it.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
			case COUNTRIES_CURSOR_LOADER:
				mCountryAdapter.swapCursor(null);
				break;
			case STATES_CURSOR_LOADER:
				mStateAdapter.swapCursor(null);
				break;
			case CITIES_CURSOR_LOADER:
				mCityAdapter.swapCursor(null);
				break;
		}
	}

	/**
	 * Address-book mode and manual entry are always set opposite to each other.
	 */
	@Override public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		toggleAddressBook(isChecked);
		toggleInputFields(!isChecked);
	}

	private class AddressBookCallback implements Callback<AddressInfoResponse> {
		@Override
		public void success(final AddressInfoResponse addResp, final Response response) {

			final Activity activity = getActivity();
			// Skips the reply once the fragment is leaving or has no activity, because the views
			// may no longer be usable.
			if (activity == null || activity.isFinishing() || isRemoving())
				return;

			if (addResp.successful(accountManager)) {
				FirstDisabledArrayAdapter<AddressInfoResponse.Address> addressBookAdapter;

				List<AddressInfoResponse.Address> addresses = addResp.getAddresses();

				if (addresses != null) {
					// More than one address prepends a required-choice placeholder, for example 3
					// addresses become 4 entries. Zero addresses become a single none-available
					// entry, one address stays unchanged, and a null list becomes empty.
					if (addresses.size() > 1)
						addresses.add(0, new AddressInfoResponse.Address(getString(R.string.hint_required)));
					else if (addresses.size() == 0)
						addresses.add(0, new AddressInfoResponse.Address(getString(R.string.hint_none_available)));
				} else
					addresses = new ArrayList<AddressInfoResponse.Address>();
				addressBookAdapter =
						new FirstDisabledArrayAdapter<AddressInfoResponse.Address>(activity,
								R.layout.styled_spinner_item, addresses);
				addressBookAdapter.setDropDownViewResource(R.layout.styled_spinner_dropdown_item);

				int count = 0;
				try {
					count = addressBookAdapter.getCount();
				} catch (Exception e) {
					Log.e(TAG, "adapter has no count");
				}

				mAddressBook.setAdapter(addressBookAdapter);

				// Only a list with more than one entry can be opened.
				mAddressBook.setEnabled(count > 1);
				mAddressBook.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView, android.view.View view, int position, long id) {
						if (mUseAddressBook.isChecked()) {
							final AddressInfoResponse.Address address = (AddressInfoResponse.Address) adapterView
									.getSelectedItem();
							if (address != null && address.getKey() != null) {
								((TextView) activity.findViewById(R.id.address1)).setText(address.addressLine1);
								((TextView) activity.findViewById(R.id.address2)).setText(address.addressLine2);
								((TextView) activity.findViewById(R.id.address3)).setText(address.addressLine3);

								mCityText.setText(address.city);
								mZipText.setText(address.zipPostalCode);

								setCitySpinnerVisible(false);

								Cursor country = setSpinnerValue(mCountrySpinner, "country_code",
										address.countryISOCode);

								if (country != null &&
										country.getInt(country.getColumnIndex("has_states")) != 0 &&
										!TextUtils.isEmpty(address.state)) {
									setStateGroupVisibility(true);
									mStateSpinner.setTag(address.state);
									initStatesLoader(address.countryISOCode);

									mCitySpinner.setTag(address.city);
									initCitiesLoader(address.countryISOCode, address.state);
								} else
									setStateGroupVisibility(false);

								setupTimeZoneSpinner(address);
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
					}
				});

				// No entries, or one entry with no address book name, is treated as having no
				// address book, and the mode is left as it is.
				if (count == 0 || (count == 1 && addressBookAdapter.getItem(0).addressBookName == null)) {
					//no address book for this user
					Timber.d("no address book for this user");
				} else {
					// The name saved in the fragment's dispatchData argument is looked up in the
					// reply. getPosition returns -1 when it is not in the adapter, and the page
					// then stays in manual mode.
					DispatchData disp = (DispatchData) getArguments().getSerializable("dispatchData");
					if (disp != null) {
						String bookName = disp.AddressBookName;
						AddressInfoResponse.Address dispAddress = addResp.getAddress(bookName);
						//there is something in the address book
						int idx = addressBookAdapter.getPosition(dispAddress);
						boolean hasAdd = idx >= 0;

						if (hasAdd)
							mAddressBook.setSelection(idx);

						// setChecked runs onCheckedChanged only when the state actually changes,
						// so the toggles are also called directly to apply the mode in every case.
						mUseAddressBook.setChecked(hasAdd);
						toggleAddressBook(hasAdd);
						toggleInputFields(!hasAdd);
					}
				}
			} else {
				((BaseActivity) activity).showMessage(getString(R.string.address_book_error_loading));
			}
		}

		@Override
		public void failure(RetrofitError error) {
			final Activity activity = getActivity();
			if (activity == null || activity.isFinishing() || isRemoving())
				return;

			// Network-kind failures are silent; any other failure shows the loading-error message.
			if (error.getKind() != RetrofitError.Kind.NETWORK) {
				((BaseActivity) activity).showMessage(getString(R.string.address_book_error_loading));
			}
		}
	}
}
