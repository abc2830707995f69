/*
 * Lists the messages whose status is not DELETED, ordered by the stored _ordinal column, through a
 * cursor loader feeding MessageCursorAdapter. A long press starts a modal selection. Its actions
 * write the new status into each checked row through the static setStatus, which
 * MessagePagerFragment also uses, and then queue DeleteMessagesJob or UpdateMessagesJob with the
 * message ids. Tapping a row opens MessagePagerFragment at that list position. The sort items
 * store a preference and start a refresh.
 */
package com.selnenia.techdirect.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.activity.BaseActivity;
import com.selnenia.techdirect.adapter.MessageCursorAdapter;
import com.selnenia.techdirect.api.MessagesResponse.Message.MessageStatus;
import com.selnenia.techdirect.api.queue.DeleteMessagesJob;
import com.selnenia.techdirect.api.queue.UpdateMessagesJob;
import com.selnenia.techdirect.fragment.base.SwipeListFragment;
import com.selnenia.techdirect.provider.Contract;
import com.path.android.jobqueue.JobManager;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import dagger.Lazy;

/**
 * Lists the stored messages that are not deleted, in the order of the last sync. Selected messages
 * can be marked read or unread and deleted; tapping one opens the pager on it.
 */
public class MessageCenterFragment extends SwipeListFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = MessageCenterFragment.class.getSimpleName();

    @Inject Lazy<JobManager> jobManager;

    /**
     * The columns MessageCursorAdapter reads, plus message_id for the jobs.
     */
    static final String[] PROJECTION = {
            "_id", "message_id", "subject", "body", "priority", "datetime", "status",
            "sender", "workorder"
    };
    /**
     * Status is stored as the MessageStatus ordinal, so the bound argument is that number as text.
     * Rows that setStatus marks DELETED drop out of the next load.
     */
    static final String SELECTION = "status != ?";
    /**
     * Depends on the order of the MessageStatus constants; reordering the enum changes which rows
     * are hidden and what setStatus writes.
     */
    static final String[] SELECTION_ARGS = {String.valueOf(MessageStatus.DELETED.ordinal())};

    private MessageCursorAdapter messageAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.title_messages);
        ((BaseActivity) getActivity()).initNavigation(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts with no cursor; the loader supplies it.
        messageAdapter = new MessageCursorAdapter(getActivity(), R.layout.list_item_message, null, 0);
        ListView listView = getListView();
        // A long press starts the selection; the action mode acts on the checked rows.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        // The empty callbacks keep the default behaviour. onPrepareActionMode returns false
        // because the menu does not change after onCreateActionMode inflates it.
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.messages_selected, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Each of the three actions goes through setCheckedStatus; an unknown item returns
                // false and leaves the mode open.
                switch (item.getItemId()) {
                    case R.id.action_mark_read:
                        setCheckedStatus(MessageStatus.READ);
                        break;
                    case R.id.action_mark_unread:
                        setCheckedStatus(MessageStatus.UNREAD);
                        break;
                    case R.id.action_delete:
                        setCheckedStatus(MessageStatus.DELETED);
                        break;
                    default:
                        return false;
                }
                // Runs after setCheckedStatus has read the checked positions; ending the modal
                // mode then clears the check marks.
                mode.finish();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });

        setListAdapter(messageAdapter);

        // Loader id 0 is the only loader this fragment uses.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Stores the status on the checked rows at once and queues the job that tells the server.
     */
    private void setCheckedStatus(MessageStatus status) {
        // The array can keep positions that were unchecked again, stored as false, hence the
        // valueAt test.
        SparseBooleanArray checked = getListView().getCheckedItemPositions();
        List<String> messageIds = new ArrayList<String>();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                // Read as a Cursor placed on that row; both values are taken from it before the
                // next row is looked up.
                Cursor c = (Cursor) messageAdapter.getItem(checked.keyAt(i));
                messageIds.add(c.getString(c.getColumnIndex("message_id")));
                // The local status changes row by row before the server is told.
                setStatus(getActivity().getContentResolver(), c.getLong(c.getColumnIndex("_id")), status);
            }
        }
        // With nothing checked, no job is queued.
        if (messageIds.isEmpty()) {
            return;
        }
        // Deletes go out as DeleteMessagesJob. READ and UNREAD share UpdateMessagesJob, whose flag
        // is true for READ and false for UNREAD.
        if (status == MessageStatus.DELETED) {
            jobManager.get().addJobInBackground(new DeleteMessagesJob(messageIds));
        } else {
            jobManager.get().addJobInBackground(new UpdateMessagesJob(messageIds, status == MessageStatus.READ));
        }
    }

    /**
     * Writes the status ordinal to the single row at CONTENT_URI plus the id. For example, id 7
     * and READ update the URI ending in /7 with READ's ordinal.
     */
    static void setStatus(ContentResolver contentResolver, long id, MessageStatus status) {
        ContentValues values = new ContentValues();
        values.put("status", status.ordinal());
        contentResolver.update(Contract.Message.CONTENT_URI.buildUpon()
                .appendPath(Long.toString(id)).build(), values, null, null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The list position becomes the pager's start page. MessagePagerFragment loads with the
        // same projection, selection and order, so position n names the same message in both.
        super.onListItemClick(l, v, position, id);
        ((BaseActivity) getActivity()).swapContentFrame(MessagePagerFragment.createInstance(position),
                MessagePagerFragment.TAG, true);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Ordered by the stored _ordinal column, not by date or priority, in this query.
        return new CursorLoader(getActivity(), Contract.Message.CONTENT_URI, PROJECTION,
                SELECTION, SELECTION_ARGS, "_ordinal");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null or empty cursor sets the empty-list text. The adapter still takes the cursor, so
        // a null cursor empties the list.
        if (cursor == null || cursor.getCount() == 0) {
            setEmptyText(getString(R.string.empty_messages));
        }
        messageAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the cursor the loader is about to close.
        messageAdapter.swapCursor(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.messages, menu);
    }

    /**
     * A sort item stores its index into APIService.MESSAGE_SORT_VALUES, which the sync reads, and
     * syncs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The three sort ids map to 0, 1 and 2; any other item goes to the parent and stores
        // nothing.
        int sortby;
        switch (item.getItemId()) {
            case R.id.action_sort_date:
                sortby = 0;
                break;
            case R.id.action_sort_oldest:
                sortby = 1;
                break;
            case R.id.action_sort_priority:
                sortby = 2;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putInt("message_sort_preference", sortby).apply();
        // apply updates the in-memory preferences at once, so this refresh already sees the new
        // value while the disk write finishes later.
        initiateRefresh();
        return true;
    }
}
