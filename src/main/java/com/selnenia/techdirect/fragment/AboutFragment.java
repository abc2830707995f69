package com.selnenia.techdirect.fragment;

import com.selnenia.techdirect.fragment.base.BaseFragment;

public class AboutFragment extends com.selnenia.techdirect.fragment.base.BaseFragment {
    public static final String TAG = AboutFragment.class.getSimpleName();
}
