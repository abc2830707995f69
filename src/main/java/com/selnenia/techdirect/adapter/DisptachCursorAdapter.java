/*
 * Binds one dispatch row from the cursor into a list item. The work order ID always fills
 * workorder_id. The second line depends on the integer preference "dispatch_search_preference": 0
 * shows a work order label plus the workorder column, 1 shows a customer label plus the customer
 * column, and any other value shows serviceTag. The row also shows statusDescription and the
 * createTimestamp column, which is parsed and printed in the device's own date and time formats.
 */
package com.selnenia.techdirect.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.widget.ResourceCursorAdapter;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.selnenia.techdirect.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class DisptachCursorAdapter extends ResourceCursorAdapter {

    private static final String TAG = DisptachCursorAdapter.class.getSimpleName();

    /**
     * Regular Constructor
     */
    public DisptachCursorAdapter(Context context, int layout, Cursor c, int flags) {
        super(context, layout, c, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        final TextView workOrderTxt = (TextView) view.findViewById(R.id.workorder_id);
        workOrderTxt.setText(cursor.getString(cursor.getColumnIndex("workorder")));

        // The preference is read again on every bind, so a change appears the next time the rows
        // are bound.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        final int dispatchPref = settings.getInt("dispatch_search_preference", -1);

        // An unset preference returns -1, which goes to the else branch and shows the service tag.
        if (dispatchPref == 0) {
            final TextView servicetagTxt = (TextView) view.findViewById(R.id.dispatch_servicetag);
            servicetagTxt.setText(context.getString(R.string.work_order_no) + cursor.getString(cursor.getColumnIndex("workorder")));
        } else if (dispatchPref == 1) {
            final TextView servicetagTxt = (TextView) view.findViewById(R.id.dispatch_servicetag);
            servicetagTxt.setText(context.getString(R.string.customer_full_name) + cursor.getString(cursor.getColumnIndex("customer")));
        } else {
            final TextView servicetagTxt = (TextView) view.findViewById(R.id.dispatch_servicetag);
            servicetagTxt.setText(cursor.getString(cursor.getColumnIndex("serviceTag")));
        }

        final TextView statusTxt = (TextView) view.findViewById(R.id.dispatch_status);
        statusTxt.setText(cursor.getString(cursor.getColumnIndex("statusDescription")));

        // Expects a 14-digit timestamp with no separators: four-digit year, then month, day,
        // 24-hour hour, minutes and seconds, read in the device time zone.
        final SimpleDateFormat parser = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        // These formatters follow the user's locale and their 12/24-hour setting.
        DateFormat dateFormatter = android.text.format.DateFormat.getDateFormat(context);
        DateFormat timeFormatter = android.text.format.DateFormat.getTimeFormat(context);

        final TextView date = (TextView) view.findViewById(R.id.date);
        final TextView time = (TextView) view.findViewById(R.id.time);

        final String dispatchDate = cursor.getString(cursor.getColumnIndex("createTimestamp"));
        if (dispatchDate != null) {
            Date createDispatchDate;
            try {
                createDispatchDate = parser.parse(dispatchDate);
                // A trailing space is added after both the date and the time text.
                date.setText(dateFormatter.format(createDispatchDate) + " ");
                time.setText(timeFormatter.format(createDispatchDate) + " ");
            } catch (ParseException e) {
                Timber.e(Log.getStackTraceString(e));
            }
        } else {
            // A null timestamp clears both fields, so a recycled row does not show the previous
            // item's date.
            date.setText("");
            time.setText("");
        }
    }
}
