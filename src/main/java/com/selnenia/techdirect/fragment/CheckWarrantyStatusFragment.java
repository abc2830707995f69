/*
 * Screen that looks up a typed service tag through the warranty API and shows the result.
 * Submitting the SearchView calls validateTag, which checks connectivity, shows a modal progress
 * dialog whose Cancel button cancels that request's callback, and sends the request.
 * ServiceTagInfoResponseCallback then fills the result views, shows the not-found panel, or shows
 * a message through BaseActivity. mProgressDialog is created in onCreate and shared by validateTag
 * and both callback paths. searchView is set in onCreateView before onActivityCreated attaches its
 * listener.
 */
package com.selnenia.techdirect.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SearchView;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.activity.BaseActivity;
import com.selnenia.techdirect.api.APIService;
import com.selnenia.techdirect.api.ServiceTagInfoResponse;
import com.selnenia.techdirect.fragment.base.BaseFragment;
import com.selnenia.techdirect.util.Analytics;
import com.selnenia.techdirect.util.Cancelable;
import com.selnenia.techdirect.util.Network;
import com.selnenia.techdirect.util.SimpleCancelable;
import com.selnenia.techdirect.view.FontManager;
import com.selnenia.techdirect.view.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

public class CheckWarrantyStatusFragment extends BaseFragment {
    /**
     * Also used as the screen name sent to Analytics in onStart.
     */
    public static final String TAG = CheckWarrantyStatusFragment.class.getSimpleName();

    /**
     * Set by CheckWarrantyStatusFragment$$InjectAdapter.injectMembers; validateTag sends every
     * lookup through it.
     */
    @Inject
    APIService apiService;

    /**
     * Created once in onCreate and reused for every lookup; each validateTag call sets its message
     * and Cancel button again before showing it.
     */
    private ProgressDialog mProgressDialog;

    private SearchView searchView;

    /**
     * Async callback executed when response returned from Warranty Status API is validated.
     */
    private class ServiceTagInfoResponseCallback extends SimpleCancelable implements Callback<ServiceTagInfoResponse> {
        /**
         * A cancelled callback, or one that arrives after the view is gone, still gets the
         * response, but it then leaves the views and the dialog untouched.
         */
        @Override
        public void success(ServiceTagInfoResponse serviceTagInfoResponse, Response response) {
            if (!isCancelled() && getView() != null) {
                if (serviceTagInfoResponse.successful(accountManager)) {
                    String tagField = serviceTagInfoResponse.responseField.serviceTagField;
                    View v = getView();
                    v.findViewById(R.id.warranty_search_tip).setVisibility(View.GONE);
                    v.findViewById(R.id.warranty_tag_not_found).setVisibility(View.GONE);
                    View warrantyResultsLayout = v.findViewById(R.id.warranty_search_results);
                    warrantyResultsLayout.setVisibility(View.VISIBLE);

                    // Parses the API's end date as a local time with no zone; Locale.US keeps
                    // parsing independent of the device locale, while the output uses the user's
                    // short date format.
                    SimpleDateFormat inputFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                    java.text.DateFormat dateFormatter = android.text.format.DateFormat.getDateFormat(getActivity());

                    //CHECKSTYLE:OFF always check return value
                    Date warrantyDateTime = null;
                    // On a ParseException only the stack trace is printed and warrantyDateTime
                    // stays null, which leaves the expiration blank.
                    try {
                        warrantyDateTime = inputFormatter.parse(serviceTagInfoResponse.responseField.warrantyEndDateField);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    //CHECKSTYLE:ON

                    ((TextView) v.findViewById(R.id.warranty_servicetag)).setText(tagField);
                    ((TextView) v.findViewById(R.id.warranty_model)).setText(serviceTagInfoResponse.responseField.modelDescriptionField);
                    ((TextView) v.findViewById(R.id.warranty_status))
                            .setText(serviceTagInfoResponse.responseField.inWarrantyField ? getString(R.string.in_warranty)
                                    : getString(R.string.expired));
                    // The out-of-warranty notice is visible exactly when inWarrantyField is false,
                    // matching the Expired status text above.
                    v.findViewById(R.id.warranty_out_of_warranty).setVisibility(serviceTagInfoResponse.responseField.inWarrantyField ? View.GONE : View.VISIBLE);
                    ((TextView) v.findViewById(R.id.warranty_expiration)).setText(warrantyDateTime != null ? dateFormatter.format(warrantyDateTime) : "");
                    // With entitlements, the text is cleared first so a repeated lookup does not
                    // pile up old lines, then each is appended with a newline; two entitlements
                    // give two lines plus a trailing newline. With none, the whole section is
                    // hidden.
                    int n = serviceTagInfoResponse.countEntitlements();
                    if (n > 0) {
                        TextView entitlements = (TextView) v.findViewById(R.id.warranty_entitlements);
                        entitlements.setText("");
                        for (String entitlement : serviceTagInfoResponse.getAllEntitlements()) {
                            entitlements.append(entitlement + "\n");
                        }
                        v.findViewById(R.id.warranty_entitlements_section).setVisibility(View.VISIBLE);
                    } else {
                        v.findViewById(R.id.warranty_entitlements_section).setVisibility(View.GONE);
                    }

                    // The dialog closes only after all views are filled; isShowing keeps dismiss
                    // from running on a dialog that is already closed.
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    Timber.d("should see: " + tagField);
                } else {
                    // Error path: the dialog is closed first, then the server message decides what
                    // the user sees.
                    View v = getView();
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    String responseMessage = serviceTagInfoResponse.getResponseMessage();
                    String showMessage = getString(R.string.check_warranty_tag_not_found);
                    if (responseMessage != null && responseMessage.length() > 0) {
                        // An exact match, trailing space included, switches the layout to the
                        // not-found panel with no popup. Any other non-empty message is trimmed
                        // and shown. A null or empty message falls back to the generic not-found
                        // string.
                        if (responseMessage.equals("Incorrect Service Tag ")) {
                            v.findViewById(R.id.warranty_search_results).setVisibility(View.GONE);
                            v.findViewById(R.id.warranty_search_tip).setVisibility(View.GONE);
                            v.findViewById(R.id.warranty_tag_not_found).setVisibility(View.VISIBLE);
                        } else {
                            showMessage = responseMessage.trim();
                            ((BaseActivity) getActivity()).showMessage(showMessage);
                        }
                    } else {
                        ((BaseActivity) getActivity()).showMessage(showMessage);
                    }
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // Uses the same cancellation guard as success, and needs the activity. Every transport
            // or HTTP failure gets the one generic message.
            if (!isCancelled() && getActivity() != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                ((BaseActivity) getActivity()).showMessage(getString(R.string.request_failed));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here, before any view exists, so validateTag can configure and show it on any
        // submit.
        mProgressDialog = new ProgressDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.title_check_warranty_status);
        ((BaseActivity) getActivity()).initNavigation(false);

        View layout = inflater.inflate(R.layout.fragment_check_warranty_status, container, false);

        searchView = (SearchView) layout.findViewById(R.id.warranty_searchview);
        // Looks up the platform's id for the SearchView's inner text field by name so its font can
        // be changed; getIdentifier returns 0 when the name is not found.
        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);

        EditText searchPlate = (EditText) searchView.findViewById(searchPlateId);
        FontManager.getInstance().setFont(searchPlate, getString(R.string.font_museo_300));

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Attached here, after onCreateView has set searchView, so the listener never sees a null
        // field.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                // Clearing focus moves focus out of the text field before the dialog appears;
                // returning true tells SearchView the submit was handled.
                searchView.clearFocus();
                validateTag(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to SearchView's default handling; lookups run only
                // on submit.
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.sendScreenView(getActivity().getApplicationContext(), TAG);
    }

    /**
     * Service tag is validated with the Warranty Status API.
     * @param serviceTag service tag typed in by user.
     */
    void validateTag(final String serviceTag) {
        Timber.d("validateTag: " + serviceTag);

        // Offline, only a message is shown; no dialog opens and no request is sent.
        if (!Network.isConnected(getActivity())) {
            ((BaseActivity) getActivity()).showMessage(getString(R.string.check_network));
        } else {
            // A fresh callback per request, so cancelling one lookup never silences a later one.
            final Callback<ServiceTagInfoResponse> callback = new ServiceTagInfoResponseCallback();

            mProgressDialog.setMessage(getString(R.string.checking_warranty));
            // Cancel marks this request's callback cancelled, so its later success or failure
            // leaves the screen alone, and then closes the dialog; the request itself is still
            // sent and answered.
            mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.action_cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((Cancelable) callback).cancel();
                            dialog.cancel();
                        }
                    }
                    );
            // Back and outside touches cannot close it, so while waiting Cancel is the user's only
            // way out.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            // Asynchronous: validateTag returns at once, and the result arrives later through
            // callback.
            apiService.serviceTagInfo(serviceTag, "", callback);
        }
    }

}
