/*
 * Shows one alert's text in a single TextView, taken from the "alarm" argument.
 */
package com.selnenia.techdirect.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.fragment.base.BaseFragment;

/**
 * Shows the text of one alert, passed as the "alarm" argument.
 */
public class AlertFragment extends BaseFragment {
    /**
     * The class's simple name, used as the fragment tag.
     */
    public static final String TAG = AlertFragment.class.getSimpleName();

    public static AlertFragment createInstance(String alarm) {
        AlertFragment fragment = new AlertFragment();
        Bundle args = new Bundle();
        // Passed through arguments, so the text is still there when the system re-creates the
        // fragment.
        args.putString("alarm", alarm);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root view is itself the TextView.
        TextView text = (TextView) inflater.inflate(R.layout.fragment_alert, container, false);
        // Needs the arguments set by createInstance; built any other way, the fragment has none
        // and getArguments() returns null here.
        text.setText(getArguments().getString("alarm"));
        return text;
    }
}
