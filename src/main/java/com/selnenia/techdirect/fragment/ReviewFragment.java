package com.selnenia.techdirect.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.activity.BaseActivity;
import com.selnenia.techdirect.api.APIService;
import com.selnenia.techdirect.api.DispatchData;
import com.selnenia.techdirect.fragment.base.BaseFragment;
import com.path.android.jobqueue.JobManager;

import javax.inject.Inject;

import dagger.Lazy;

/**
 * Shared review screen of a work order: shows the data from the "dispatchData" argument, submits
 * it while it is editable, and copies it into a new work order of the same type.
 */
public abstract class ReviewFragment extends BaseFragment {

    /**
     * The copy action passes this on unchanged, so it sets the type of the copied work order.
     * Nothing here assigns it, so a subclass must set it before the copy item is used.
     */
    protected CreateWorkOrderFragment.WorkOrderType mWorkOrderType;
    protected DispatchData dispatchData;

    @Inject APIService apiService;
    @Inject Lazy<JobManager> jobManager;

    /**
     * Returns the fragment it was given, so callers can cast it back.
     */
    public static Fragment setFragmentArguments(Fragment fragment, DispatchData dispatchData) {
        Bundle args = new Bundle();
        args.putSerializable("dispatchData", dispatchData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must come from setFragmentArguments. Without them getArguments() is null
        // and this line throws.
        dispatchData = (DispatchData) getArguments().getSerializable("dispatchData");
        // Without this, onCreateOptionsMenu is not called and the copy item never shows.
        setHasOptionsMenu(true);
    }

    /**
     * Sets up the controls every review shares: the submit button shows only while the data is
     * editable.
     */
    protected void loadAndConfigure(View rootView) {
        View submit = rootView.findViewById(R.id.submit_button);
        // Runs after onCreate, since dispatchData must already be read from the arguments.
        submit.setVisibility(dispatchData.isEditable ? View.VISIBLE : View.GONE);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(dispatchData);
            }
        });
    }

    protected abstract void submit(DispatchData dispatchData);

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.review, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other menu items go on to the superclass.
        if (item.getItemId() == R.id.action_copy) {
            DispatchData copy = DispatchData.copyOrNew(dispatchData, true);
            ((BaseActivity) getActivity()).swapContentFrame(
                    CreateWorkOrderFragment.createInstance(copy, mWorkOrderType), CreateWorkOrderFragment.TAG, true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
