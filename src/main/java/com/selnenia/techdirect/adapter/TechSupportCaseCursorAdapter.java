/*
 * Fills one list row per tech support case from the current cursor row. It copies the case number,
 * service tag and status straight into text views, then parses create_date and shows it as
 * separate date and time strings in the device's own formats. The cursor must carry the columns
 * case_number, service_tag, status and create_date. A null or unparseable create_date leaves both
 * date and time views empty.
 */
package com.selnenia.techdirect.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.util.Log;
import android.view.View;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.view.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public final class TechSupportCaseCursorAdapter extends ResourceCursorAdapter {

    public TechSupportCaseCursorAdapter(Context context, int layout, Cursor c, int flags) {
        super(context, layout, c, flags);
    }

    @Override
    public void bindView(View view, Context context, android.database.Cursor cursor) {

        TextView workOrderNumber = (TextView) view.findViewById(R.id.workorder_id);
        // Columns are looked up by name on every bind, so the query behind the cursor may order
        // them freely as long as the names match.
        String number = cursor.getString(cursor.getColumnIndex("case_number"));
        workOrderNumber.setText(number);

        TextView dispatchServiceTag = (TextView) view.findViewById(R.id.dispatch_servicetag);
        String tag = cursor.getString(cursor.getColumnIndex("service_tag"));
        dispatchServiceTag.setText(tag);

        TextView dispatchStatus = (TextView) view.findViewById(R.id.dispatch_status);
        String status = cursor.getString(cursor.getColumnIndex("status"));
        dispatchStatus.setText(status);

        // 2014-10-30T21:12:27
        SimpleDateFormat dispatchDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

        // These formatters follow the user's system date and time settings, unlike the fixed
        // pattern used to parse the stored value.
        java.text.DateFormat dateFormatter = android.text.format.DateFormat.getDateFormat(context);
        java.text.DateFormat timeFormatter = android.text.format.DateFormat.getTimeFormat(context);

        android.widget.TextView dateTextView = (android.widget.TextView) view.findViewById(R.id.date);
        android.widget.TextView timeTextView = (android.widget.TextView) view.findViewById(R.id.time);

        // The parse pattern has no zone field, so the stored timestamp is read as local time in
        // the device's default zone.
        String dateTime = cursor.getString(cursor.getColumnIndex("create_date"));
        try {
            if (dateTime != null) {
                Date dispatchDateTime = dispatchDateFormatter.parse(dateTime);
                // A trailing space is appended to both the date and the time text.
                dateTextView.setText(dateFormatter.format(dispatchDateTime) + " ");
                timeTextView.setText(timeFormatter.format(dispatchDateTime) + " ");
            } else {
                // Rows are recycled, so both views are cleared explicitly; otherwise a row without
                // a date would keep the previous row's text.
                dateTextView.setText("");
                timeTextView.setText("");
            }

        } catch (ParseException pe) {
            // A malformed timestamp is logged and the row is still shown, with blank date and
            // time.
            Timber.e(Log.getStackTraceString(pe));
            dateTextView.setText("");
            timeTextView.setText("");
        }
    }
}
