package com.selnenia.techdirect.fragment;

import com.selnenia.techdirect.fragment.base.SwipeListFragment;

public class MessageCenterFragment extends SwipeListFragment {
    public static final String TAG = MessageCenterFragment.class.getSimpleName();
}
