/*
 * Incident-information page of the create-tech-support-case form, built from three spinners and a
 * customer tracking field. onActivityCreated finds the views and fills each spinner with a fixed
 * list of KeyValuePair items whose first entry has a null key and a hint label. When the arguments
 * carry editing=true, it also restores saved selections by key from mDispatchData.
 * requiredFieldsValid checks the three spinner selections, and populateDispatch writes the
 * selected keys and the tracking text into a DispatchData.
 */
package com.selnenia.techdirect.fragment.page;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.api.DispatchData;
import com.selnenia.techdirect.fragment.PageFragment;
import com.selnenia.techdirect.util.KeyedItem;
import com.selnenia.techdirect.view.EditText;
import com.selnenia.techdirect.view.Spinner;

import java.util.ArrayList;

/**
 * Create Tech Support Case fragment for incident information.
 */
public class IncidentFragment extends PageFragment {

	private Spinner mIncidentType;
	private Spinner mOsType;
	private Spinner mSeverityLevel;
	private EditText mCustomerTracking;

	@Override
	protected int getTitleResource() {
		return R.string.tech_support_case_page_title_incident_information;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mLayout = (ViewGroup) inflater.inflate(R.layout.fragment_create_tech_support_case_page_incident, container, false);
		return mLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Get spinners
		mIncidentType = (Spinner) mLayout.findViewById(R.id.incidentType);
		mOsType = (Spinner) mLayout.findViewById(R.id.osType);
		mSeverityLevel = (Spinner) mLayout.findViewById(R.id.severityLevel);
		mCustomerTracking = (EditText) mLayout.findViewById(R.id.customerTracking);

		// Setup spinners with lists
		setupIncidentType();
		// The adapters must be set before the editing block below, because setSpinnerByKey
		// searches the spinner's adapter and returns without selecting anything when the adapter
		// is null.
		setupOsType();
		setupSeverityLevel();

		// Get data for this page if editing
		Bundle args = getArguments();
		// Saved values are restored only when the editing flag is true; otherwise each spinner
		// keeps its first entry, the hint, selected.
		if (args.containsKey("editing") && args.getBoolean("editing")){
			// Populate fields with data from DispatchData
			((EditText) mLayout.findViewById(R.id.customerTracking)).setText(mDispatchData.ReferencePONumber);
			// Get spinner values from DispatchData
			setSpinnerByKey(mIncidentType, mDispatchData.IncidentType);
			setSpinnerByKey(mOsType, mDispatchData.OSType);
			setSpinnerByKey(mSeverityLevel, mDispatchData.SeverityLevel);
		}

		// Attach the info listener to the help icons
		mLayout.findViewById(R.id.customerTracking_tip).setOnClickListener(mInfoClickListener);
		mLayout.findViewById(R.id.severityLevel_tip).setOnClickListener(mInfoClickListener);
	}

	@Override
	public Boolean requiredFieldsValid(boolean setErrors) {
		// Without a view the page counts as invalid. Otherwise &= runs all three checks without
		// short-circuiting, so each spinner can get its own error.
		View v = getView();
		if (v != null) {
			boolean formValid = true;

			formValid &= checkSpinnerSelection(mIncidentType, setErrors, formValid);
			formValid &= checkSpinnerSelection(mOsType, setErrors, formValid);
			formValid &= checkSpinnerSelection(mSeverityLevel, setErrors, formValid);

			return formValid;
		}
		return false;
	}

	@Override
	public void populateDispatch(DispatchData dispatchData) {
		// Each adapter item is a KeyValuePair, so the cast holds. With the hint entry selected the
		// stored key is null. Example: the severity entry at index 3 stores "2-High".
		dispatchData.IncidentType = ((KeyedItem)mIncidentType.getSelectedItem()).getKey();
		dispatchData.OSType = ((KeyedItem)mOsType.getSelectedItem()).getKey();
		dispatchData.SeverityLevel = ((KeyedItem)mSeverityLevel.getSelectedItem()).getKey();
		dispatchData.ReferencePONumber = mCustomerTracking.getText().toString();
	}

	/**
	 * Setup Incident Type spinner
	 */
	private void setupIncidentType(){
		Activity activity = getActivity();
		// When there is no activity, the activity is finishing or the fragment is being removed,
		// the method returns before setting an adapter. The spinner then keeps none, and
		// setSpinnerByKey later returns at its null-adapter check.
		if (activity == null || activity.isFinishing() || isRemoving()) {
			return;
		}

		ArrayList<KeyValuePair> itAdapter = new ArrayList<KeyValuePair>();
		// The first entry has a null key and shows the required-field hint. setSpinnerByKey never
		// selects it, because that method returns early on a null key.
		itAdapter.add(new KeyValuePair(null, getString(R.string.hint_required)));
		// Keys are the fixed strings written to DispatchData.IncidentType, while the shown labels
		// come from string resources, so the label shown and the key stored can differ.
		itAdapter.add(new KeyValuePair("Software (Applications, Drivers, other)",
				getString(R.string.incident_type_software)));
		itAdapter.add(new KeyValuePair("Software (Operating System)",
				getString(R.string.incident_type_OS)));
		itAdapter.add(new KeyValuePair("DDPE",
				getString(R.string.incident_type_DDPE)));
		itAdapter.add(new KeyValuePair("ASM",
				getString(R.string.incident_type_ASM)));
		itAdapter.add(new KeyValuePair("Hard Drive",
				getString(R.string.incident_type_hard_drive)));
		itAdapter.add(new KeyValuePair("Memory",
				getString(R.string.incident_type_memory)));
		itAdapter.add(new KeyValuePair("Motherboard",
				getString(R.string.incident_type_motherboard)));
		itAdapter.add(new KeyValuePair("Other",
				getString(R.string.incident_type_other)));
		itAdapter.add(new KeyValuePair("Battery, Power Supply, other",
				getString(R.string.incident_type_power)));
		itAdapter.add(new KeyValuePair("Hardware",
				getString(R.string.incident_type_hardware)));
		itAdapter.add(new KeyValuePair("Storage(Adapters, Enclosures, other)",
				getString(R.string.incident_type_storage)));
		itAdapter.add(new KeyValuePair("Tape(DAT, LTO, Library, Media, other)",
				getString(R.string.incident_type_tape)));
		itAdapter.add(new KeyValuePair("Adapter, Router, Switch",
				getString(R.string.incident_type_network)));
		itAdapter.add(new KeyValuePair("Printer",
				getString(R.string.incident_type_printer)));
		itAdapter.add(new KeyValuePair("Security",
				getString(R.string.incident_type_security)));
		itAdapter.add(new KeyValuePair("Not Known",
				getString(R.string.incident_type_unknown)));

		// ArrayAdapter renders each item with its toString, which KeyValuePair returns as the
		// label; the dropdown uses its own item layout.
		ArrayAdapter<KeyValuePair> adapter = new ArrayAdapter<KeyValuePair>(activity,
				R.layout.styled_spinner_item, itAdapter);
		adapter.setDropDownViewResource(R.layout.styled_spinner_dropdown_item);

		mIncidentType.setAdapter(adapter);
		mIncidentType.setEnabled(true);
	}

	/**
	 * Sets the spinner selection to the item with the given key.
	 */
	private void setSpinnerByKey(Spinner spinner, String key) {
		// A null key, such as an unset field in mDispatchData, leaves the selection unchanged, as
		// does a null spinner.
		if (key == null || spinner == null) {
			return;
		}

		SpinnerAdapter spinnerAdapter = spinner.getAdapter();
		if (spinnerAdapter == null) {
			return;
		}

		// Linear search for the first item whose key equals the given one; TextUtils.equals also
		// copes with the hint's null key. Example: key "3-Medium" on the severity spinner matches
		// index 2, after the hint at 0 and "4-Low" at 1. No match leaves the selection as it was.
		for (int i = 0; i < spinnerAdapter.getCount(); i++) {
			KeyedItem item = (KeyedItem) spinnerAdapter.getItem(i);
			if (item != null && TextUtils.equals(item.getKey(), key)) {
				spinner.setSelection(i);
				break;
			}
		}
	}

	/**
	 * Setup OS Type spinner
	 */
	private void setupOsType() {
		Activity activity = getActivity();
		if (activity == null || activity.isFinishing() || isRemoving()) {
			return;
		}

		ArrayList<KeyValuePair> otAdapter = new ArrayList<KeyValuePair>();
		// Same shape as the incident list: a null-key hint first, then keys stored in
		// DispatchData.OSType with resource labels.
		otAdapter.add(new KeyValuePair(null, getString(R.string.hint_required)));
		otAdapter.add(new KeyValuePair("Windows",
				getString(R.string.incident_OS_windows)));
		otAdapter.add(new KeyValuePair("Windows 7",
				getString(R.string.incident_OS_windows7)));
		otAdapter.add(new KeyValuePair("Windows 8",
				getString(R.string.incident_OS_windows8)));
		otAdapter.add(new KeyValuePair("Server 2003, Server 2008, Server 2012",
				getString(R.string.incident_OS_windows_server)));
		otAdapter.add(new KeyValuePair("Vista",
				getString(R.string.incident_OS_vista)));
		otAdapter.add(new KeyValuePair("XP, 2000, 98, other",
				getString(R.string.incident_OS_XP)));
		otAdapter.add(new KeyValuePair("Linux",
				getString(R.string.incident_OS_linux)));
		otAdapter.add(new KeyValuePair("Red Hat - Enterprise",
				getString(R.string.incident_OS_redhat_enterprise)));
		otAdapter.add(new KeyValuePair("Red Hat - Client",
				getString(R.string.incident_OS_redhat_client)));
		otAdapter.add(new KeyValuePair("SuSe",
				getString(R.string.incident_OS_suse)));
		otAdapter.add(new KeyValuePair("Linux Other",
				getString(R.string.incident_OS_linux_other)));
		otAdapter.add(new KeyValuePair("AIX",
				getString(R.string.incident_OS_aix)));
		otAdapter.add(new KeyValuePair("VMWare",
				getString(R.string.incident_OS_vmware)));
		otAdapter.add(new KeyValuePair("ESX/ESXi 3.x",
				getString(R.string.incident_OS_esx3)));
		otAdapter.add(new KeyValuePair("ESX/ESXi 4.x",
				getString(R.string.incident_OS_esx4)));
		otAdapter.add(new KeyValuePair("ESX 5.x",
				getString(R.string.incident_OS_esx5)));
		otAdapter.add(new KeyValuePair("VMWare Other",
				getString(R.string.incident_OS_vmware_other)));
		otAdapter.add(new KeyValuePair("Other",
				getString(R.string.incident_OS_other)));
		ArrayAdapter<KeyValuePair> adapter = new ArrayAdapter<KeyValuePair>(activity,
				R.layout.styled_spinner_item, otAdapter);
		adapter.setDropDownViewResource(R.layout.styled_spinner_dropdown_item);
		mOsType.setAdapter(adapter);
		mOsType.setEnabled(true);

	}

	/**
	 * Setup Severity spinner
	 */
	private void setupSeverityLevel(){
		Activity activity = getActivity();
		if (activity == null || activity.isFinishing() || isRemoving()) {
			return;
		}

		ArrayList<KeyValuePair> slAdapter = new ArrayList<KeyValuePair>();
		// Severity list: the hint at index 0, then "4-Low", "3-Medium" and "2-High" at indexes 1
		// to 3. These keys go to DispatchData.SeverityLevel.
		slAdapter.add(new KeyValuePair(null, getString(R.string.hint_required)));
		slAdapter.add(new KeyValuePair("4-Low",
				getString(R.string.incident_severity_low)));
		slAdapter.add(new KeyValuePair("3-Medium",
				getString(R.string.incident_severity_medium)));
		slAdapter.add(new KeyValuePair("2-High",
				getString(R.string.incident_severity_high)));

		ArrayAdapter<KeyValuePair> adapter = new ArrayAdapter<KeyValuePair>(activity,
				R.layout.styled_spinner_item, slAdapter);
		adapter.setDropDownViewResource(R.layout.styled_spinner_dropdown_item);

		mSeverityLevel.setAdapter(adapter);
		mSeverityLevel.setEnabled(true);
	}

	/**
	 * Private data structure used to hold and display the Spinner contents.
	 */
	private class KeyValuePair implements KeyedItem {
		/**
		 * mKey is what gets stored in DispatchData and matched by setSpinnerByKey; mValue is the
		 * label shown in the spinner.
		 */
		protected String mKey;
		protected String mValue;

		public KeyValuePair(String key, String value) {
			mKey = key;
			mValue = value;
		}
		/**
		 * Uses one string as both the key and the displayed label.
		 */
		public KeyValuePair(String value) {
			mKey = value;
			mValue = value;
		}
		@Override
		public String toString() {
			// ArrayAdapter calls this to get the text it shows, so it returns the label rather
			// than the key.
			return mValue;
		}
		@Override
		public String getKey() {
			return mKey;
		}
	}
}
