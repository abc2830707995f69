package com.selnenia.techdirect.fragment.base;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncStatusObserver;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.activity.BaseActivity;
import com.selnenia.techdirect.util.Accounts;

import timber.log.Timber;

/**
 * List fragment with swipe to refresh and listener
 */
public class SwipeListFragment extends BaseListFragment {

    protected SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Set onRefresh listener for SwipeRefreshLayout
     * @param listener
     */
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
		this.mSwipeRefreshLayout.setOnRefreshListener(listener);
    }

    /**
     * Sets color scheme of SwipeRefreshLayout
     * @param colorRes1
     * @param colorRes2
     * @param colorRes3
     * @param colorRes4
     */
    public void setColorScheme(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
		mSwipeRefreshLayout.setColorScheme(colorRes1, colorRes2, colorRes3, colorRes4);
    }

    /**
     * Get SwipeRefreshLayout object
     * @return
     */
    public SwipeRefreshLayout getSwipeRefreshLayout() {
		return mSwipeRefreshLayout;
    }

    /**
     * Determines if RefreshLayout is refreshing
     * @return
     */
    public boolean isRefreshing() {
    	return mSwipeRefreshLayout.isRefreshing();
    }

    /**
     * Set refreshing
     * @param refreshing
     */
    public void setRefreshing(boolean refreshing) {
    	mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
	 * Determines whether the given ListView can scroll up.
	 */
	protected static boolean canListViewScrollUp(ListView listView) {
		boolean canScroll = false;

		// canScrollVertically needs API 14; older releases fall through to the manual child
		// position check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// For ICS and above we can call canScrollVertically().
			// Notice but the -1 instead of 1!
			// This means we are testing if view can scroll up.
			canScroll = listView.canScrollVertically(-1);
		} else {
			// For older devices we need to test this manually.
			// First check if there are any child views
			if (listView.getChildCount() > 0) {
				// If the list does have child views then more checks
				// are necessary. To see if the view can scroll up
				// we need to check if the first child (item at top of list)
				// is completely visible
				// The position: since index 0 is the child currently at the top we know we cannot scroll if index 0's top position
				// is greater or equal to the top padding of the list
				canScroll = listView.getFirstVisiblePosition() > 0
						|| listView.getChildAt(0).getTop() < listView.getPaddingTop();
			}
		}

		return canScroll;
	}

	/**
	 * Custom SwipeRefreshLayout class that properly allows scrolling of a ListView
	 */
	protected class ListFragmentSwipeRefreshLayout extends SwipeRefreshLayout {
		public ListFragmentSwipeRefreshLayout(Context context) {
			super(context);
		}
		@Override
		public boolean canChildScrollUp() {
			final ListView listView = getListView();
			// A hidden list, such as while the empty view shows, reports no upward scroll so the
			// pull-to-refresh gesture still works.
			if(listView.getVisibility()==View.VISIBLE){
				return canListViewScrollUp(listView);
			}else{
				return false;
			}
		}
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The stock list content is wrapped inside the refresh layout so getListView and the empty
		// view keep working.
		View originalContentView = inflater.inflate(R.layout.list_content, container, false);
		// The container supplies the context, so this throws if onCreateView is called with a null
		// container.
		mSwipeRefreshLayout = new ListFragmentSwipeRefreshLayout(container.getContext());
		mSwipeRefreshLayout.addView(originalContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mSwipeRefreshLayout.setLayoutParams(
			new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return mSwipeRefreshLayout;
    }

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
		// Setup refresh listener which triggers a sync
	    setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Timber.i("onRefresh called from SwipeRefreshLayout");
				initiateRefresh();
			}
		});
		// set the color scheme
		setColorScheme(R.color.green,
				R.color.yellow,
				R.color.red,
				R.color.purple);

		// Runs after the view exists, because setEmptyText looks the empty view up through
		// getView.
		setEmptyText(getString(R.string.empty_syncing));
	}

	/**
	 * Change the text shown for an empty list.
	 * @see android.support.v4.app.ListFragment#setEmptyText(java.lang.CharSequence)
	 */
	@Override
	public void setEmptyText(CharSequence text) {
		// getView returns null once the view is destroyed, which surfaces here as a
		// NullPointerException and is ignored.
		try {
			TextView emptyTV = (TextView) getView().findViewById(android.R.id.empty);
			emptyTV.setText(text);

		} catch (final NullPointerException e) {
			/* Don't do anything. This happens when a view has been destroyed
			 * and it's empty text is being set.
			 * Failing is okay.
			 */
		}
	}

	/**
	 * Called from SwipeRefreshLayout.OnRefreshListener
	 * to initiate a sync on a background thread.
	 */
	protected void initiateRefresh() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sync runs off the UI thread at background priority so the swipe gesture does not
				// stall the interface.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				BaseActivity.forceSync(getActivity());
			}
		}).start();
	}

	private Object mSyncObserverHandle;

	@Override
	public void onResume() {
		super.onResume();
		// Called once directly so the current sync state shows before any status change arrives.
		mSyncStatusObserver.onStatusChanged(0);
		final int mask =
				ContentResolver.SYNC_OBSERVER_TYPE_PENDING |
						ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE;
		// Registered only while resumed. onPause removes it and nulls the handle so it is never
		// removed twice.
		mSyncObserverHandle = ContentResolver.addStatusChangeListener(mask, mSyncStatusObserver);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mSyncObserverHandle != null) {
			ContentResolver.removeStatusChangeListener(mSyncObserverHandle);
			mSyncObserverHandle = null;
		}
	}

	protected SyncStatusObserver mSyncStatusObserver = new SyncStatusObserver() {
		/** Callback invoked with the sync adapter status changes. */
		@Override
		public void onStatusChanged(int which) {
			// Sync callbacks arrive on a background thread; this throws if the fragment is
			// detached and getActivity returns null.
			getActivity().runOnUiThread(new Runnable() {
				/**
				 * The SyncAdapter runs on a background thread. To update the UI, this
				 * runs on the UI thread.
				 */
				@Override
				public void run() {
					// Get the account used to query the system to
					// see how the sync status has changed.
					Account account = Accounts.getAccount(getActivity());
					if (account == null) {
						// No account available; leave the state unchanged.
						return;
					}

					// Test the ContentResolver to see if the sync adapter is active or pending.
					// Set the state of the refresh button accordingly.
					boolean isSyncPending = ContentResolver.isSyncPending(account,
							"com.selnenia.techdirect");
					boolean isSyncActive = ContentResolver.isSyncActive(account,
							"com.selnenia.techdirect");
					// The spinner keeps showing while a sync is active or merely queued, and stops
					// only when neither is true.
					setRefreshing(isSyncActive || isSyncPending);
					if (isSyncActive) {
						setEmptyText("Sync in progress...");
					} else if (isSyncPending) {
						setEmptyText("Sync pending...");
					} else {
						try{
							// getString needs an attached fragment; the exception is swallowed so
							// a late callback after detach is harmless.
							setEmptyText(getString(R.string.empty_syncing));
						}catch(IllegalStateException e){
							// Fragment is not attached; ignore.
						}
					}
				}
			});
		}
	};
}
