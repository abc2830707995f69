/*
 * Binds one message row from the cursor. The integer status column selects a MessageStatus value,
 * and the priority string gives both a background colour and a one-letter badge. Subject and body
 * are copied directly, and the datetime column is parsed and shown in the device's date and time
 * formats. A READ status turns on the row's read state and switches the subject and body to
 * lighter fonts, while every other status uses heavier ones. The row root must be a
 * StatefulLinearLayout, and the subject and body views must be the app's own TextView class.
 */
package com.selnenia.techdirect.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.api.MessagesResponse.Message.MessageStatus;
import com.selnenia.techdirect.view.StatefulLinearLayout;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class MessageCursorAdapter extends ResourceCursorAdapter {

    private static final String TAG = MessageCursorAdapter.class.getSimpleName();

    /**
     * Regular Constructor
     */
    public MessageCursorAdapter(Context context, int layout, Cursor c, int flags) {
        super(context, layout, c, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The status column holds an enum ordinal. A value outside the enum's range throws here,
        // and reordering MessageStatus changes what each stored number means.
        MessageStatus status = MessageStatus.values()[cursor.getInt(cursor.getColumnIndex("status"))];
        
        final TextView priorityText = (TextView) view.findViewById(R.id.message_priority);
        // getPriorityColor returns a colour resource ID, and getColor turns it into the actual
        // colour value.
        priorityText.setBackgroundColor(context.getResources().getColor(getPriorityColor(cursor.getString(cursor.getColumnIndex("priority")))));
        priorityText.setText(getPriorityCharacter(cursor.getString(cursor.getColumnIndex("priority"))));

        final TextView subjectText = (TextView) view.findViewById(R.id.message_subject);
        subjectText.setText(cursor.getString(cursor.getColumnIndex("subject")));

        final TextView bodyText = (TextView)view.findViewById(R.id.message_body);
        bodyText.setText(cursor.getString(cursor.getColumnIndex("body")));

        // Expects a date, a literal T and a time with no zone, read in the device time zone.
        // DateFormat.parse(String) ignores any text after the matched part.
        final SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        DateFormat dateFormatter = android.text.format.DateFormat.getDateFormat(context);
        DateFormat timeFormatter = android.text.format.DateFormat.getTimeFormat(context);

        final TextView dateText = (TextView) view.findViewById(R.id.message_date);
        final TextView timeText = (TextView) view.findViewById(R.id.message_time);

        try {
            final Date datetime = parser.parse(cursor.getString(cursor.getColumnIndex("datetime")));
            dateText.setText(dateFormatter.format(datetime)+" ");
            timeText.setText(timeFormatter.format(datetime) + " ");
        } catch (ParseException e) {
            // On a parse error the failure is logged, and date and time keep their previous text.
            Timber.e(Log.getStackTraceString(e));
        }

        // Only READ counts as read. Every other status is shown as unread.
        final boolean read = MessageStatus.READ.equals(status);

        // The row's root view must be a StatefulLinearLayout, or this cast throws.
        final StatefulLinearLayout row = (StatefulLinearLayout) view;
        row.setRead(read);

        final com.selnenia.techdirect.view.TextView subject = (com.selnenia.techdirect.view.TextView)subjectText;
        subject.setFont(read ? R.string.font_museo_300 : R.string.font_museo_700);

        final com.selnenia.techdirect.view.TextView body = (com.selnenia.techdirect.view.TextView)bodyText;
        body.setFont(read ? R.string.font_museo_sans_100 : R.string.font_museo_sans_300);
    }

    /**
     * Compares without regard to case, so "Medium" and "Normal" share one colour. Unknown text
     * falls back to the low colour. The priority must not be null, because calling
     * equalsIgnoreCase on it would throw NullPointerException.
     */
    private int getPriorityColor(String priority){
        int priorityColor = R.color.priority_low;
        if(priority.equalsIgnoreCase("Low")) {
            priorityColor = R.color.priority_low;
        } else if(priority.equalsIgnoreCase("Medium") || priority.equalsIgnoreCase("Normal")) {
            priorityColor = R.color.priority_medium;
        } else if(priority.equalsIgnoreCase("High")) {
            priorityColor = R.color.priority_high;
        }
        return priorityColor;
    }

    /**
     * Uses the same matching as getPriorityColor, so "NORMAL" gives "M". Unknown text gives an
     * empty badge that keeps the low colour.
     */
    private String getPriorityCharacter(String priority) {
        String priorityChar = "";
        if(priority.equalsIgnoreCase("Low")) {
            priorityChar = "L";
        } else if(priority.equalsIgnoreCase("Medium") || priority.equalsIgnoreCase("Normal")) {
            priorityChar = "M";
        } else if(priority.equalsIgnoreCase("High")) {
            priorityChar = "H";
        }
        return priorityChar;
    }
}
