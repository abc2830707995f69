/*
 * Adds nothing to BaseFragment but a TAG built from its class name.
 */
package com.selnenia.techdirect.fragment;

import com.selnenia.techdirect.fragment.base.BaseFragment;

public class DevSettingsFragment extends BaseFragment {
    public static final String TAG = DevSettingsFragment.class.getSimpleName();
}
