package com.selnenia.techdirect.fragment;

import com.selnenia.techdirect.api.DispatchData;
import com.selnenia.techdirect.api.queue.JobType;
import com.selnenia.techdirect.fragment.base.BaseFragment;

public class EditServiceTagFragment extends BaseFragment {
    public static final String TAG = EditServiceTagFragment.class.getSimpleName();

    public static EditServiceTagFragment createInstance(DispatchData dispatchData, JobType jobType, int jobId) {
        EditServiceTagFragment fragment = new EditServiceTagFragment();
        return fragment;
    }
}
