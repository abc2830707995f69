package com.selnenia.techdirect.fragment;

import com.selnenia.techdirect.fragment.base.SwipeListFragment;

public class AlertsFragment extends SwipeListFragment {
    public static final String TAG = AlertsFragment.class.getSimpleName();
}
