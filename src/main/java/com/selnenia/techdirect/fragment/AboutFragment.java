/*
 * Shows the app's version and an analytics checkbox. The checkbox reads and writes one boolean in
 * the default shared preferences, under the key from pref_analytics_key. Each change is written at
 * once.
 */
package com.selnenia.techdirect.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.selnenia.techdirect.BuildConfig;
import com.selnenia.techdirect.R;
import com.selnenia.techdirect.activity.BaseActivity;
import com.selnenia.techdirect.fragment.base.BaseFragment;
import com.selnenia.techdirect.view.TextView;

/**
 * The app's name and version, and the analytics opt-out: a checkbox on the default preference
 * that the Application class listens to.
 */
public class AboutFragment extends BaseFragment {
    /**
     * The class's simple name, used as the fragment tag and the back-stack name.
     */
    public static final String TAG = AboutFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A top-level screen: it sets its own title and keeps the drawer.
        getActivity().setTitle(R.string.title_about);
        ((BaseActivity) getActivity()).initNavigation(false);

        View layout = inflater.inflate(R.layout.fragment_about, container, false);
        ((TextView) layout.findViewById(R.id.about_version)).setText(getString(R.string.about_version, BuildConfig.VERSION_NAME));

        // The default preferences file, which the Application class also reads.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The key comes from a string resource, so the checkbox and any reader of the key stay
        // matched through that resource.
        final String key = getString(R.string.pref_analytics_key);
        CheckBox analytics = (CheckBox) layout.findViewById(R.id.about_analytics);
        // Unset counts as enabled, as in the Application class.
        analytics.setChecked(prefs.getBoolean(key, true));
        analytics.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // apply saves in the background without blocking the click, and listeners
                // registered on these preferences are notified of the change.
                prefs.edit().putBoolean(key, checked).apply();
            }
        });
        return layout;
    }
}
