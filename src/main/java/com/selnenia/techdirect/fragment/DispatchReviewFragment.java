/*
 * Reviews a dispatch before it is sent. After loadAndConfigure runs, loadFromDispatchData copies
 * the inherited dispatchData field into every label and into the parts and attachments lists. A
 * tap on one of five groups opens the matching page fragment as a popup, but only while
 * dispatchData.isEditable is true. The popup's result comes back to onActivityResult, which swaps
 * in the edited DispatchData and fills the same views again. The submit hook queues a create or
 * resubmit job and switches to the queue screen, and onStart reports a screen view.
 */
package com.selnenia.techdirect.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.activity.BaseActivity;
import com.selnenia.techdirect.adapter.AttachmentsAdapter;
import com.selnenia.techdirect.adapter.PartsAdapter;
import com.selnenia.techdirect.api.DispatchData;
import com.selnenia.techdirect.api.queue.CreateDispatchJob;
import com.selnenia.techdirect.api.queue.ResubmitDispatchJob;
import com.selnenia.techdirect.fragment.page.ContactDispatchFragment;
import com.selnenia.techdirect.fragment.page.InfoFragment;
import com.selnenia.techdirect.fragment.page.ShippingDispatchFragment;
import com.selnenia.techdirect.fragment.page.TechnicianFragment;
import com.selnenia.techdirect.fragment.page.TroubleshootingDispatchFragment;
import com.selnenia.techdirect.util.Analytics;
import com.selnenia.techdirect.view.TextView;

/**
 * Review screen for a dispatch: its fields, parts and attachments. While the dispatch is editable,
 * tapping a group opens that dispatch page as a popup, and submitting queues the create or
 * resubmit job.
 */
public class DispatchReviewFragment extends ReviewFragment {
    public static final String TAG = DispatchReviewFragment.class.getSimpleName();
    /**
     * onActivityResult compares against this value; results with any other request code are
     * ignored there.
     */
    public static final int REQUEST_CODE_REVIEW_EDIT = 420;

    public static DispatchReviewFragment createInstance(DispatchData data) {
        // The cast relies on setFragmentArguments returning the DispatchReviewFragment passed to
        // it.
        return (DispatchReviewFragment) setFragmentArguments(new DispatchReviewFragment(), data);
    }

    /**
     * The work order number is shown in the title.
     */
    public static DispatchReviewFragment createInstance(DispatchData data, String workOrderNumber) {
        DispatchReviewFragment fragment = createInstance(data);
        // Goes into the Bundle that the one-argument overload already attached; onCreateView reads
        // it back under "workOrderNumber".
        fragment.getArguments().putString("workOrderNumber", workOrderNumber);
        return fragment;
    }

    public DispatchReviewFragment() {
        // Set in the constructor, so the field already holds DISPATCH when any lifecycle method
        // runs. That includes the case where the system recreates the fragment through this
        // no-argument constructor.
        mWorkOrderType = CreateWorkOrderFragment.WorkOrderType.DISPATCH;
    }

    /**
     * Copies the DispatchData fields into their views and fills the parts and attachments lists.
     * onActivityResult calls it again after an edit.
     */
    public void loadFromDispatchData(View rootView, DispatchData dispatchData) {
        ((TextView) rootView.findViewById(R.id.servicetag)).setText(dispatchData.ServiceTag);
        ((TextView) rootView.findViewById(R.id.model)).setText(dispatchData.modelDescription);
        ((TextView) rootView.findViewById(R.id.technician)).setText(dispatchData.TechEmail);
        ((TextView) rootView.findViewById(R.id.branch)).setText(dispatchData.branchName);
        ((TextView) rootView.findViewById(R.id.customer)).setText(dispatchData.customerName);
        ((TextView) rootView.findViewById(R.id.problem_description)).setText(dispatchData.ProblemDescription);
        ((TextView) rootView.findViewById(R.id.troubleshooting)).setText(dispatchData.TroubleshootingNote);
        ((TextView) rootView.findViewById(R.id.diagnosticID)).setText(dispatchData.ePSACode);
        ((TextView) rootView.findViewById(R.id.validationCode)).setText(dispatchData.ePSAValidationCode);
        ((TextView) rootView.findViewById(R.id.primaryName)).setText(dispatchData.PrimaryContactName);
        ((TextView) rootView.findViewById(R.id.primaryPhone)).setText(dispatchData.PrimaryContactPhone);
        ((TextView) rootView.findViewById(R.id.primaryExt)).setText(dispatchData.PrimaryContactPhoneExt);
        ((TextView) rootView.findViewById(R.id.primaryEmail)).setText(dispatchData.PrimaryContactEmail);
        ((TextView) rootView.findViewById(R.id.altName)).setText(dispatchData.AlternativeContactName);
        ((TextView) rootView.findViewById(R.id.altPhone)).setText(dispatchData.AlternativeContactPhone);
        ((TextView) rootView.findViewById(R.id.altExt)).setText(dispatchData.AlternativeContactPhoneExt);
        ((TextView) rootView.findViewById(R.id.address1)).setText(dispatchData.AddressAddressLine1);
        ((TextView) rootView.findViewById(R.id.address2)).setText(dispatchData.AddressAddressLine2);
        ((TextView) rootView.findViewById(R.id.address3)).setText(dispatchData.AddressAddressLine3);
        ((TextView) rootView.findViewById(R.id.address4)).setText(dispatchData.AddressAddressLine4);
        ((TextView) rootView.findViewById(R.id.city)).setText(dispatchData.AddressCity);
        ((TextView) rootView.findViewById(R.id.state)).setText(dispatchData.AddressState);
        ((TextView) rootView.findViewById(R.id.zip)).setText(dispatchData.AddressZipPostalCode);
        ((TextView) rootView.findViewById(R.id.country)).setText(dispatchData.AddressCountryISOCode);
        ((TextView) rootView.findViewById(R.id.timezone)).setText(dispatchData.AddressTimeZone);
        ((TextView) rootView.findViewById(R.id.customerTracking)).setText(dispatchData.ReferencePONumber);
        ((TextView) rootView.findViewById(R.id.customerDate)).setText(dispatchData.sCustomerArrangedDate);
        ((TextView) rootView.findViewById(R.id.returnToDepot)).setText(getString(R.string.review_return_to_depot)
                + getString(dispatchData.RequestReturnToDepot ? R.string.positive_button_yes : R.string.negative_button_no));
        ((TextView) rootView.findViewById(R.id.requestOnsite)).setText(getString(R.string.review_request_onsite)
                + getString(dispatchData.RequestOnSiteTechnician ? R.string.positive_button_yes : R.string.negative_button_no));

        ((ListView) rootView.findViewById(R.id.parts_list)).setAdapter(
                PartsAdapter.create(getActivity(), dispatchData.getCartParts()));

        // Final so that the anonymous listener below can reach it. A tap hands its list position
        // to this same adapter's openPreviewForPosition.
        final AttachmentsAdapter attachmentsAdapter =
                new AttachmentsAdapter(getActivity(), R.layout.list_item_attachment, dispatchData.Attachments);
        ListView attachmentsList = (ListView) rootView.findViewById(R.id.attachments_list);
        attachmentsList.setAdapter(attachmentsAdapter);
        // Each call sets a new adapter and listener, replacing the old ones, so refilling after an
        // edit does not stack listeners.
        attachmentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                attachmentsAdapter.openPreviewForPosition(position);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called for its side effects; the view it returns is discarded in favour of the layout
        // inflated below.
        super.onCreateView(inflater, container, savedInstanceState);
        String workOrderNumber = getArguments().getString("workOrderNumber");
        // A missing or empty number falls back to the generic review title. Otherwise, with number
        // 12345, the title is the work_order_no text followed directly by 12345, with no space
        // added here.
        if (TextUtils.isEmpty(workOrderNumber)) {
            getActivity().setTitle(R.string.title_dispatch_review);
        } else {
            getActivity().setTitle(getString(R.string.work_order_no) + workOrderNumber);
        }
        ((BaseActivity) getActivity()).initNavigation(true);
        final View rootView = inflater.inflate(R.layout.fragment_dispatch_review, container, false);

        // Runs on the fresh root view before any field is filled from dispatchData.
        loadAndConfigure(rootView);

        // Applied on every creation, a restore included, so the fields and the edit click listeners
        // are always set up.
        loadFromDispatchData(rootView, dispatchData);

        // One listener serves all five groups and tells them apart by view id.
        final View.OnClickListener dialogPopper = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the dispatch is not editable, a tap does nothing.
                if (dispatchData.isEditable) {
                    // A copy, so that "editing" and "popup" land only in the popup's arguments and
                    // never in this fragment's own Bundle.
                    Bundle args = new Bundle(getArguments());

                    // Each of the five ids wired up below maps to one page class name.
                    String page = null;
                    switch (v.getId()) {
                        case R.id.group_technician:
                            page = TechnicianFragment.class.getName();
                            break;
                        case R.id.group_troubleshooting:
                            page = TroubleshootingDispatchFragment.class.getName();
                            break;
                        case R.id.group_contact:
                            page = ContactDispatchFragment.class.getName();
                            break;
                        case R.id.group_shipping:
                            page = ShippingDispatchFragment.class.getName();
                            break;
                        case R.id.group_info:
                            page = InfoFragment.class.getName();
                            break;
                    }

                    args.putBoolean("editing", true);
                    // The same Bundle object is passed to instantiate and to setArguments, so the
                    // page ends up with both "editing" and "popup" set to true. The target is
                    // found by tag, so results reach this fragment only if it was added under
                    // DispatchReviewFragment.TAG.
                    final PageFragment frag = (PageFragment) PageFragment.instantiate(getActivity(), page, args);
                    args.putBoolean("popup", true);
                    frag.setArguments(args);
                    // Edit results come back through REQUEST_CODE_REVIEW_EDIT to onActivityResult.
                    frag.setTargetFragment(getFragmentManager().findFragmentByTag(DispatchReviewFragment.TAG), REQUEST_CODE_REVIEW_EDIT);
                    // The popup is shown under CreateDispatchDetailsFragment's tag, not this
                    // class's.
                    frag.show(getFragmentManager(), CreateDispatchDetailsFragment.TAG);
                }
            }
        };

        // All five group views must exist in fragment_dispatch_review, because findViewById
        // returns null for an id the layout lacks.
        rootView.findViewById(R.id.group_technician).setOnClickListener(dialogPopper);
        rootView.findViewById(R.id.group_troubleshooting).setOnClickListener(dialogPopper);
        rootView.findViewById(R.id.group_contact).setOnClickListener(dialogPopper);
        rootView.findViewById(R.id.group_shipping).setOnClickListener(dialogPopper);
        rootView.findViewById(R.id.group_info).setOnClickListener(dialogPopper);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful edit that carries a "dispatchData" extra replaces the current data.
        if (requestCode == REQUEST_CODE_REVIEW_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.hasExtra("dispatchData")) {
                    // Replaces the field that the group click listener reads, so a later
                    // isEditable check sees the edited data.
                    dispatchData = (DispatchData) data.getSerializableExtra("dispatchData");
                    // getView() is the root returned by onCreateView, so the same views are
                    // refilled and both list adapters are replaced.
                    loadFromDispatchData(getView(), dispatchData);
                }
            }
        }
    }

    @Override
    protected void submit(DispatchData dispatchData) {
        // Sent as a background job; the user is then moved to the queue screen.
        if (dispatchData.isResubmit) {
            // A dispatch flagged isResubmit goes out as ResubmitDispatchJob and any other as
            // CreateDispatchJob; both jobs take the same DispatchData.
            jobManager.get().addJobInBackground(new ResubmitDispatchJob(dispatchData));
        } else {
            jobManager.get().addJobInBackground(new CreateDispatchJob(dispatchData));
        }

        ((BaseActivity) getActivity()).swapContentFrame(new QueueTasksFragment(), QueueTasksFragment.TAG, true, false, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the screen under the class's simple name each time the fragment starts,
        // including a return from the background.
        Analytics.sendScreenView(getActivity().getApplicationContext(), TAG);
    }
}
