/*
 * Shows the DispatchData collected for a tech support case so it can be reviewed before
 * submitting, and lets each section be reopened for editing. When the data carries a service
 * request number, it also loads that case's notes and attachments from the server. onCreateView
 * reads the DispatchData from the arguments and fills the views through loadFromDispatchData. That
 * call also stores the notes, progress and troubleshooting views that onActivityCreated and its
 * server callback use, so it has to run first. Edit popups report back through onActivityResult,
 * which refills the views from the returned data, and submit queues a CreateTechSupportCaseJob.
 */
package com.selnenia.techdirect.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.activity.BaseActivity;
import com.selnenia.techdirect.api.CaseInfo;
import com.selnenia.techdirect.api.CaseNote;
import com.selnenia.techdirect.api.DispatchData;
import com.selnenia.techdirect.api.TechSupportCase;
import com.selnenia.techdirect.api.TechSupportCaseListResponse;
import com.selnenia.techdirect.api.queue.CreateTechSupportCaseJob;
import com.selnenia.techdirect.fragment.page.ContactTechSupportFragment;
import com.selnenia.techdirect.fragment.page.IncidentFragment;
import com.selnenia.techdirect.fragment.page.ShippingFragment;
import com.selnenia.techdirect.fragment.page.TroubleshootingFragment;
import com.selnenia.techdirect.util.Analytics;
import com.selnenia.techdirect.view.TextView;

import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

/**
 * The fields dispatchData, apiService, accountManager, jobManager and mWorkOrderType are not
 * declared here, so they come from ReviewFragment or its ancestors.
 */
public class TechSupportReviewFragment extends ReviewFragment {

    public static final String TAG = TechSupportReviewFragment.class.getSimpleName();
    /**
     * Both codes are given to popups through setTargetFragment, but onActivityResult acts only on
     * REQUEST_CODE_REVIEW_EDIT.
     */
    public static final int REQUEST_CODE_REVIEW_EDIT = 410;
    public static final int REQUEST_CODE_ADD_NOTE = 411;
    private ListView attachmentsList;
    private LinearLayout notesContainer;
    /**
     * Set only from a server lookup that returned exactly one case, and null until then.
     */
    private CaseInfo caseInfo;
    private ProgressBar mNotesProgress;
    private View mTroubleshootingGroup;

    /**
     * The cast holds only if the inherited setFragmentArguments returns the fragment it was given.
     */
    public static TechSupportReviewFragment createInstance(DispatchData data) {
        return (TechSupportReviewFragment) setFragmentArguments(new TechSupportReviewFragment(), data);
    }

    public TechSupportReviewFragment() {
        // The framework recreates fragments through this no-argument constructor, so restored
        // instances also get the tech support work order type.
        mWorkOrderType = CreateWorkOrderFragment.WorkOrderType.TECH_SUPPORT_CASE;
    }

    /**
     * Runs at creation and again after every accepted edit, so each step has to be safe to repeat:
     * it sets every field, replaces the add-note listener, and sets both visibility states of the
     * address rows. The country view shows the ISO code as it is, with no lookup.
     */
    public void loadFromDispatchData(View rootView, final DispatchData dispatchData) {
        ((TextView) rootView.findViewById(R.id.servicetag)).setText(dispatchData.ServiceTag);
        ((TextView) rootView.findViewById(R.id.incidentType)).setText(dispatchData.IncidentType);
        ((TextView) rootView.findViewById(R.id.osType)).setText(dispatchData.OSType);
        ((TextView) rootView.findViewById(R.id.severityLevel)).setText(dispatchData.SeverityLevel);
        ((TextView) rootView.findViewById(R.id.customerTracking)).setText(dispatchData.ReferencePONumber);
        ((TextView) rootView.findViewById(R.id.troubleshooting)).setText(dispatchData.ProblemDescription);
        ((TextView) rootView.findViewById(R.id.firstName)).setText(dispatchData.FirstName);
        ((TextView) rootView.findViewById(R.id.lastName)).setText(dispatchData.LastName);
        ((TextView) rootView.findViewById(R.id.email)).setText(dispatchData.Email);
        ((TextView) rootView.findViewById(R.id.primaryPhone)).setText(dispatchData.PrimaryPhone);
        ((TextView) rootView.findViewById(R.id.alternate_phone)).setText(dispatchData.AlternatePhone);
        ((TextView) rootView.findViewById(R.id.data_center_location)).setText(dispatchData.DataCenterLocation);
        ((TextView) rootView.findViewById(R.id.address1)).setText(dispatchData.AddressAddressLine1);
        ((TextView) rootView.findViewById(R.id.address2)).setText(dispatchData.AddressAddressLine2);
        ((TextView) rootView.findViewById(R.id.address3)).setText(dispatchData.AddressAddressLine3);
        ((TextView) rootView.findViewById(R.id.address4)).setText(dispatchData.AddressAddressLine4);
        ((TextView) rootView.findViewById(R.id.city)).setText(dispatchData.AddressCity);
        ((TextView) rootView.findViewById(R.id.country)).setText(dispatchData.AddressCountryISOCode);
        ((TextView) rootView.findViewById(R.id.state)).setText(dispatchData.AddressState);
        ((TextView) rootView.findViewById(R.id.zip)).setText(dispatchData.AddressZipPostalCode);
        ((TextView) rootView.findViewById(R.id.timezone)).setText(dispatchData.AddressTimeZone);

        // onCreateView has already set the generic review title, so this replaces it with the
        // case_colon text followed by the number. With no number, the generic title stays.
        if (!TextUtils.isEmpty(dispatchData.ServiceRequestNumber)) {
            getActivity().setTitle(getString(R.string.case_colon) + dispatchData.ServiceRequestNumber);
        }

        // Kept in fields for onActivityCreated and the server callback, and they always point into
        // the root view passed most recently.
        attachmentsList = (ListView) rootView.findViewById(R.id.attachments_list);
        notesContainer = (LinearLayout) rootView.findViewById(R.id.notes_container);
        mNotesProgress = (ProgressBar) rootView.findViewById(R.id.notes_progress);
        mTroubleshootingGroup = rootView.findViewById(R.id.troubleshooting_frame);

        rootView.findViewById(R.id.add_note).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses an AddNoteFragment already registered under its tag, and otherwise
                // creates one for this request number. Either way its arguments are then set to a
                // new bundle that holds the popup flag.
                AddNoteFragment frag = (AddNoteFragment) getFragmentManager().findFragmentByTag(AddNoteFragment.TAG);
                if (frag == null) {
                    frag = AddNoteFragment.createInstance(dispatchData.ServiceRequestNumber);
                }
                Bundle args = new Bundle();
                args.putBoolean("popup", true);
                frag.setArguments(args);
                // The target is looked up by TAG rather than taken as this, so any result goes to
                // whichever fragment is registered under TAG.
                frag.setTargetFragment(getFragmentManager().findFragmentByTag(TechSupportReviewFragment.TAG), REQUEST_CODE_ADD_NOTE);
                frag.show(getFragmentManager(), AddNoteFragment.TAG);
            }
        });

        // Empty optional address lines hide their whole row instead of leaving a blank one, and a
        // filled one shows it again. Lines 2 to 4 are treated the same way.
        if (TextUtils.isEmpty(dispatchData.AddressAddressLine2)) {
            rootView.findViewById(R.id.address2group).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.address2group).setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(dispatchData.AddressAddressLine3)) {
            rootView.findViewById(R.id.address3group).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.address3group).setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(dispatchData.AddressAddressLine4)) {
            rootView.findViewById(R.id.address4group).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.address4group).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The return value of super is discarded, and this class inflates its own layout instead.
        super.onCreateView(inflater, container, savedInstanceState);
        getActivity().setTitle(getString(R.string.title_tech_support_case_review));
        ((BaseActivity) getActivity()).initNavigation(true);
        final View rootView = inflater.inflate(R.layout.fragment_tech_support_review, container, false);

        // The inherited loadAndConfigure receives the root view before any field is filled.
        loadAndConfigure(rootView);

        // Arguments are applied on every creation, a restore included, so the fields, view
        // references and edit click listeners are always set up here.
        final DispatchData dispatchData = (DispatchData) getArguments().getSerializable("dispatchData");
        // If the serialized data has no service tag, the separate serviceTag argument is used
        // instead, so the servicetag view is not left blank when only that argument was given.
        if (null == dispatchData.ServiceTag) {
            dispatchData.ServiceTag = getArguments().getString("serviceTag");
        }

        loadFromDispatchData(rootView, dispatchData);

        // One listener serves all four section groups, and the switch maps the clicked group's id
        // to the page class to open. If dispatchData.isEditable is false, clicks do nothing.
        final View.OnClickListener dialogPopper = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dispatchData.isEditable) {
                    // Works on a copy, so adding the editing and popup flags does not change this
                    // fragment's own arguments.
                    Bundle args = new Bundle(getArguments());

                    String page = null;
                    switch (v.getId()) {
                        case R.id.group_incident:
                            page = IncidentFragment.class.getName();
                            break;
                        case R.id.group_troubleshooting:
                            page = TroubleshootingFragment.class.getName();
                            break;
                        case R.id.group_contact:
                            page = ContactTechSupportFragment.class.getName();
                            break;
                        case R.id.group_shipping:
                            page = ShippingFragment.class.getName();
                            break;
                    }

                    args.putBoolean("editing", true);
                    final PageFragment frag = (PageFragment) PageFragment.instantiate(getActivity(), page, args);
                    // The popup flag is added to the same bundle after instantiate, and the bundle
                    // is set again so the page sees both flags.
                    args.putBoolean("popup", true);
                    frag.setArguments(args);
                    frag.setTargetFragment(getFragmentManager().findFragmentByTag(TechSupportReviewFragment.TAG), REQUEST_CODE_REVIEW_EDIT);
                    // The page is shown under CreateTechSupportCaseDetailsFragment.TAG whichever
                    // section was clicked.
                    frag.show(getFragmentManager(), CreateTechSupportCaseDetailsFragment.TAG);
                }
            }
        };

        rootView.findViewById(R.id.group_incident).setOnClickListener(dialogPopper);
        rootView.findViewById(R.id.group_contact).setOnClickListener(dialogPopper);
        rootView.findViewById(R.id.group_shipping).setOnClickListener(dialogPopper);
        rootView.findViewById(R.id.group_troubleshooting).setOnClickListener(dialogPopper);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on an edit result with RESULT_OK and a dispatchData extra. It replaces the
        // inherited field and redraws the current view, and ignores every other request code,
        // REQUEST_CODE_ADD_NOTE included.
        if (requestCode == REQUEST_CODE_REVIEW_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.hasExtra("dispatchData")) {
                    dispatchData = (DispatchData) data.getSerializableExtra("dispatchData");
                    loadFromDispatchData(getView(), dispatchData);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no request number there is nothing to look up, so the troubleshooting frame is
        // hidden and no request is made.
        if (TextUtils.isEmpty(dispatchData.ServiceRequestNumber)) {
            mTroubleshootingGroup.setVisibility(View.GONE);
        } else {
            mNotesProgress.setVisibility(View.VISIBLE);

            // The call is asynchronous, and the answer may arrive after the fragment has left its
            // activity, which is why success checks the activity before touching anything else.
            apiService.getTechSupportList(dispatchData.ServiceRequestNumber,
                    new Callback<TechSupportCaseListResponse>() {
                        @Override
                        public void success(TechSupportCaseListResponse caseListResponse, Response response) {
                            // Both callbacks hide the spinner first, so it goes away on every
                            // answer, including ones whose data is then ignored.
                            TechSupportReviewFragment.this.mNotesProgress.setVisibility(View.GONE);
                            Activity activity = TechSupportReviewFragment.this.getActivity();
                            if (activity != null && !activity.isFinishing()) {
                                // Only a response that reports success through accountManager and
                                // holds exactly one case is used. Zero or two cases leave the
                                // notes and attachments as the layout has them.
                                if (caseListResponse.successful(accountManager)) {
                                    List<TechSupportCase> caseList = caseListResponse.getTechSupportCaseList();
                                    if (caseList != null && caseList.size() == 1) {
                                        TechSupportCase supportCase = caseList.get(0);
                                        if (supportCase != null) {
                                            TechSupportReviewFragment.this.caseInfo = supportCase.getCaseInfo();
                                            List<String> attachments = supportCase.getAttachments();
                                            if (TechSupportReviewFragment.this.caseInfo != null) {
                                                List<CaseNote> caseNotes = TechSupportReviewFragment.this.caseInfo.getInteractions();
                                                if (caseNotes != null && !caseNotes.isEmpty()) {
                                                    // The container is cleared only when notes arrived,
                                                    // so an empty list keeps what is already shown. The
                                                    // sort is in place and follows CaseNote's own
                                                    // compareTo.
                                                    TechSupportReviewFragment.this.notesContainer.removeAllViews();
                                                    Collections.sort(caseNotes);
                                                    for (CaseNote caseNote : caseNotes) {
                                                        TechSupportReviewFragment.this.addCaseNote(caseNote);
                                                    }
                                                }
                                            }
                                            if (attachments != null && !attachments.isEmpty()) {

                                                // Each attachment is a plain string, shown as it is
                                                // in a single-line row.
                                                TechSupportReviewFragment.this.attachmentsList.setAdapter(new ArrayAdapter<>(activity,
                                                        android.R.layout.simple_list_item_1, attachments));

                                                TechSupportReviewFragment.this.attachmentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                        // The tapped row's string is parsed as a URI and
                                                        // opened with ACTION_VIEW by whatever app handles
                                                        // it.
                                                        String url = (String) parent.getItemAtPosition(position);
                                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                                        i.setData(Uri.parse(url));
                                                        TechSupportReviewFragment.this.startActivity(i);
                                                    }
                                                });
                                            } else {
                                                // With no attachments, the list is hidden rather
                                                // than left empty.
                                                TechSupportReviewFragment.this.attachmentsList.setVisibility(View.GONE);
                                            }
                                        }

                                    }
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Timber.d("Failed to get case notes");
                            TechSupportReviewFragment.this.mNotesProgress.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Inflates a row using notesContainer for layout parameters without attaching it, then appends
     * the row, so notes appear in the order of the calls. The date text is shown as it was
     * received, with no reformatting.
     */
    public void addCaseNote(CaseNote caseNote) {

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        LinearLayout noteLayout = (LinearLayout) inflater.inflate(R.layout.item_case_note, notesContainer, false);

        TextView dateAdded = (TextView) noteLayout.findViewById(R.id.note_added_date);
        TextView noteText = (TextView) noteLayout.findViewById(R.id.note_text);

        dateAdded.setText(caseNote.getLastUpdatedOn());
        noteText.setText(caseNote.getNote());

        notesContainer.addView(noteLayout);
    }

    @Override
    protected void submit(DispatchData dispatchData) {
        // The case is created later by the queued job, so the screen moves to the queue list at
        // once without waiting for a result.
        jobManager.get().addJobInBackground(new CreateTechSupportCaseJob(dispatchData));

        ((BaseActivity) getActivity()).swapContentFrame(new QueueTasksFragment(), QueueTasksFragment.TAG, true, false, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A screen view is reported under TAG each time the fragment starts.
        Analytics.sendScreenView(getActivity().getApplicationContext(), TAG);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Depends on super having added the action_copy item, and only changes its title.
        menu.findItem(R.id.action_copy).setTitle(R.string.action_copy_support);
    }
}
