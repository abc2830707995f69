/*
 * Takes the text of a note and queues a job that adds it to one case, then closes. An empty note
 * is refused and nothing is queued. The job manager is injected lazily and used only on send. The
 * title is set only when the fragment is shown as a popup.
 */
package com.selnenia.techdirect.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.api.UpdateTechSupportCase;
import com.selnenia.techdirect.api.queue.AddCaseNoteJob;
import com.selnenia.techdirect.fragment.base.BaseFragment;
import com.selnenia.techdirect.util.Accounts;
import com.selnenia.techdirect.view.EditText;
import com.path.android.jobqueue.JobManager;

import javax.inject.Inject;

import dagger.Lazy;

/**
 * Popup of the case review that takes a note and queues it for the case.
 */
public class AddNoteFragment extends BaseFragment {
    /**
     * The class's simple name, used as the fragment tag.
     */
    public static final String TAG = AddNoteFragment.class.getSimpleName();

    /**
     * Lazy: the JobManager is looked up only when a note is sent.
     */
    @Inject Lazy<JobManager> jobManager;

    private String caseNumber;
    private EditText mNote;

    /**
     * The case number is kept in a field: the review replaces the arguments before showing it.
     */
    public static AddNoteFragment createInstance(String caseNumber) {
        AddNoteFragment fragment = new AddNoteFragment();
        // Set directly on the instance instead of through arguments.
        fragment.caseNumber = caseNumber;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_add_note, container, false);
        mNote = (EditText) layout.findViewById(R.id.note);
        layout.findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String note = mNote.getText().toString();
                // An empty note is refused and marked; nothing is queued.
                if (note.length() == 0) {
                    // Puts the error drawable on the field and moves focus to it, so the user sees
                    // which input is wrong.
                    mNote.setError(getResources().getDrawable(R.drawable.indicator_input_error));
                    mNote.requestFocus();
                    return;
                }
                // addJobInBackground returns at once; the note goes out later, when the queue runs
                // the job. The update carries the case number, the fixed type "Customer Update",
                // the note and the account's email.
                jobManager.get().addJobInBackground(new AddCaseNoteJob(new UpdateTechSupportCase(
                        caseNumber, "Customer Update", note, Accounts.getEmail(getActivity()), null)));
                // The popup closes once the note is queued, not once it has reached the server.
                dismiss();
            }
        });
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a fragment whose "popup" argument is true gets a dialog title; without arguments
        // nothing is set.
        if (getArguments() != null && getArguments().getBoolean("popup")) {
            getDialog().setTitle(R.string.title_add_note);
        }
    }
}
