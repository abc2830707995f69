/*
 * Pages through the non-deleted messages with a MessagePagerAdapter, using the same query as
 * MessageCenterFragment. The first load jumps to the start position from the arguments and marks
 * that message read. Only after that jump does a page-change listener mark each newly selected
 * page read. markRead writes READ to the row through MessageCenterFragment.setStatus and queues an
 * UpdateMessagesJob, skipping rows that are already read.
 */
package com.selnenia.techdirect.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.activity.BaseActivity;
import com.selnenia.techdirect.adapter.MessagePagerAdapter;
import com.selnenia.techdirect.api.MessagesResponse.Message.MessageStatus;
import com.selnenia.techdirect.api.queue.UpdateMessagesJob;
import com.selnenia.techdirect.fragment.base.BaseFragment;
import com.selnenia.techdirect.provider.Contract;
import com.path.android.jobqueue.JobManager;

import java.util.Collections;

import javax.inject.Inject;

import dagger.Lazy;

/**
 * Pages through the same messages as MessageCenterFragment, starting at the "position" argument.
 * The message shown is marked read.
 */
public class MessagePagerFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = MessagePagerFragment.class.getSimpleName();

    @Inject Lazy<JobManager> jobManager;

    private ViewPager mPager;
    private MessagePagerAdapter mPagerAdapter;
    /**
     * Read in onCreate on every creation, a restore included, so a recreated pager goes back to
     * the argument's page rather than the last page viewed.
     */
    private int mPosition;

    public static MessagePagerFragment createInstance(int position) {
        MessagePagerFragment fragment = new MessagePagerFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 once the pager stands on it, so reloads after a status change don't move the pager;
        // from then on each page selected is marked read.
        mPosition = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.title_messages);
        ((BaseActivity) getActivity()).initNavigation(true);
        View rootView = inflater.inflate(R.layout.fragment_message_pager, container, false);
        mPager = (ViewPager) rootView.findViewById(R.id.pager);
        // Built with no cursor; pages come from onLoadFinished. The child fragment manager makes
        // the page fragments belong to this fragment.
        mPagerAdapter = new MessagePagerAdapter(getActivity(), getChildFragmentManager(), null);
        mPager.setAdapter(mPagerAdapter);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Marks the message at the position read here and queues the job that tells the server.
     */
    private void markRead(int position) {
        // Returns early when there is no cursor, when the position is outside it, or when the row
        // is already READ, so paging back over a read message queues nothing.
        Cursor c = mPagerAdapter.getCursor();
        if (c == null || !c.moveToPosition(position)
                || c.getInt(c.getColumnIndex("status")) == MessageStatus.READ.ordinal()) {
            return;
        }
        // The same local write that MessageCenterFragment uses for its selection actions.
        MessageCenterFragment.setStatus(getActivity().getContentResolver(),
                c.getLong(c.getColumnIndex("_id")), MessageStatus.READ);
        // A one-element id list with the flag true, meaning read, as MessageCenterFragment passes
        // for its mark-read action.
        jobManager.get().addJobInBackground(new UpdateMessagesJob(
                Collections.singletonList(c.getString(c.getColumnIndex("message_id"))), true));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Same URI, projection, selection and order as MessageCenterFragment's loader, so the
        // position passed in names the same message.
        return new CursorLoader(getActivity(), Contract.Message.CONTENT_URI,
                MessageCenterFragment.PROJECTION, MessageCenterFragment.SELECTION,
                MessageCenterFragment.SELECTION_ARGS, "_ordinal");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mPagerAdapter.swapCursor(cursor);
        // Only the first cursor delivered takes this branch; once mPosition is -1, later cursors
        // just replace the adapter's.
        if (mPosition >= 0) {
            // Moved without animation. No listener is attached yet, so this jump triggers no page
            // callback, and markRead is called directly instead.
            mPager.setCurrentItem(mPosition, false);
            markRead(mPosition);
            mPosition = -1;
            // Attached only now, so the first jump is not marked read a second time; from here
            // each selected page goes through markRead.
            mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    markRead(position);
                }
            });
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the cursor before the loader closes it; markRead then finds no cursor and
        // returns.
        mPagerAdapter.swapCursor(null);
    }
}
