/*
 * Adds a synthetic default entry at position 0 of a cursor-backed list, but only when the cursor
 * has more than one row. getCount stores the real row count in mRealCount, and fixPosition uses it
 * to shift every later position down by one. getItem, getItemId, getView, getDropDownView and
 * isEnabled send the default position to mDefaultItem, mDefaultItemId, bindDefaultView and
 * mDefaultSelectable, and pass every other position to the cursor. Because mRealCount changes only
 * inside getCount, positions are mapped according to the count from the last getCount call.
 * Subclasses implement bindDefaultView for the default row and bindView for real rows.
 */
package com.selnenia.techdirect.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class DefaultItemCursorAdapter extends ResourceCursorAdapter {

    /**
     * isEnabled returns this flag for the default row. With false, the row is shown but cannot be
     * chosen.
     */
    private boolean mDefaultSelectable = false;
    private Object mDefaultItem = null;
    /**
     * getItemId returns this value for the default row. The starting value is -1.
     */
    private long mDefaultItemId = -1;
    /**
     * Cursor row count saved by the last getCount call. It stays 0 until that first call, so until
     * then fixPosition shifts nothing.
     */
    private int mRealCount = 0;

    public DefaultItemCursorAdapter(Context context, int layout, Cursor c, int flags) {
        super(context, layout, c, flags);
    }

    /**
     * @return the mDefaultSelectable
     */
    public boolean isDefaultSelectable() {
        return mDefaultSelectable;
    }

    /**
     * @param defaultSelectable the mDefaultSelectable to set
     */
    public final void setDefaultSelectable(boolean defaultSelectable) {
        this.mDefaultSelectable = defaultSelectable;
    }

    /**
     * @return the mDefaultItemId
     */
    public long getDefaultItemId() {
        return mDefaultItemId;
    }

    /**
     * @param defaultItemId the mDefaultItemId to set
     */
    public void setDefaultItemId(long defaultItemId) {
        this.mDefaultItemId = defaultItemId;
    }

    /**
     * @return the mDefaultItem
     */
    public Object getDefaultItem() {
        return mDefaultItem;
    }

    /**
     * @param defaultItem the default item to set
     */
    public void setDefaultItem(Object defaultItem) {
        this.mDefaultItem = defaultItem;
    }

    @Override
    public int getCount() {
        mRealCount = super.getCount();

        int count = mRealCount;
        // The default row is added only when there are at least two real rows. For example, 3 rows
        // give a count of 4, while 1 row gives 1 and 0 rows give 0.
        if (mRealCount > 1) {
            count++;
        }
        return count;
    }

    /**
     * Maps an adapter position to a cursor position, and -1 means the default row. With 3 real
     * rows, position 0 gives -1, 1 gives row 0 and 3 gives row 2. With 1 real row, position 0
     * gives row 0 unchanged.
     */
    private int fixPosition(int position) {
        int adjustedPos = position;
        if (mRealCount > 1) {
            adjustedPos = adjustedPos - 1;
        }
        return adjustedPos;
    }

    @Override
    public Object getItem(int position) {
        int pos = fixPosition(position);
        return (pos < 0) ? mDefaultItem : super.getItem(pos);
    }

    @Override
    public long getItemId(int position) {
        int pos = fixPosition(position);
        return (pos < 0) ? mDefaultItemId : super.getItemId(pos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        int pos = fixPosition(position);
        if (pos < 0) {
            if (convertView == null) {
                // Creates the default row with the same newView the cursor rows use, so recycled
                // views can pass freely between the default row and real rows.
                view = newView(mContext, mCursor, parent);
            } else {
                view = convertView;
            }
            bindDefaultView(view, mContext, mDefaultItemId, mDefaultItem);
        } else {
            view = super.getView(pos, convertView, parent);
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view;
        int pos = fixPosition(position);
        if (pos < 0) {
            if (convertView == null) {
                    // Uses newDropDownView so the default row matches the drop-down layout of the
                    // other entries.
                    view = newDropDownView(mContext, mCursor, parent);
                } else {
                    view = convertView;
                }
            bindDefaultView(view, mContext, mDefaultItemId, mDefaultItem);
        } else {
            view = super.getDropDownView(pos, convertView, parent);
        }
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        int pos = fixPosition(position);
        return (pos < 0) ? mDefaultSelectable : super.isEnabled(pos);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returns false because the default row may be disabled, which makes the list check
        // isEnabled for each position.
        return false;
    }

    /**
     * Bind the Default View Here.
     */
    public abstract void bindDefaultView(View view, Context context, long defaultItemId,
                                         Object defaultItem);
}
