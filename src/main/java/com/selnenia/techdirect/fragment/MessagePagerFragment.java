package com.selnenia.techdirect.fragment;

import com.selnenia.techdirect.fragment.base.BaseFragment;

public class MessagePagerFragment extends BaseFragment {
    public static final String TAG = MessagePagerFragment.class.getSimpleName();
}
