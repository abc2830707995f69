/*
 * Lists the alerts stored in the content provider, with their text loaded through a CursorLoader
 * sorted by _id. Tapping a row opens AlertsPagerFragment at that row's position, added to the back
 * stack with an animation. When the load is empty, the list shows the empty-alerts text.
 */
package com.selnenia.techdirect.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.activity.BaseActivity;
import com.selnenia.techdirect.fragment.base.SwipeListFragment;
import com.selnenia.techdirect.provider.Contract;

/**
 * The alerts stored by the sync, one row each; tapping a row pages through them from that one.
 */
public class AlertsFragment extends SwipeListFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * The class's simple name, used as the fragment tag.
     */
    public static final String TAG = AlertsFragment.class.getSimpleName();

    /**
     * The list and the pager load the same rows in the same order, so a list position is a page.
     */
    static final String[] PROJECTION = {Contract.Alert._ID, Contract.Alert.ALARM};
    /**
     * Sorting by _id fixes the row order, so a position here matches the same alert in the pager.
     */
    static final String SORT_ORDER = Contract.Alert._ID;

    private SimpleCursorAdapter alertsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.title_alerts);
        ((BaseActivity) getActivity()).initNavigation(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter starts without a cursor; onLoadFinished supplies it.
        alertsAdapter = new SimpleCursorAdapter(getActivity(), R.layout.simple_list_item_1, null,
                new String[]{Contract.Alert.ALARM}, new int[]{android.R.id.text1}, 0);
        setListAdapter(alertsAdapter);
        // Loader id 0; after a configuration change initLoader reconnects to the running loader
        // instead of querying again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        ((BaseActivity) getActivity()).swapContentFrame(AlertsPagerFragment.createInstance(position),
                AlertsPagerFragment.TAG, true, true);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries only _id and the alarm text, in SORT_ORDER.
        return new CursorLoader(getActivity(), Contract.Alert.CONTENT_URI, PROJECTION, null, null, SORT_ORDER);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // The empty text is set only when nothing is loaded; the list itself shows it only while
        // it has no rows.
        if (cursor == null || cursor.getCount() == 0) {
            setEmptyText(getString(R.string.empty_alerts));
        }
        // The loader owns the cursor; swapCursor hands the old one back without closing it.
        alertsAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the adapter's reference before the loader closes the cursor.
        alertsAdapter.swapCursor(null);
    }

}
