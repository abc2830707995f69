package com.selnenia.techdirect.fragment;

import com.selnenia.techdirect.fragment.base.BaseFragment;

public class SelectPartsFragment extends BaseFragment {
    public static final String TAG = SelectPartsFragment.class.getSimpleName();
}
