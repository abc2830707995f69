/*
 * Drives a dispatch page made of three chained spinners: technician, then branch, then customer.
 * Technicians come from the validTechs call, filtered by the dispatch's skill, or, when offline or
 * on a network failure, from a single technician built from shared preferences. Picking a
 * technician with an email loads branches through userInfo or the cached "relationships"
 * preference, and picking a branch fills customers from that branch's relationships. Each time a
 * list loads, it tries to reselect the values held in the "dispatchData" argument, first by id or
 * email and then by name. requiredFieldsValid and populateDispatch read the three selections back.
 */
package com.selnenia.techdirect.fragment.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.activity.BaseActivity;
import com.selnenia.techdirect.adapter.FirstDisabledArrayAdapter;
import com.selnenia.techdirect.api.APIService;
import com.selnenia.techdirect.api.DispatchData;
import com.selnenia.techdirect.api.UserInfoResponse;
import com.selnenia.techdirect.api.UserInfoResponse.Certification;
import com.selnenia.techdirect.api.UserInfoResponse.RelationMap;
import com.selnenia.techdirect.api.UserInfoResponse.Relationship;
import com.selnenia.techdirect.api.ValidTechsResponse;
import com.selnenia.techdirect.api.ValidTechsResponse.Tech;
import com.selnenia.techdirect.fragment.PageFragment;
import com.selnenia.techdirect.util.Accounts;
import com.selnenia.techdirect.util.KeyedItem;
import com.selnenia.techdirect.util.Network;
import com.selnenia.techdirect.view.Spinner;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

public class TechnicianFragment extends PageFragment {
	public static final String TAG = TechnicianFragment.class.getSimpleName();

	/**
	 * Set by the generated inject adapter through member injection, so these fields stay
	 * package-visible and are null until injection has run.
	 */
	@Inject APIService apiService;
	@Inject Gson gson;

	/**
	 * Each loading view is attached as the empty view of its spinner, so it shows while that
	 * spinner's adapter has no items.
	 */
	private View mBranchLoading;
	private Spinner mBranchSpinner;
	private View mCustomerLoading;
	private Spinner mCustomerSpinner;
	private Spinner mTechSpinner;

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		mLayout = (ViewGroup) inflater.inflate(R.layout.fragment_create_dispatch_page_technician, container, false);
		return mLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Timber.d("* * * * onCreateView page_tech");
		mTechSpinner = (Spinner) mLayout.findViewById(R.id.technician_spinner);
		// The loading view stays visible until an adapter with items is set, whether from the API
		// callback or from the offline path.
		mTechSpinner.setEmptyView(mLayout.findViewById(R.id.technician_loading));

		// Populate from api call or offline version
		if (!Network.isConnected(getActivity()))
			loadOfflineTechInfo(getActivity());
		else
			apiService.validTechs(new ValidTechsCallback());

		// Configure spinner for tech selection
		mTechSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Timber.d(parent.toString());

				// Placeholder rows have a null emailField, which is the same test the callback
				// uses to detect the hint-only list, so choosing one loads nothing.
				ValidTechsResponse.Tech tech = (ValidTechsResponse.Tech) parent.getItemAtPosition(position);
				// Disable default option.
				if (tech.emailField != null) {
					Timber.d(tech.emailField);

					// Fill in list of branches and customers
					if (!Network.isConnected(getActivity()))
						//no network, populate from saved offline info
						getOfflineBranchesCustomers(getActivity());
					else
						// Populate from api call
						getBranchesCustomers(tech.emailField);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});

		mBranchLoading = mLayout.findViewById(R.id.branch_loading);
		mBranchSpinner = (Spinner) mLayout.findViewById(R.id.branch_spinner);
		// Branch and customer start empty and disabled; they are enabled only once a list with
		// more than one entry is loaded.
		mBranchSpinner.setAdapter(mEmptyAdapter);
		mBranchSpinner.setEnabled(false);
		mBranchSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Timber.d(parent.toString());

				// A row whose relationships list is null is treated as the default entry and does
				// not load customers.
				RelationMap branch = (RelationMap) parent.getItemAtPosition(position);
				// Disable default option.
				if (branch.relationships != null) {
					getCustomers(branch);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});

		mCustomerSpinner = (Spinner) mLayout.findViewById(R.id.customer_spinner);
		mCustomerLoading = mLayout.findViewById(R.id.customer_loading);
		mCustomerSpinner.setAdapter(mEmptyAdapter);
		mCustomerSpinner.setEnabled(false);
		mCustomerSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Relationship customer = (Relationship) parent.getItemAtPosition(position);
				// Disable default option.
				if (customer.idField != null) {

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	protected int getTitleResource() {
		return R.string.dispatch_page_title_technician;
	}

	/**
	 * Validate spinners
	 *
	 * @return if all the required fields are valid
	 */
	@Override
	public Boolean requiredFieldsValid(boolean setErrors) {
		View view = getView();
		if (view == null)
			return false;

		// The non-short-circuit & checks every spinner, so errors can be set on all three in one
		// pass; the validity so far is passed in as the third argument. Example: if the tech check
		// fails, valid becomes false and the branch and customer checks still run, receiving
		// false.
		boolean valid = checkSpinnerSelection(mTechSpinner, setErrors, true);
		valid = valid & checkSpinnerSelection(mBranchSpinner, setErrors, valid);
		valid = valid & checkSpinnerSelection(mCustomerSpinner, setErrors, valid);

		return valid;
	}

	@Override
	public void populateDispatch(DispatchData dispatchData) {
		View view = getView();

		if (view != null) {
			// Each spinner must have a selected item whose class implements KeyedItem. The tech
			// key becomes TechEmail, the customer key becomes CustomerBranchID, and the branch
			// contributes only its toString as branchName.
			dispatchData.TechEmail = ((KeyedItem) mTechSpinner.getSelectedItem()).getKey();
			KeyedItem selectedCustomer = (KeyedItem) ((Spinner)view.findViewById(R.id.customer_spinner)).getSelectedItem();
			dispatchData.CustomerBranchID = selectedCustomer.getKey();
			dispatchData.customerName = selectedCustomer.toString();
			dispatchData.branchName = ((Spinner)view.findViewById(R.id.branch_spinner)).getSelectedItem().toString();
		}
	}

	/**
	 * Builds a one-entry technician list from the signed-in account email, the "technician"
	 * preference and the certificate names parsed from the "certificates" JSON. The spinner is
	 * disabled because there is nothing else to choose.
	 */
	private void loadOfflineTechInfo(Activity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		String email = Accounts.getEmail(activity);
		// populate certificates list
		// simply grab "certificate" attributes
		// skill and other certificate information is not needed
		String certsString = prefs.getString("certificates", "");
		List<String> certificates = new ArrayList<>();
		// A missing or empty "certificates" preference leaves the list empty; only
		// certificateField is kept from each parsed Certification.
		if (!TextUtils.isEmpty(certsString)) {
			List<Certification> certifications = gson.fromJson(certsString,
					new TypeToken<List<Certification>>() {
					}.getType());
			for (Certification cert : certifications) {
				certificates.add(cert.certificateField);
			}
		}

		ValidTechsResponse.Tech tech = new ValidTechsResponse.Tech(email, prefs.getString("technician", ""), certificates);
		List<ValidTechsResponse.Tech> techList = new ArrayList<>();
		techList.add(tech);
		ArrayAdapter<ValidTechsResponse.Tech> adapter = new ArrayAdapter<>(activity, R.layout.styled_spinner_item, techList);
		adapter.setDropDownViewResource(R.layout.styled_spinner_dropdown_item);
		mTechSpinner.setAdapter(adapter);
		mTechSpinner.setEnabled(false);
	}

	/**
	 * Shows the customer loading view and resets to the empty adapter before loading the chosen
	 * branch's relationships.
	 */
	void getCustomers(RelationMap relationMap) {
		mCustomerSpinner.setEmptyView(mCustomerLoading);
		mCustomerSpinner.setAdapter(mEmptyAdapter);

		ArrayAdapter<Relationship> customerAdapter = new ArrayAdapter<>(getActivity(), R.layout.styled_spinner_item, relationMap.relationships);
		customerAdapter.setDropDownViewResource(R.layout.styled_spinner_dropdown_item);
		mCustomerSpinner.setAdapter(customerAdapter);

		// If more than just "required" option available, allow selection.
		if (customerAdapter.getCount() > 1) {
			mCustomerSpinner.setEnabled(true);

			// Attempt to set old value
			DispatchData dispatchData = (DispatchData)getArguments().getSerializable("dispatchData");
			if (dispatchData != null) {
				String customerBranchID = dispatchData.CustomerBranchID;
				// The loop does not stop at a match, so if several relationships share the stored
				// CustomerBranchID, the last one found stays selected.
				for (Relationship r : relationMap.relationships) {
					if (r.idField != null && r.idField.equals(customerBranchID)) {
						int position = customerAdapter.getPosition(r);
						if (position >= 0)
							mCustomerSpinner.setSelection(position);
					}
				}

				// If new customer ID provided by calling class not matched, match customer name
				if (mCustomerSpinner.getSelectedItemPosition() == 0) {
					// Position 0 means the id lookup found nothing. The fallback scans every row,
					// including row 0, compares customerNameField with the stored customerName,
					// and stops at the first match.
					for (int i = 0; i < customerAdapter.getCount(); ++i) {
						Relationship r = customerAdapter.getItem(i);
						if (r.customerNameField.equals(dispatchData.customerName)) {
							mCustomerSpinner.setSelection(i);
							break;
						}
					}
				}
			}
		} else {
			mCustomerSpinner.setEnabled(false);
		}
	}

	/**
	 * Private callback for getting list of qualified technicians
	 */
	private class ValidTechsCallback implements retrofit.Callback<ValidTechsResponse> {
		@Override
		public void success(ValidTechsResponse validTechsResponse, Response response) {
			// Retrofit can deliver the callback after the fragment has been detached or removed,
			// so no UI work is done in that case.
			Activity activity = getActivity();
			if (activity == null ||
					activity.isFinishing() ||
					isRemoving())
				return;

			// Techs are kept only if they match the skill of the dispatch held by the page.
			if (validTechsResponse.successful(accountManager)) {
				String skillField = mDispatchData.SkillField;
				List<ValidTechsResponse.Tech> techList = validTechsResponse.getTechs(skillField);

				// Add an item to the beginning of the list.
				if (techList.size() > 1)
					techList.add(0, new ValidTechsResponse.Tech(getString(R.string.hint_required)));
				else if (techList.size() == 0)
					techList.add(0, new ValidTechsResponse.Tech(getString(R.string.hint_none_qualified)));

				// Example: 3 qualifying techs get a "required" hint row in front, giving 4 rows
				// and an enabled spinner. 1 tech gets no hint, so the spinner is disabled with
				// that tech shown. 0 techs get a "none qualified" row, giving count 1.
				FirstDisabledArrayAdapter<ValidTechsResponse.Tech> adapter = new FirstDisabledArrayAdapter<>(activity, R.layout.styled_spinner_item, techList);
				adapter.setDropDownViewResource(R.layout.styled_spinner_dropdown_item);
				int count = adapter.getCount();
				mTechSpinner.setAdapter(adapter);
				mTechSpinner.setEnabled(count > 1);

				// An empty list always receives the none-qualified row, so the usual no-tech case
				// is count 1 with a null email in row 0.
				if ((count == 0) || ((count == 1) && (adapter.getItem(0).emailField == null))) {
					Timber.d("no techs qualified for this service tag");
					// If no qualified technicians, warn the user.
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(getString(R.string.technician_none_qualified_msg) + skillField);
					builder.setTitle(getString(R.string.technician_none_qualified_title));
					builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					});

					AlertDialog dialog = builder.create();
					dialog.show();
				} else {
					// getPosition returns -1 when the looked-up tech is not in the adapter. In
					// that case the stored TechEmail value is passed to getTechByName and the
					// position lookup is repeated.
					DispatchData dispatchData = (DispatchData)getArguments().getSerializable("dispatchData");
					if (dispatchData != null) {
						String techEmail = dispatchData.TechEmail;
						Tech serializedTech = validTechsResponse.getTech(techEmail);
						int position = adapter.getPosition(serializedTech);
						if (position >= 0)
							mTechSpinner.setSelection(position);
						else {
							// If email did not find a match, then check the name.
							serializedTech = validTechsResponse.getTechByName(techEmail);
							position = adapter.getPosition(serializedTech);
							if (position >= 0)
								mTechSpinner.setSelection(position);
						}
					}
				}
			} else {
				((BaseActivity) activity).showMessage(getString(R.string.error_loading_technicians));
			}
		}

		@Override
		public void failure(RetrofitError error) {
			Activity activity = getActivity();
			if (activity == null ||
					activity.isFinishing() ||
					isRemoving())
				return;

			// Only network-kind failures fall back to the preference-based technician; any other
			// kind shows a generic failure message.
			if (error.getKind().equals(RetrofitError.Kind.NETWORK)) {
				loadOfflineTechInfo(activity);
			} else {
				((BaseActivity) activity).showMessage(getString(R.string.request_failed));
			}
		}
	}

	/*****************************************
	 * Branch, Customer
	 ****************************************/

	void getBranchesCustomers(String emailField) {

		// Both dependent spinners are cleared while userInfo runs, so the branch loading view
		// shows and no stale customers remain.
		mBranchSpinner.setEmptyView(mBranchLoading);
		mBranchSpinner.setAdapter(null);
		mCustomerSpinner.setAdapter(null);

		apiService.userInfo(emailField, new retrofit.Callback<UserInfoResponse>() {
			@Override
			public void success(UserInfoResponse userInfoResponse, Response response) {
				Activity activity = getActivity();
				if (activity == null ||
						activity.isFinishing() ||
						isRemoving())
					return;

				if (userInfoResponse.successful(accountManager)) {
					setupRelationshipMap(userInfoResponse.getRelationMapList());
				} else {
					((BaseActivity) activity).showMessage(getString(R.string.error_loading_branches));
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Activity activity = getActivity();
				if (activity == null ||
					activity.isFinishing() ||
					isRemoving())
				return;

				// Only network failures fall back to the cache; other failures leave both spinners
				// empty with no message.
				if (error.getKind().equals(RetrofitError.Kind.NETWORK)) {
					//no network, populate from saved offline info
					getOfflineBranchesCustomers(activity);
				}
			}

		});
	}

	private void getOfflineBranchesCustomers(Activity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// When nothing is cached under this key, the branch spinner stays empty.
		String relationshipString = prefs.getString("relationships", null);
		if (relationshipString != null) {
			// The flat cached relationships are grouped into RelationMap entries by the same
			// helper the online response is built with, so both paths feed setupRelationshipMap
			// with the same shape.
			List<Relationship> relationships = gson.fromJson(relationshipString, new TypeToken<List<Relationship>>(){}.getType());
			setupRelationshipMap(UserInfoResponse.getRelationMapList(relationships));
		}
	}

	/**
	 * Shared by the online and offline paths. Customers are not filled here; they load through the
	 * branch listener once a branch with relationships is selected.
	 */
	private void setupRelationshipMap(List<RelationMap> relationMapList) {
		ArrayAdapter<RelationMap> branchAdapter = new ArrayAdapter<>(getActivity(), R.layout.styled_spinner_item, relationMapList);
		branchAdapter.setDropDownViewResource(R.layout.styled_spinner_dropdown_item);
		mBranchSpinner.setAdapter(branchAdapter);

		if (branchAdapter.getCount() > 1) {
			mBranchSpinner.setEnabled(true);

			// Attempt to set old values
			DispatchData dispatchData = (DispatchData) getArguments().getSerializable("dispatchData");
			if (dispatchData != null) {
				String customerBranchID = dispatchData.CustomerBranchID;
				// A branch is matched when it contains the stored CustomerBranchID. There is no
				// break, so the last matching branch wins.
				for (RelationMap map : relationMapList) {
					if (map.contains(customerBranchID)) {
						int position = branchAdapter.getPosition(map);
						if (position >= 0)
							mBranchSpinner.setSelection(position);
					}
				}

				// If new customer ID provided by calling class not matched, match branch
				if (mBranchSpinner.getSelectedItemPosition() == 0) {
					// Falls back to the first branch whose branchName equals the stored branchName
					// when the id matched nothing.
					for (int i = 0; i < branchAdapter.getCount(); ++i) {
						RelationMap r = branchAdapter.getItem(i);
						if (r.branchName.equals(dispatchData.branchName)) {
							mBranchSpinner.setSelection(i);
							break;
						}
					}
				}
			}
		} else {
			mBranchSpinner.setEnabled(false);
		}
	}
}
