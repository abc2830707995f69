/*
 * Provides the shared behaviour for work-order detail screens that collect input in a pager: the
 * cancel menu item, the validate click handler, address validation and the step to
 * SelectPartsFragment. mPager, pagerAdapter and mProgressDialog are never assigned here, so they
 * must be set before the menu, the listener or validation runs. The validate listener checks the
 * pager and copies the argument's DispatchData, which the pager then fills. US and Canadian
 * addresses are sent to the API; other countries go straight on. The response callback either
 * writes the first suggested address into the dispatch and advances, or asks whether to continue
 * without validation.
 */
package com.selnenia.techdirect.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.activity.BaseActivity;
import com.selnenia.techdirect.adapter.CreatePagerAdapter;
import com.selnenia.techdirect.api.APIService;
import com.selnenia.techdirect.api.DispatchData;
import com.selnenia.techdirect.api.ValidateAddressResponse;
import com.selnenia.techdirect.fragment.base.BaseFragment;
import com.selnenia.techdirect.util.Network;
import com.selnenia.techdirect.util.SimpleCancelable;
import com.selnenia.techdirect.view.CreateViewPager;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DetailsFragment extends BaseFragment {
    @Inject
    APIService apiService;
    /**
     * Must be a CreatePagerAdapter for showPageWithLayout to work, since that method casts it.
     */
    protected CreateViewPager mPager;
    protected ProgressDialog mProgressDialog;
    protected PagerAdapter pagerAdapter;

    /**
     * Cancels the current dispatch by popping the back stack.
     * */
    protected void cancelDispatch() {
        // A null name with flags 0 pops only the top back-stack entry.
        getFragmentManager().popBackStack(null, 0);
    }

    public void showPageWithLayout(int layoutID) {
        // Converts a layout id into its page index through the adapter, then scrolls there with
        // animation.
        mPager.setCurrentItem(((CreatePagerAdapter) pagerAdapter).pageShowingLayout(layoutID), true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.dispatchdetails, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Requires the host activity to have a view with the id drawer_layout.
        boolean drawerOpen = ((DrawerLayout) getActivity().findViewById(R.id.drawer_layout))
            .isDrawerOpen(GravityCompat.START);
        // If drawer is open, hide action items related to the content view
        menu.findItem(R.id.action_cancel).setVisible(!drawerOpen);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The cancel item cancels at once, with no confirmation. Any other item falls through to
        // the superclass.
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.action_cancel:
                cancelDispatch();
                handled = true;
                break;
            default:
                break;
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Cancels the current dispatch, optionally asking the user first.
     * If confirm is true, shows a confirmation dialog; otherwise runs cancelDispatch() directly.
     *
     * @param confirm boolean whether or not to show cancel confirmation dialog
     */
    public void cancelDispatch(boolean confirm) {
        if (confirm) {
            final Activity activity = getActivity();
            AlertDialog cancelConfirm;

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.cancel_dispatch));
            builder.setMessage(activity.getString(R.string.dispatch_cancel_confirm_message));

            builder.setNegativeButton(activity.getString(R.string.negative_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


            builder.setPositiveButton(activity.getString(R.string.confirm_cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Runs the no-argument cancelDispatch, which pops the top back-stack entry.
                    cancelDispatch();
                    dialog.dismiss();
                }
            });

            cancelConfirm = builder.create();
            cancelConfirm.show();
        }
        else {
            cancelDispatch();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's menu callbacks are not invoked, and the cancel item
        // never appears.
        setHasOptionsMenu(true);
    }

    /**
     * Requires non-null arguments. The dispatch is written into this fragment's own Bundle, and
     * that same Bundle object becomes the next fragment's arguments, so both fragments share it.
     */
    public void advanceToNextFragment(DispatchData dispatch) {
        // Advance to SelectPartsFragment
        SelectPartsFragment fragment = new SelectPartsFragment();

        // Update arguments with new dispatch information
        getArguments().putSerializable("dispatchData", dispatch);
        fragment.setArguments(getArguments());

        // Call next fragment
        ((BaseActivity) getActivity()).swapContentFrame(fragment, SelectPartsFragment.TAG, true);
    }

    protected View.OnClickListener createValidateClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dispatch is built only when the pager reports that its input is valid.
                if (mPager.validateAndAdvance(true, true)) {
                    // If the data is correct, then advance to next fragment
                    // and populate the bundle with the information
                    final DispatchData dispatch = DispatchData.copyOrNew((DispatchData) getArguments().getSerializable("dispatchData"));

                    // update the dispatch data
                    mPager.populateDispatch(dispatch);

                    // The comparison ignores case, so "us" and "ca" also go to validation. "GB" or
                    // a null code advances at once, because equalsIgnoreCase returns false for
                    // null.
                    if ("US".equalsIgnoreCase(dispatch.AddressCountryISOCode) || "CA".equalsIgnoreCase(dispatch.AddressCountryISOCode)) {
                        // Validate address here
                        validateAddress(dispatch, getActivity());
                    }
                    else {
                        // Advance to next fragment
                        advanceToNextFragment(dispatch);
                    }
                }
            }
        };
    }

    protected void validateAddress(DispatchData dispatch, Context context) {
        // With no connection the request is skipped, and the user is asked whether to continue
        // without validation.
        if (!Network.isConnected(context)) {
            unableToValidate(dispatch);
        }
        else {

            // The callback is constructed as an argument, so its constructor shows the progress
            // dialog before the request is issued.
            apiService.validateAddress(dispatch.AddressCountryISOCode,
                    dispatch.AddressCity,
                    dispatch.AddressState,
                    dispatch.AddressZipPostalCode,
                    dispatch.AddressAddressLine1,
                    dispatch.AddressAddressLine2,
                    new ValidateAddressResponseCallback(dispatch));
        }
    }

    /**
     * "No" only closes the dialog and leaves the user on the page. "Yes" advances with the address
     * exactly as entered.
     */
    private void unableToValidate(DispatchData dispatch) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.unable_to_validate_address);
        builder.setMessage(R.string.unable_to_validate_prompt);

        builder.setNegativeButton(R.string.negative_button_no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.positive_button_yes_continue, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                advanceToNextFragment(dispatch);
            }
        });

        builder.show();
    }

    private class ValidateAddressResponseCallback extends SimpleCancelable implements Callback<ValidateAddressResponse> {

        /**
         * The same object that advanceToNextFragment later stores, so the suggested address
         * replaces the entered one in place.
         */
        private DispatchData dispatch;

        private ValidateAddressResponseCallback(DispatchData dispatch) {
            this.dispatch = dispatch;
            // Reconfigures the shared dialog for this request. Its cancel button cancels this
            // callback, so a late response is ignored.
            mProgressDialog.setMessage(getString(R.string.validating_address_information));
            mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
                    getString(R.string.action_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            cancel();
                            dialog.cancel();
                        }
                    });

            mProgressDialog.setCancelable(false);
            if (!mProgressDialog.isShowing())
                mProgressDialog.show();
        }

        @Override
        public void success(ValidateAddressResponse validateAddressResponse, Response response) {
            if (isCancelled()) {
                return;
            }

            // Closed before any branch, so the dialog is gone whether the flow advances or
            // prompts.
            if (mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            if (validateAddressResponse.successful(accountManager)) {
                final ValidateAddressResponse.AddressSuggestion[] suggestions = validateAddressResponse
                        .suggestions();
                // Only the first suggestion is used, and it replaces all six address fields, the
                // country code included. A null or empty list leads to the unable-to-validate
                // prompt.
                if (suggestions != null && suggestions.length != 0) {

                    dispatch.AddressAddressLine1 = suggestions[0].addressLine1Field;
                    dispatch.AddressAddressLine2 = suggestions[0].addressLine2Field;
                    dispatch.AddressCity = suggestions[0].cityField;
                    dispatch.AddressState = suggestions[0].stateField;
                    dispatch.AddressCountryISOCode = suggestions[0].countryCodeField;
                    dispatch.AddressZipPostalCode = suggestions[0].zipCodeField;
                    advanceToNextFragment(dispatch);
                }
                else {
                    unableToValidate(dispatch);
                }
            }
            else {
                // An unsuccessful response is treated like having no suggestions.
                unableToValidate(dispatch);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            if (isCancelled()) {
                return;
            }

            if (mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            RetrofitError.Kind kind = error.getKind();
            // Only network errors bring up the prompt. Other error kinds close the dialog and
            // leave the user on the page with no message.
            if (kind == RetrofitError.Kind.NETWORK) {
                unableToValidate(dispatch);
            }
        }
    }
}
