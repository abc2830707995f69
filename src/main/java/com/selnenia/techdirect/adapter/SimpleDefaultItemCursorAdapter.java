/*
 * A concrete default-item adapter that shows one named text column in text1 for cursor rows and a
 * fixed text for the default row. The default row is enabled according to isDefaultSelectable, and
 * real rows are always enabled.
 */
package com.selnenia.techdirect.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

public class SimpleDefaultItemCursorAdapter extends DefaultItemCursorAdapter {

    private final String mDefaultText;
    private final String mColumnName;

    public SimpleDefaultItemCursorAdapter(Context context, int layout, Cursor c, int flags, String columnName, String defaultText) {
        super(context, layout, c, flags);
        mDefaultText = defaultText;
        mColumnName = columnName;
    }

    @Override
    public void bindDefaultView(View view, Context context, long defaultItemId, Object defaultItem) {
        ((TextView)view.findViewById(android.R.id.text1)).setText(mDefaultText);
        // Makes the default row's appearance match isEnabled, which returns the same flag for that
        // position.
        view.setEnabled(isDefaultSelectable());
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView)view.findViewById(android.R.id.text1)).setText(cursor.getString(cursor.getColumnIndex(mColumnName)));
        // Sets the row back to enabled, because a recycled view may come from a disabled default
        // row.
        view.setEnabled(true);
    }

}
