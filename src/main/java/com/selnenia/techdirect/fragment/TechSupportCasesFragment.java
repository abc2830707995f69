package com.selnenia.techdirect.fragment;

import com.selnenia.techdirect.fragment.base.SwipeListFragment;

public class TechSupportCasesFragment extends SwipeListFragment {
    public static final String TAG = TechSupportCasesFragment.class.getSimpleName();
}
