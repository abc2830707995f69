package com.selnenia.techdirect.fragment;

import com.selnenia.techdirect.api.DispatchData;

public class DispatchReviewFragment extends ReviewFragment {
    public static final String TAG = DispatchReviewFragment.class.getSimpleName();

    public static DispatchReviewFragment createInstance(DispatchData data) {
        return (DispatchReviewFragment) setFragmentArguments(new DispatchReviewFragment(), data);
    }

    public static DispatchReviewFragment createInstance(DispatchData data, String workOrderNumber) {
        return createInstance(data);
    }

    public DispatchReviewFragment() {
        mWorkOrderType = CreateWorkOrderFragment.WorkOrderType.DISPATCH;
    }

    @Override
    protected void submit(DispatchData dispatchData) {
    }
}
