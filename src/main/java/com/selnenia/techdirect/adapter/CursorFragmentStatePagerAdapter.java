package com.selnenia.techdirect.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * A pager with one fragment per cursor row.
 */
public abstract class CursorFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private final Context context;
    /**
     * May be null; the pager then has no pages.
     */
    private Cursor cursor;

    public CursorFragmentStatePagerAdapter(Context context, FragmentManager fragmentManager, Cursor cursor) {
        super(fragmentManager);
        this.context = context;
        this.cursor = cursor;
    }

    /**
     * Makes the fragment of the row the cursor stands on.
     */
    public abstract Fragment getItem(Context context, Cursor cursor);

    @Override
    public Fragment getItem(int position) {
        // The same cursor is moved for every page. Subclasses must read their row during the call
        // and keep no reference to the position.
        cursor.moveToPosition(position);
        return getItem(context, cursor);
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Swaps in a new cursor and returns the old one, which is not closed.
     */
    public Cursor swapCursor(Cursor newCursor) {
        Cursor old = cursor;
        cursor = newCursor;
        notifyDataSetChanged();
        return old;
    }
}
