package com.selnenia.techdirect.fragment;

import com.selnenia.techdirect.fragment.base.BaseFragment;

public class MessageFragment extends BaseFragment {
    public static final String TAG = MessageFragment.class.getSimpleName();
}
