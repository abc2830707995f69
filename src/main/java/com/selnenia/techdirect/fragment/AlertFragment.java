package com.selnenia.techdirect.fragment;

import com.selnenia.techdirect.fragment.base.BaseFragment;

public class AlertFragment extends BaseFragment {
    public static final String TAG = AlertFragment.class.getSimpleName();
}
