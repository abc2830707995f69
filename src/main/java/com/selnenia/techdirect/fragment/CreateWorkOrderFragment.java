/*
 * Asks the user for a service tag and checks it with the API before the work-order details flow
 * goes on. The flow is either a dispatch or a tech support case, chosen by WorkOrderType. The type
 * and a DispatchData travel through the fragment arguments and the saved state. The button's
 * listener calls validateTag, which stores the tag on dispatchData. When online, validateTag shows
 * the shared progress dialog and sends the request, and ServiceTagInfoResponseCallback then opens
 * the warranty screen, shows an error, or offers to go on unverified. When offline, or when the
 * check fails, ProceedWithUnverifiedTag opens the details screen that matches the type.
 */
package com.selnenia.techdirect.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.activity.BaseActivity;
import com.selnenia.techdirect.api.APIService;
import com.selnenia.techdirect.api.DispatchData;
import com.selnenia.techdirect.api.ServiceTagInfoResponse;
import com.selnenia.techdirect.fragment.base.BaseTagFragment;
import com.selnenia.techdirect.util.Analytics;
import com.selnenia.techdirect.util.Cancelable;
import com.selnenia.techdirect.util.Network;
import com.selnenia.techdirect.util.SimpleCancelable;
import com.selnenia.techdirect.view.Button;
import com.selnenia.techdirect.view.EditText;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This fragment is used both for creating a dispatch, as well as when creating a tech support case
 */
public final class CreateWorkOrderFragment extends BaseTagFragment {
    /**
     * Stored in bundles by ordinal, so reordering these constants changes what a saved or passed
     * value maps back to.
     */
    public enum WorkOrderType {
        DISPATCH,
        TECH_SUPPORT_CASE
    }

    /**
     * Key for the type ordinal, used alike in the arguments, in onSaveInstanceState and in
     * onCreate.
     */
    private static final String TYPE = "type";

    public static final String TAG = CreateWorkOrderFragment.class.getName();
    @Inject
    APIService apiService;
    WorkOrderType source;
    private DispatchData dispatchData;
    private ProgressDialog mProgressDialog;
    private Button button;

    /**
     * Passes null, so the fragment starts with a new, empty DispatchData.
     */
    public static CreateWorkOrderFragment createInstance(WorkOrderType source) {
        return createInstance(null, source);
    }

    /**
     * A null dispatchData is replaced with a new one. isEditable is set on the caller's own object
     * before it is serialized, so the caller sees the change too.
     */
    public static CreateWorkOrderFragment createInstance(DispatchData dispatchData, WorkOrderType source) {
        CreateWorkOrderFragment fragment = new CreateWorkOrderFragment();

        Bundle args = new Bundle(2);
        // For example, TECH_SUPPORT_CASE is stored as 1 and read back through values()[1].
        args.putInt(TYPE, source.ordinal());
        if (dispatchData == null) {
            dispatchData = new DispatchData();
        }
        dispatchData.isEditable = true;
        args.putSerializable("dispatchData", dispatchData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so edits made to dispatchData before a recreation
        // are kept. Read here, not in onCreateView, so a fragment restored on the back stack, whose
        // view is not made, still has them to save again.
        if (savedInstanceState == null) {
            final Bundle args = getArguments();
            if (args != null) {
                // A missing TYPE key reads as 0, which is DISPATCH. If there are no arguments at
                // all, source and dispatchData are left unset.
                source = CreateWorkOrderFragment.WorkOrderType.values()[args.getInt(TYPE)];
                dispatchData = (DispatchData) args.getSerializable("dispatchData");
            }
        }
        else {
            source = WorkOrderType.values()[savedInstanceState.getInt(TYPE)];
            dispatchData = (DispatchData) savedInstanceState.getSerializable("dispatchData");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any type other than DISPATCH gets the tech support title.
        getActivity().setTitle(getString(source == WorkOrderType.DISPATCH ? R.string.title_create_dispatch : R
            .string.title_create_tech_support_case));
        // The same dialog serves validateTag and the response callback, and it is made again each
        // time the view is created.
        mProgressDialog = new ProgressDialog(getActivity());
        ((BaseActivity) getActivity()).initNavigation(false);
        View layout = inflater.inflate(R.layout.fragment_create_work_order, container, false);
        // Prefills the field only when the data already holds a non-empty tag, for example when
        // this screen was opened with existing dispatch data.
        if (dispatchData != null && !TextUtils.isEmpty(dispatchData.ServiceTag))
            ((EditText) layout.findViewById(R.id.servicetag)).setText(dispatchData.ServiceTag);
        // Kept in a field so that onActivityCreated, which runs after the view exists, can attach
        // the click listener.
        button = ((Button) layout.findViewById(R.id.button));
        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Must stay in step with the keys read in onCreate, or a restored fragment loses its
        // type and dispatch data.
        outState.putInt(TYPE, source.ordinal());
        outState.putSerializable("dispatchData", dispatchData);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is read from the activity's view hierarchy at click time, so it holds
                // whatever the user has typed.
                String tag = String.valueOf(((EditText) getActivity().findViewById(R.id.servicetag)).getText());
                validateTag(tag);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen name joins the class name and the type, for example "<TAG>:DISPATCH".
        Analytics.sendScreenView(getActivity().getApplicationContext(), TAG + ":" + source);
    }

    /**
     * Writes the tag onto dispatchData before branching, so the offline path and the online path
     * both carry it forward.
     */
    void validateTag(String serviceTag) {
        dispatchData.ServiceTag = serviceTag;
        if (!Network.isConnected(getActivity())) {
            noValidatePrompt(getActivity(), R.string.no_connectivity_alert_title, R.string.create_dispatch_no_connectivity_alert_content, new ProceedWithUnverifiedTag());
        }
        else {
            // Created before the dialog's cancel button is set, so that the button can cancel this
            // exact callback.
            Callback<ServiceTagInfoResponse> callback = new ServiceTagInfoResponseCallback();
            mProgressDialog.setMessage(getString(R.string.checking_warranty));
            mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.action_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((Cancelable) callback).cancel();
                        dialog.cancel();
                    }
                });
            // The back key cannot close the dialog, so the only way to close it early is the
            // cancel button, which also cancels the callback.
            mProgressDialog.setCancelable(false);
            // Shown only if it is not already showing, so repeated taps do not show it twice.
            if (!mProgressDialog.isShowing())
                mProgressDialog.show();
            apiService.serviceTagInfo(serviceTag, "", callback);
        }
    }

    void continueToWarrantyScreen(ServiceTagInfoResponse serviceTagInfoResponse) {
        // Copies the model description from the response onto dispatchData, so later screens
        // receive it with the rest of the data.
        dispatchData.modelDescription = serviceTagInfoResponse.responseField.modelDescriptionField;
        WarrantyStatusFragment fragment = WarrantyStatusFragment.createInstance(dispatchData.ServiceTag,
            serviceTagInfoResponse, dispatchData, source);
        ((BaseActivity) getActivity()).swapContentFrame(fragment, WarrantyStatusFragment.TAG, true, false);
    }

    /**
     * Shared by the offline prompt, the unverified-response prompt and the failure prompt.
     * Confirming it skips the warranty check.
     */
    private class ProceedWithUnverifiedTag implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // TECH_SUPPORT_CASE opens CreateTechSupportCaseDetailsFragment, and every other type
            // opens CreateDispatchDetailsFragment. Both are DetailsFragments that receive the same
            // dispatchData and type.
            DetailsFragment fragment = source.equals(WorkOrderType.TECH_SUPPORT_CASE) ?
                    CreateTechSupportCaseDetailsFragment
                            .createInstance(dispatchData, source) :
                    CreateDispatchDetailsFragment
                            .createInstance(dispatchData, source);
            ((BaseActivity) getActivity()).swapContentFrame(fragment,
                    fragment.getClass().getSimpleName(), true, false);
        }
    }

    /**
     * Calls into the outer fragment for the dialog, dispatchData and navigation, so its results
     * act on the screen that started the request.
     */
    private class ServiceTagInfoResponseCallback extends SimpleCancelable implements Callback<ServiceTagInfoResponse> {
        @Override
        public void success(ServiceTagInfoResponse serviceTagInfoResponse, Response response) {
            // A cancelled request is ignored entirely; the cancel button has already closed the
            // dialog.
            if (isCancelled()) {
                return;
            }

            if (serviceTagInfoResponse.successful(accountManager)) {
                // When the tag has too many dispatches, the user sees an error and stays on this
                // screen. Otherwise the flow moves on to the warranty screen.
                if (serviceTagInfoResponse.responseField.hasSixDispatchField) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.error))
                        .setMessage(getString(R.string.service_tag_too_many_dispatches)).create();
                    alertDialog.show();
                }
                else {
                    continueToWarrantyScreen(serviceTagInfoResponse);
                }
                // Closed after navigating or after showing the error, on both successful branches.
                if (mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
            }
            else {
                if (mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                String message = (serviceTagInfoResponse.getResponseMessage());
                // Only an "Incorrect Service Tag" message (any case, surrounding blanks ignored) is
                // shown. Any other failure lets the user choose to proceed unverified.
                if (message != null && message.length() > 0 && message.trim().equalsIgnoreCase("Incorrect Service Tag"))
                    ((BaseActivity) getActivity()).showMessage(message.trim());
                else {
                    noValidatePrompt(getActivity(), R.string.unable_to_validate_alert_title,
                        R.string.unable_to_validate_dispatch_alert_content, new ProceedWithUnverifiedTag());
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // Checked first, so a cancelled request does not touch the dialog or show a prompt.
            if (isCancelled()) {
                return;
            }
            if (mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            // Every failure, whatever its kind, gets the same no-connectivity prompt as the
            // offline path, and the user can still go on unverified.
            noValidatePrompt(getActivity(), R.string.no_connectivity_alert_title,
                R.string.create_dispatch_no_connectivity_alert_content, new ProceedWithUnverifiedTag());
        }
    }
}
