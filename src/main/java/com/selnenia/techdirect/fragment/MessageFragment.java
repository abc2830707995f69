/*
 * Fills the message layout from strings in the argument Bundle. Subject and body go straight into
 * their labels, while sender and priority go through format strings. The datetime is parsed with
 * MessagesResponse's DATETIME_FORMAT and shown again in the device's own date and time formats.
 * The work order line is hidden when there is no value.
 */
package com.selnenia.techdirect.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.api.MessagesResponse;
import com.selnenia.techdirect.fragment.base.BaseFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * One message from its arguments (body, subject, sender, priority, datetime, workorder), as
 * MessagePagerAdapter sets them.
 */
public class MessageFragment extends BaseFragment {
    public static final String TAG = MessageFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_message, container, false);
        Bundle args = getArguments();

        ((TextView) rootView.findViewById(R.id.subject)).setText(args.getString("subject"));
        ((TextView) rootView.findViewById(R.id.sender)).setText(getString(R.string.message_sender, args.getString("sender")));
        ((TextView) rootView.findViewById(R.id.priority)).setText(getString(R.string.message_priority, args.getString("priority")));
        ((TextView) rootView.findViewById(R.id.body)).setText(args.getString("body"));

        try {
            // Parsed with Locale.US, so the server's format reads the same on any device locale.
            // The output then uses the user's date format and time format, joined by a space.
            Date datetime = new SimpleDateFormat(MessagesResponse.Message.DATETIME_FORMAT, Locale.US)
                    .parse(args.getString("datetime"));
            ((TextView) rootView.findViewById(R.id.datetime)).setText(
                    android.text.format.DateFormat.getDateFormat(getActivity()).format(datetime) + " "
                            + android.text.format.DateFormat.getTimeFormat(getActivity()).format(datetime));
        } catch (ParseException e) {
            // When the datetime fails to parse, the error is logged and the datetime view is left
            // unset, while the rest of the message still shows.
            Timber.e(Log.getStackTraceString(e));
        }

        TextView workorder = (TextView) rootView.findViewById(R.id.workorder);
        // A null or empty work order hides the line entirely, and GONE takes no layout space.
        if (TextUtils.isEmpty(args.getString("workorder"))) {
            workorder.setVisibility(View.GONE);
        } else {
            workorder.setText(getString(R.string.message_workorder, args.getString("workorder")));
        }
        return rootView;
    }
}
