package com.selnenia.techdirect.fragment;

import com.selnenia.techdirect.fragment.base.BaseFragment;

public class AlertsPagerFragment extends BaseFragment {
    public static final String TAG = AlertsPagerFragment.class.getSimpleName();
}
