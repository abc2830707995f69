package com.selnenia.techdirect.fragment;

import com.selnenia.techdirect.fragment.base.BaseFragment;

public class AddNoteFragment extends BaseFragment {
    public static final String TAG = AddNoteFragment.class.getSimpleName();

    private String caseNumber;

    /**
     * The case number is kept in a field: the review replaces the arguments before showing it.
     */
    public static AddNoteFragment createInstance(String caseNumber) {
        AddNoteFragment fragment = new AddNoteFragment();
        fragment.caseNumber = caseNumber;
        return fragment;
    }
}
