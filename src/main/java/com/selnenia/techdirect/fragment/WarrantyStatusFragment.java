/*
 * Shows the warranty lookup result for one service tag and decides whether the user may go on to
 * the details step of a dispatch or a tech support case. The four fields come from the arguments
 * on first creation and from the saved state afterwards. onSaveInstanceState writes the same four
 * keys back, so both routes hold the same data. onCreateView fills the views from the
 * ServiceTagInfoResponse and wires the continue button. continueToNextPage copies the skill, model
 * and entitlements into DispatchData before swapping to the details fragment that matches the work
 * order type.
 */
package com.selnenia.techdirect.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.activity.BaseActivity;
import com.selnenia.techdirect.api.DispatchData;
import com.selnenia.techdirect.api.ServiceTagInfoResponse;
import com.selnenia.techdirect.fragment.CreateWorkOrderFragment.WorkOrderType;
import com.selnenia.techdirect.fragment.base.BaseFragment;
import com.selnenia.techdirect.util.Analytics;
import com.selnenia.techdirect.view.Button;
import com.selnenia.techdirect.view.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WarrantyStatusFragment extends BaseFragment {

	private static final String SERVICE_TAG = "serviceTag";
	private static final String TAG_INFO = "tagInfo";
	private static final String WORK_ORDER_TYPE = "workOrderType";
	public static final String TAG = WarrantyStatusFragment.class.getSimpleName();

	private ServiceTagInfoResponse tagInfoResponse;
	private WorkOrderType type;
	private String serviceTag;
	private DispatchData dispatchData;
	private ProgressDialog mProgressDialog;

	/**
	 * The work order type is stored as its ordinal and read back with values()[ordinal], so the
	 * order of the enum constants has to match between writing and reading. The bundle is sized
	 * for its four entries.
	 */
	public static WarrantyStatusFragment createInstance(String serviceTag, ServiceTagInfoResponse info, DispatchData dispatchData, WorkOrderType workOrderType) {
		WarrantyStatusFragment frag = new WarrantyStatusFragment();
		Bundle bundle = new Bundle(4);
		bundle.putString(SERVICE_TAG, serviceTag);
		bundle.putSerializable(TAG_INFO, info);
		bundle.putInt(WORK_ORDER_TYPE, workOrderType.ordinal());
		bundle.putSerializable("dispatchData", dispatchData);
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mProgressDialog = new ProgressDialog(getActivity());
		// Read here, not in onCreateView, so a fragment restored on the back stack, whose view is
		// not made, still has them to save again.
		if (savedInstanceState == null) {
			Bundle arguments = getArguments();
			serviceTag = arguments.getString(SERVICE_TAG, "");
			// If the key is missing, the ordinal defaults to DISPATCH.
			type = WorkOrderType.values()[arguments.getInt(WORK_ORDER_TYPE, WorkOrderType.DISPATCH.ordinal())];
			tagInfoResponse = (ServiceTagInfoResponse) arguments.getSerializable(TAG_INFO);
			dispatchData = (DispatchData) arguments.getSerializable("dispatchData");
		} else {
			serviceTag = savedInstanceState.getString(SERVICE_TAG, "");
			type = WorkOrderType.values()[savedInstanceState.getInt(WORK_ORDER_TYPE, WorkOrderType.DISPATCH.ordinal())];
			tagInfoResponse = (ServiceTagInfoResponse) savedInstanceState.getSerializable(TAG_INFO);
			dispatchData = (DispatchData) savedInstanceState.getSerializable("dispatchData");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Analytics.sendScreenView(getActivity().getApplicationContext(), TAG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((BaseActivity)getActivity()).initNavigation(true);

		// The title depends only on the work order type: tech support cases get their own title,
		// and every other type gets the dispatch title.
		getActivity().setTitle(type.equals(WorkOrderType.TECH_SUPPORT_CASE) ? R.string.title_create_tech_support_case : R.string.title_create_dispatch);

		View rootView = inflater.inflate(R.layout.fragment_warranty_status, container, false);

		rootView.findViewById(R.id.warranty_search_results).setVisibility(View.VISIBLE);

		// The server date is parsed with a fixed pattern in the US locale, so the device locale
		// does not change how it is read. It is then shown in the device's own date format. parse
		// reads from the start of the string, so text after the seconds is ignored.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		java.text.DateFormat displayFormat = android.text.format.DateFormat.getDateFormat(getActivity());

		Date expirationDate = null;
		try {
			if (tagInfoResponse.responseField != null && tagInfoResponse.responseField.warrantyEndDateField != null) {
				expirationDate = sdf.parse(tagInfoResponse.responseField.warrantyEndDateField);
			}
		} catch (ParseException e) {
			// A parse failure is only logged, and expirationDate stays null, so the expiration
			// view keeps its layout text.
			e.printStackTrace();
		}

		((TextView) rootView.findViewById(R.id.warranty_servicetag)).setText(tagInfoResponse.responseField.serviceTagField);
		((TextView) rootView.findViewById(R.id.warranty_model)).setText(tagInfoResponse.responseField.modelDescriptionField);
		((TextView) rootView.findViewById(R.id.warranty_status)).setText(tagInfoResponse.responseField.inWarrantyField ? getString(R.string.in_warranty) : getString(R.string.expired));
		// The out-of-warranty notice is visible exactly when inWarrantyField is false.
		rootView.findViewById(R.id.warranty_out_of_warranty).setVisibility(tagInfoResponse.responseField.inWarrantyField ? View.GONE : View.VISIBLE);

		if (expirationDate != null) {
			((TextView) rootView.findViewById(R.id.warranty_expiration)).setText(displayFormat.format(expirationDate));
		}

		// Each entitlement goes on its own line, with a newline after each one. The whole section
		// is hidden when the count is zero.
		if (tagInfoResponse.countEntitlements() > 0) {
			TextView entitlementsText = (TextView)rootView.findViewById(R.id.warranty_entitlements);
			entitlementsText.setText("");

			for (String entitlement : tagInfoResponse.getAllEntitlements()) {
				entitlementsText.append(entitlement + "\n");
			}
			rootView.findViewById(R.id.warranty_entitlements_section).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.warranty_entitlements_section).setVisibility(View.GONE);
		}

		Button continueButton = (Button)rootView.findViewById(R.id.button);
		// For dispatches the button is enabled only while in warranty. For tech support cases it
		// stays enabled, and an out-of-warranty tag instead gets a confirmation dialog on click.
		if (!type.equals(WorkOrderType.TECH_SUPPORT_CASE)) {
			continueButton.setEnabled(tagInfoResponse.responseField.inWarrantyField);
		}
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In that dialog, only the yes button moves on; the no button just closes the
				// dialog.
				if (type.equals(WorkOrderType.TECH_SUPPORT_CASE)  && !tagInfoResponse.responseField.inWarrantyField) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(R.string.ServiceTagOutOfWarrantyWarning);
					builder.setTitle(R.string.ServiceTagOutOfWarranty);
					builder.setPositiveButton(getString(R.string.positive_button_yes_continue), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
							continueToNextPage(tagInfoResponse);
						}
					});
					builder.setNegativeButton(getString(R.string.negative_button_no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				} else {
					continueToNextPage(tagInfoResponse);
				}
			}
		});

		// Closes the progress dialog if it is still showing once the view is built.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		return rootView;
	}

	/**
	 * Saves the same four values that onCreate reads back when savedInstanceState is not null.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(SERVICE_TAG, serviceTag);
		outState.putSerializable(TAG_INFO, tagInfoResponse);
		outState.putInt(WORK_ORDER_TYPE, type.ordinal());
		outState.putSerializable("dispatchData", dispatchData);
	}

	void continueToNextPage(ServiceTagInfoResponse serviceTagInfoResponse) {
		// Changes this fragment's own DispatchData object, and that same object is handed to the
		// next fragment.
		dispatchData.SkillField = serviceTagInfoResponse.responseField.skillField;
		dispatchData.modelDescription = serviceTagInfoResponse.responseField.modelDescriptionField;
		dispatchData.entitlements = serviceTagInfoResponse.getAllEntitlements();

		DetailsFragment details;

		// The next fragment is chosen by type and added under the tag "frag_tag_" plus its simple
		// class name, for example "frag_tag_CreateDispatchDetailsFragment".
		if (type.equals(WorkOrderType.TECH_SUPPORT_CASE)) {
			details = CreateTechSupportCaseDetailsFragment.createInstance(dispatchData, type);
		} else {
			details = CreateDispatchDetailsFragment.createInstance(dispatchData, type);
		}

		((BaseActivity)getActivity()).swapContentFrame(details, "frag_tag_" + details.getClass().getSimpleName(), true, false);
	}
}
