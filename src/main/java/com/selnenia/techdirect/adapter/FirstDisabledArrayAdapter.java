package com.selnenia.techdirect.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * An ArrayAdapter whose first row is a prompt that can't be chosen.
 */
public class FirstDisabledArrayAdapter<T> extends ArrayAdapter<T> {

    public FirstDisabledArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    /**
     * False makes the list ask isEnabled for each row instead of treating all as selectable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Row 0 is the prompt; an empty list has no enabled row.
        return position != 0;
    }
}
