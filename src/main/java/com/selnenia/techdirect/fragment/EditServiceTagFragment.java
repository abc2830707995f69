/*
 * Corrects the service tag of a dispatch and queues it again. createInstance packs the
 * DispatchData, its JobType and the id of its outgoing-task row into the arguments. onCreateView
 * shows the tag in an EditText. When the button is pressed, it writes the edited text back into
 * that DispatchData and calls send. send deletes the old OutgoingTask row by id, builds the job
 * class that matches the stored type, queues it and switches to the queue screen.
 */
package com.selnenia.techdirect.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.activity.BaseActivity;
import com.selnenia.techdirect.api.DispatchData;
import com.selnenia.techdirect.api.queue.BaseDispatchJob;
import com.selnenia.techdirect.api.queue.CreateDispatchJob;
import com.selnenia.techdirect.api.queue.CreateTechSupportCaseJob;
import com.selnenia.techdirect.api.queue.JobType;
import com.selnenia.techdirect.api.queue.ResubmitDispatchJob;
import com.selnenia.techdirect.fragment.base.BaseFragment;
import com.selnenia.techdirect.provider.Contract;
import com.selnenia.techdirect.view.EditText;
import com.path.android.jobqueue.JobManager;

import javax.inject.Inject;

import dagger.Lazy;

/**
 * Lets the user correct the service tag of a job the server rejected, and sends it again as a new
 * job of the same type in place of the rejected row.
 */
public class EditServiceTagFragment extends BaseFragment {
    public static final String TAG = EditServiceTagFragment.class.getSimpleName();

    /**
     * Lazy delays building the JobManager until send first calls get().
     */
    @Inject Lazy<JobManager> jobManager;

    public static EditServiceTagFragment createInstance(DispatchData dispatchData, JobType jobType, int jobId) {
        EditServiceTagFragment fragment = new EditServiceTagFragment();
        Bundle args = new Bundle();
        args.putSerializable("dispatchData", dispatchData);
        args.putSerializable("jobType", jobType);
        args.putInt("jobId", jobId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.title_edit_service_tag);
        ((BaseActivity) getActivity()).initNavigation(true);
        View rootView = inflater.inflate(R.layout.fragment_edit_service_tag, container, false);

        final DispatchData dispatchData = (DispatchData) getArguments().getSerializable("dispatchData");
        final EditText serviceTag = (EditText) rootView.findViewById(R.id.servicetag);
        // Only a fresh start copies the stored tag in; after a restore the text is left to the
        // view's own saved state.
        if (savedInstanceState == null) {
            serviceTag.setText(dispatchData.ServiceTag);
        }

        rootView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is taken as typed, with no trimming and no check for an empty value.
                dispatchData.ServiceTag = serviceTag.getText().toString();
                send(dispatchData);
            }
        });
        return rootView;
    }

    /**
     * Drops the rejected job's row and queues the same kind of job with the corrected data, then
     * shows the queue.
     */
    private void send(DispatchData dispatchData) {
        // The id is bound as a string argument to the "_id = ?" selection. The row is deleted
        // before the replacement job is queued.
        getActivity().getContentResolver().delete(Contract.OutgoingTask.CONTENT_URI, "_id = ?",
                new String[]{String.valueOf(getArguments().getInt("jobId"))});

        BaseDispatchJob job;
        // RESUBMIT_DISPATCH and TECH_SUPPORT get their own job classes; every other JobType goes
        // to CreateDispatchJob.
        switch ((JobType) getArguments().getSerializable("jobType")) {
            case RESUBMIT_DISPATCH:
                job = new ResubmitDispatchJob(dispatchData);
                break;
            case TECH_SUPPORT:
                job = new CreateTechSupportCaseJob(dispatchData);
                break;
            default:
                job = new CreateDispatchJob(dispatchData);
                break;
        }
        // Whichever job was built carries the same DispatchData, now holding the edited tag.
        jobManager.get().addJobInBackground(job);

        ((BaseActivity) getActivity()).swapContentFrame(new QueueTasksFragment(), QueueTasksFragment.TAG, true, false, true);
    }
}
