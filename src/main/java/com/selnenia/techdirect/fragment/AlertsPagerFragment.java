/*
 * Shows the stored alerts in a ViewPager, one AlertFragment page per alert row, and jumps to a
 * requested page once the rows arrive. createInstance stores the start page in the arguments, and
 * onCreate copies it into mPosition only on a fresh start. onActivityCreated starts the loader,
 * and onLoadFinished hands each cursor to the pager adapter. The first load that finds mPosition
 * at 0 or above moves the pager there and then resets it to -1. The query reuses AlertsFragment's
 * projection and sort order.
 */
package com.selnenia.techdirect.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.activity.BaseActivity;
import com.selnenia.techdirect.adapter.CursorFragmentStatePagerAdapter;
import com.selnenia.techdirect.fragment.base.BaseFragment;
import com.selnenia.techdirect.provider.Contract;

/**
 * Pages through the stored alerts, one AlertFragment each, opened on the "position" argument.
 */
public class AlertsPagerFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = AlertsPagerFragment.class.getSimpleName();

    private ViewPager mPager;
    private CursorFragmentStatePagerAdapter mAdapter;
    /**
     * -1 means no jump is pending; 0 or above is the page to show after the next load.
     */
    private int mPosition = -1;

    public static AlertsPagerFragment createInstance(int position) {
        AlertsPagerFragment fragment = new AlertsPagerFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first load moves to the tapped alert; a restored pager keeps its own page.
        if (savedInstanceState == null) {
            mPosition = getArguments().getInt("position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.title_alerts);
        ((BaseActivity) getActivity()).initNavigation(true);
        mPager = (ViewPager) inflater.inflate(R.layout.fragment_alerts_pager, container, false);
        // Created with no cursor, so it has no pages until onLoadFinished swaps one in. Each page
        // is an AlertFragment built from the ALARM column of its row.
        mAdapter = new CursorFragmentStatePagerAdapter(getActivity(), getChildFragmentManager(), null) {
            @Override
            public Fragment getItem(Context context, Cursor cursor) {
                return AlertFragment.createInstance(cursor.getString(cursor.getColumnIndex(Contract.Alert.ALARM)));
            }
        };
        mPager.setAdapter(mAdapter);
        return mPager;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is the only loader here. initLoader reuses a loader that already exists, so
        // onLoadFinished can be called again with the cursor it kept.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), Contract.Alert.CONTENT_URI, AlertsFragment.PROJECTION, null, null,
                AlertsFragment.SORT_ORDER);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // The cursor goes in before setCurrentItem, because the pager limits the item to the count
        // its adapter reports.
        mAdapter.swapCursor(cursor);
        if (mPosition >= 0) {
            mPager.setCurrentItem(mPosition, false);
            // Cleared, so that later loads keep the page the user is on.
            mPosition = -1;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the cursor the loader is about to close, so the adapter stops reading it.
        mAdapter.swapCursor(null);
    }
}
